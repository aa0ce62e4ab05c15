/*
 * Lets components subscribe to integer event codes and be called back when another component posts
 * that code with a payload. A static map links each code to an ArrayList of EventObserver
 * instances. addObserver creates the list on first use and removeObserver drops one entry.
 * notifyObservers calls every registered observer in registration order, on the caller's thread,
 * before returning.
 */
package com.elremex.ringtone.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class EventBus {

    public static final int getRowExpandedEvent() {
        return rowExpandedEvent;
    }

    public static final int getExpansionChangedEvent() {
        return expansionChangedEvent;
    }

    public static final int getPlaybackFailed() {
        return playbackFailed;
    }

    public static final int getFavoritesChangedEvent() {
        return favoritesChangedEvent;
    }

    public static final int getPlaybackStopped() {
        return playbackStopped;
    }

    public static final int getTabSelectedEventBase() {
        return tabSelectedEventBase;
    }

    public static final int getAppBarOffsetEvent() {
        return appBarOffsetEvent;
    }

    public static final int getLocalSongsLoadedEvent() {
        return localSongsLoadedEvent;
    }

    public static final int getPlaybackPosition() {
        return playbackPosition;
    }

    public static final int getPlaybackPrepared() {
        return playbackPrepared;
    }

    public static final int getEventCode4004() {
        return eventCode4004;
    }



    /**
     * Keys are autoboxed Integer event codes and values are ArrayLists of observers; a list is
     * never taken out of the map, even once empty.
     */
    private static final HashMap observers;
    public static final int tabSelectedEventBase;
    public static final int appBarOffsetEvent;
    public static final int localSongsLoadedEvent;
    public static final int playbackPosition;
    public static final int playbackPrepared;
    public static final int favoritesChangedEvent;
    public static final int eventCode4004;
    public static final int playbackStopped;
    public static final int rowExpandedEvent;
    public static final int expansionChangedEvent;
    public static final int playbackFailed;

    public static final void addObserver(int eventCode, EventObserver obeserver) {
        if (!observers.containsKey(eventCode)) {
            observers.put(eventCode, new ArrayList());
        }

        ArrayList list = (ArrayList)observers.get(eventCode);
        if (list != null) {
            // The same observer can be added twice and is then called twice per event.
            list.add(obeserver);
        }

    }

    public static final void removeObserver(int eventCode, EventObserver obeserver) {
        ArrayList list = (ArrayList)observers.get(eventCode);
        if (list != null) {
            // ArrayList.remove(Object) drops only the first matching entry, found by equals; an
            // unknown code or observer is ignored.
            list.remove(obeserver);
        }

    }

    public static final void notifyObservers(int eventCode, Object data) {
        if (observers.containsKey(eventCode)) {
            ArrayList observer = (ArrayList)observers.get(eventCode);
            if (observer != null) {
                // An observer must not add or remove observers for the same code inside onEvent,
                // because changing the list during this iteration makes the iterator throw
                // ConcurrentModificationException.
                Iterator iter = observer.iterator();

                EventObserver item;
                while(iter.hasNext()) {
                    item = (EventObserver)iter.next();
                    if (item != null) {
                        item.onEvent(eventCode, data);
                    }
                }
            }

        }
    }

    //Static 初始化数据
    static {
        // notifyObservers ignores any int that has no registered list, so these values only matter
        // as shared agreement between poster and observer.
        tabSelectedEventBase = 1000;
        appBarOffsetEvent = 2000;
        localSongsLoadedEvent = 3000;
        playbackPosition = 4000;
        playbackPrepared = 4001;
        favoritesChangedEvent = 4003;
        eventCode4004 = 4004;
        playbackStopped = 4005;
        rowExpandedEvent = 4006;
        expansionChangedEvent = 4007;
        playbackFailed = 4008;
        observers = new HashMap();
    }
}
