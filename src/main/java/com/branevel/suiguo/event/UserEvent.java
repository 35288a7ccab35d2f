/*
 * Event with an integer type code from TYPE; the no-argument constructor leaves it at 0, which is
 * not one of TYPE's values.
 */
package com.branevel.suiguo.event;

public class UserEvent {

    public UserEvent() {

    }

    public UserEvent(int type) {
        this.type = type;
    }

    public int type;

    public interface TYPE {
        int SHOW_LOGIN_ICON = 1;
        int SHOW_USER_AVATAR = 2;
        int SHOW_USER_POINT = 3;
    }

}
