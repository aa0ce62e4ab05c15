package com.elremex.ringtone.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class EventBus {

    public static final int getEventCode4006() {
        return eventCode4006;
    }

    public static final int getEventCode4007() {
        return eventCode4007;
    }

    public static final int getEventCode4008() {
        return eventCode4008;
    }

    public static final int getEventCode4003() {
        return eventCode4003;
    }

    public static final int getEventCode4005() {
        return eventCode4005;
    }

    public static final int getEventCode1000() {
        return eventCode1000;
    }

    public static final int getEventCode2000() {
        return eventCode2000;
    }

    public static final int getEventCode3000() {
        return eventCode3000;
    }

    public static final int getEventCode4000() {
        return eventCode4000;
    }

    public static final int getEventCode4001() {
        return eventCode4001;
    }

    public static final int getEventCode4004() {
        return eventCode4004;
    }



    /**
     * Keys are boxed event codes and values are observer lists. Any int works as a code, not only
     * the constants below.
     */
    private static final HashMap observers;
    public static final int eventCode1000;
    public static final int eventCode2000;
    public static final int eventCode3000;
    public static final int eventCode4000;
    public static final int eventCode4001;
    public static final int eventCode4003;
    public static final int eventCode4004;
    public static final int eventCode4005;
    public static final int eventCode4006;
    public static final int eventCode4007;
    public static final int eventCode4008;

    /**
     * Nothing prevents duplicates. An observer added twice is called twice per event.
     */
    public static final void addObserver(int eventCode, EventObserver obeserver) {
        if (!observers.containsKey(eventCode)) {
            observers.put(eventCode, new ArrayList());
        }

        ArrayList list = (ArrayList)observers.get(eventCode);
        if (list != null) {
            list.add(obeserver);
        }

    }

    /**
     * Only the first matching registration is removed. The empty list stays in the map.
     */
    public static final void removeObserver(int eventCode, EventObserver obeserver) {
        ArrayList list = (ArrayList)observers.get(eventCode);
        if (list != null) {
            list.remove(obeserver);
        }

    }

    public static final void notifyObservers(int eventCode, Object data) {
        if (observers.containsKey(eventCode)) {
            ArrayList observer = (ArrayList)observers.get(eventCode);
            if (observer != null) {
                // This iterates the live list, so onEvent must not add or remove observers for the
                // same code. ArrayList's iterator would throw ConcurrentModificationException.
                Iterator iter = observer.iterator();

                EventObserver item;
                while(iter.hasNext()) {
                    item = (EventObserver)iter.next();
                    if (item != null) {
                        // Observers run synchronously on the caller's thread, in registration
                        // order. data is passed through unchanged and may be null.
                        item.onEvent(eventCode, data);
                    }
                }
            }

        }
    }

    //Static 初始化数据
    static {
        eventCode1000 = 1000;
        eventCode2000 = 2000;
        eventCode3000 = 3000;
        eventCode4000 = 4000;
        eventCode4001 = 4001;
        eventCode4003 = 4003;
        eventCode4004 = 4004;
        eventCode4005 = 4005;
        eventCode4006 = 4006;
        eventCode4007 = 4007;
        eventCode4008 = 4008;
        observers = new HashMap();
    }
}
