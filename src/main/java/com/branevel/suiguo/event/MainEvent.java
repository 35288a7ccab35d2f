/*
 * Event holding an integer type code from EventType; the no-argument constructor leaves type at 0,
 * which is TYPE_INTO_BUCKET.
 */
package com.branevel.suiguo.event;

public class MainEvent {

    public int type;

    public MainEvent() {
    }

    public MainEvent(int type) {
        this.type = type;
    }

    public interface EventType {
        int TYPE_INTO_BUCKET = 0;
        int TYPE_SHOW_NUMBER = 1;
        int TYPE_SHOW_BTN = 2;
        int TYPE_INTO_MAIN = 3;
    }
}
