/*
 * Pairs one EventCode with an optional array of loosely typed arguments whose meaning depends on
 * the code.
 */
package com.rentevio.android.ui.event;

public class EventModel {

    private EventCode eventCode;

    private Object[] object;

    public EventCode getEventCode() {
        return eventCode;
    }

    public void setEventCode(EventCode eventCode) {
        this.eventCode = eventCode;
    }

    public Object[] getObject() {
        return object;
    }

    public void setObject(Object[] object) {
        this.object = object;
    }

    /**
     * Keeps the varargs array reference as passed, so a caller-supplied array can later change
     * under it.
     */
    public EventModel(EventCode eventCode, Object... object) {
        this.eventCode = eventCode;
        this.object = object;
    }

    /**
     * A call with only a code picks this overload, so getObject returns null, not an empty array.
     */
    public EventModel(EventCode eventCode) {
        this.eventCode = eventCode;
        this.object = null;
    }
}
