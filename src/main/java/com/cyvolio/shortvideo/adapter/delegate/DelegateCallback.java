/*
 * Receives an event object from the adapter delegate that raised it.
 */
package com.cyvolio.shortvideo.adapter.delegate;

public interface DelegateCallback {
    void onDelegateEvent(AdapterDelegate delegate, Object object);
}
