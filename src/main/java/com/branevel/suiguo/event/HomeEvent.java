/*
 * Event with a Type code plus an address string, set after construction and possibly null.
 */
package com.branevel.suiguo.event;

public class HomeEvent {
    public HomeEvent(int type) {
        this.type = type;
    }

    public int type;
    public String addressString;

    public interface Type {
        int HOME_UPDATE_ADDRESS = 1;
        int HOME_UPDATE_STREAM = 2;
    }
}
