/*
 * Callback for a JSON request: completed gets the result of type T, and failed gets a
 * JsonResponseError.
 */
package dk.nornevo.event;

import dk.nornevo.remote.JsonResponseError;

import java.util.EventListener;

public interface SdJsonResponseListener<T> extends EventListener {

    public void completed(T json);

    public void failed(JsonResponseError error);
}
