/*
 * Event holding a type code; Type defines a single code, UPDATE_LIST, equal to 0.
 */
package com.branevel.suiguo.event;

/**
 * 事件： 更新订单列表
 */
public class OrderListEvent {
    /**
     * 更新订单列表
     */
    public OrderListEvent(int type) {
        this.type = type;
    }

    public int type;

    public interface Type {
        int UPDATE_LIST = 0;
    }
}
