/*
 * Keeps a list of listeners without duplicates and passes each triggered event to every listener
 * in the order they were added.
 */
package dk.nornevo.event;

import java.util.ArrayList;

public class SdEventHandler<T> {

    private ArrayList<SdEventListener<T>> mListener;

    public SdEventHandler() {
        mListener = new ArrayList<SdEventListener<T>>();
    }

    public SdEventHandler<T> add(SdEventListener<T> listener) {
        // contains uses equals, so a listener equal to one already in the list is ignored.
        if (!mListener.contains(listener) ) {
            mListener.add(listener);
        }
        return this;
    }

    public SdEventHandler<T> remove(SdEventListener<T> listener) {
        if (mListener.contains(listener) ) {
            mListener.remove(listener);
        }
        return this;
    }

    public SdEventHandler<T> clear() {
        mListener.clear();
        return this;
    }

    public void trigger(T event, boolean oneTime) {
        // Loops over a copy, so listeners can add or remove listeners during the call without
        // disturbing this loop. Such changes take effect on the next trigger.
        ArrayList<SdEventListener<T>> listeners = new ArrayList<SdEventListener<T>>(mListener);
        for (SdEventListener<T> listener: listeners)
            listener.trigger(event);
        // When oneTime is set, every listener is dropped after the event, including any added
        // during this call.
        if (oneTime)
            clear();
    }

    public void trigger(T event) {
        trigger(event, false);
    }
}
