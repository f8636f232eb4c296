/*
 * Callback that receives one event of type T each time its SdEventHandler triggers.
 */
package dk.nornevo.event;

import java.util.EventListener;

public interface SdEventListener<T> extends EventListener {

        public void trigger(T event);
}
