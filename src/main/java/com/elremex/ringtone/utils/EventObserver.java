/*
 * Single callback that EventBus.notifyObservers invokes with the posted code and its payload.
 */
package com.elremex.ringtone.utils;

public interface EventObserver {
   void onEvent(int eventCode, Object data);
}
