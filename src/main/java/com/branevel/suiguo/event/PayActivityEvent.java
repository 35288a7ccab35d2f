/*
 * Event holding one integer wxStatus passed to its constructor.
 */
package com.branevel.suiguo.event;

public class PayActivityEvent {

    public PayActivityEvent(int wxStatus){
        this.wxStatus = wxStatus;
    }

    public int wxStatus;
}
