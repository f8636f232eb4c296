/*
 * Carries one fetch's outcome: the HTTP status line, which is null when no reply arrived; the
 * parsed wrapper object, which is null when the body did not parse; and an error, set only when a
 * check failed. Setters return this so calls chain.
 */
package dk.nornevo.remote;

import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * JsonResponse is the result of a JsonFetcher fetch and is passed to its listener.
 */
public class JsonResponse {
    private StatusLine mHttpStatus;
    private JSONObject mJson;
    private JsonResponseError mError;

    public StatusLine getHttpStatus() {
        return mHttpStatus;
    }

    public JsonResponse setHttpStatus(StatusLine httpStatus) {
        mHttpStatus = httpStatus;
        return this;
    }

    public JSONObject getJson() {
        return mJson;
    }

    public JsonResponse setJson(JSONObject json) {
        mJson = json;
        return this;
    }

    public JsonResponseError getError() {
        return mError;
    }

    public JsonResponse setError(JsonResponseError error) {
        mError = error;
        return this;
    }

    public boolean hasError() { return mError != null; }
}
