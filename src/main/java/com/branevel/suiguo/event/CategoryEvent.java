/*
 * Event with a Type code and an address string that callers set after constructing it.
 */
package com.branevel.suiguo.event;

public class CategoryEvent {

    public CategoryEvent(int type) {
        this.type = type;
    }

    public int type;
    public String addressString;

    public interface Type {
        int CATEGORY_UPDATE_ADDRESS = 0;
        int CATEGORY_UPDATE_GOODS = 1;
    }
}
