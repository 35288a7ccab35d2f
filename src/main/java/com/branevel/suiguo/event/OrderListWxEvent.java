/*
 * Event carrying an integer wxStatus and an optional status string; the one-argument constructor
 * leaves status null.
 */
package com.branevel.suiguo.event;

public class OrderListWxEvent {

    public int wxStatus;

    public String status;

    public OrderListWxEvent(int wxStatus) {
        this.wxStatus = wxStatus;
    }

    public OrderListWxEvent(String status, int wxStatus) {
        this.status = status;
        this.wxStatus = wxStatus;
    }
}
