/*
 * Event carrying a single integer wxStatus value set at construction.
 */
package com.branevel.suiguo.event;

public class OrderInfoWxEvent {

    public int wxStatus;

    public OrderInfoWxEvent(int wxStatus) {
        this.wxStatus = wxStatus;
    }
}
