/*
 * Event whose only state is an integer wxStatus given to the constructor.
 */
package com.branevel.suiguo.event;

public class PayResultEvent {

    public int wxStatus;

    public PayResultEvent(int wxStatus) {
        this.wxStatus = wxStatus;
    }
}
