package com.sandy.guoguo.babylib.utils.eventbus;

/**
 * One message on the app's event bus: what happened, and what it carries.
 */
public class MdlEventBus {

    public int eventType;

    public Object data;

    public MdlEventBus(int eventType) {
        this.eventType = eventType;
    }

    public MdlEventBus(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}
