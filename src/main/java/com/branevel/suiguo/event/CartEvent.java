/*
 * Event holding one integer eventType, meant to be one of the three codes in Type.
 */
package com.branevel.suiguo.event;

public class CartEvent {

    public CartEvent(int eventType) {
        this.eventType = eventType;
    }

    public int eventType;

    public interface Type {
        int UPDATE_ITEMS = 1;
        int UPDATE_ADDRESS = 2;
        int POST_BUCKET = 3;
    }
}
