/*
 * Performs HTTP GET requests and turns each reply into a JsonResponse holding the status line, the
 * parsed body and an error classification. Fetch reads the body as text and wraps it as the value
 * of the root node key, so either an object or an array parses into one JSONObject.
 * checkJsonResponse then decides which error, if any, applies. FetchAsync runs Fetch on an
 * executor and passes the result to a listener; unlike the bitmap fetcher, each call starts its
 * own task.
 */
package dk.nornevo.remote;

import dk.nornevo.NorneVo;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {
    /**
     * Shared by all instances; the two-argument FetchAsync uses it, and JsonFetchInflator's short
     * constructor reads it through getDefaultExecutor.
     */
    private static Executor sExecutor = AsyncTask.SERIAL_EXECUTOR;

    public static Executor getDefaultExecutor() {
        return sExecutor;
    }

    /**
     * Consumers read the body back under this key: a body [1,2] is parsed as {_root:[1,2]} and
     * retrieved with optJSONArray on "_root".
     */
    private String mRootNode = "_root";
    private String mErrorNode = "error";

    public String getRootNode() {
        return mRootNode;
    }

    public JsonFetcher setRootNode(String rootNode) {
        mRootNode = rootNode;
        return this;
    }

    public String getErrorNode() {
        return mErrorNode;
    }

    public JsonFetcher setErrorNode(String errorNode) {
        mErrorNode = errorNode;
        return this;
    }

    /**
     * Each call builds its own client and shuts its connection manager down before parsing. Lines
     * are joined without separators, since readLine drops line breaks.
     */
    public JsonResponse Fetch(String jsonURL) {
        JsonResponse jsonResponse = new JsonResponse();
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        BufferedReader reader = null;

        try {
            HttpResponse response = client.execute(new HttpGet(jsonURL));
            jsonResponse.setHttpStatus(response.getStatusLine());
            HttpEntity entity = response.getEntity();
            // A reply without a body, such as 204, leaves the builder empty, which gives NO_DATA.
            if (entity != null) {
                InputStream content = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (ClientProtocolException e) {
            NorneVo.logD("Fetcher.getJSON ClientProtocolException", e);
            // When the request fails before any reply, the status stays null and the substituted
            // body {error:"message"} ends up reported as JSON_ERROR; if reading fails midway, this
            // text follows the partial body and the parse below fails.
            builder.append("{"+mErrorNode+":" + JSONObject.quote(e.getMessage()) + "}");
        } catch (IOException e) {
            NorneVo.logD("Fetcher.getJSON IOException", e);
            builder.append("{"+mErrorNode+":" + JSONObject.quote(e.getMessage()) + "}");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            client.getConnectionManager().shutdown();
        }

        // A body that is not JSON, such as an HTML page, leaves getJson null; the exception is
        // only logged.
        try {
            jsonResponse.setJson(new JSONObject("{"+mRootNode+":" + builder.toString() + "}"));
        } catch (JSONException e) {
            NorneVo.logD("Fetcher.getJSON JSONException", e);
        }

        /*
            Lets check if there is some error :-D
         */
        return checkJsonResponse(jsonResponse);
    }

    private JsonResponse checkJsonResponse(JsonResponse jsonResponse) {
            // Status is checked first, so a non-2xx reply is HTTP_ERROR whatever its body: 404 /
            // 100 = 4 gives "Server returned status 404.". A null status, when no reply arrived,
            // skips to the body checks.
            if (jsonResponse.getHttpStatus() != null && (jsonResponse.getHttpStatus().getStatusCode() / 100) != 2) {
                jsonResponse.setError(
                    new JsonResponseError()
                        .setErrorCode(JsonResponseError.ERROR_CODE.HTTP_ERROR)
                        .setReason("Server returned status " + jsonResponse.getHttpStatus().getStatusCode() + ".")
                );
            } else if (jsonResponse.getJson() == null) {
                jsonResponse.setError(
                    new JsonResponseError()
                            .setErrorCode(JsonResponseError.ERROR_CODE.NO_DATA)
                            .setReason("No data.")
                );
            } else {
                JSONObject oRoot = jsonResponse.getJson().optJSONObject(mRootNode);
                JSONArray aRoot = jsonResponse.getJson().optJSONArray(mRootNode);

                // A scalar root, such as a bare number or string, counts as no data.
                if (oRoot == null && aRoot == null) {
                    jsonResponse.setError(
                        new JsonResponseError()
                            .setErrorCode(JsonResponseError.ERROR_CODE.NO_DATA)
                            .setReason("No data.")
                    );
                } else if (oRoot != null && oRoot.has(mErrorNode)) {
                    // Only an object root is searched for the error node; an array root, or an
                    // object without it, leaves the error unset.
                    jsonResponse.setError(
                        new JsonResponseError()
                            .setErrorCode(JsonResponseError.ERROR_CODE.JSON_ERROR)
                            .setReason(oRoot.optString(mErrorNode))
                    );
                }
            }
            return jsonResponse;
    }

    public AsyncTask<String, Void, JsonResponse> FetchAsync(String jsonURL, SdEventListener<JsonResponse> listener) {
        return FetchAsync(jsonURL, sExecutor, listener);
    }

    public AsyncTask<String, Void, JsonResponse> FetchAsync(String jsonUrl, Executor executor, SdEventListener<JsonResponse> listener) {
        FetchAsyncTask task = new FetchAsyncTask(listener);
        return task.executeOnExecutor(executor, jsonUrl);
    }

    private class FetchAsyncTask extends AsyncTask<String, Void, JsonResponse> {
        private SdEventListener<JsonResponse> mListener;

        public FetchAsyncTask(SdEventListener<JsonResponse> listener) {
            mListener = listener;
        }

        @Override
        protected JsonResponse doInBackground(String... urls) {
            return Fetch(urls[0]);
        }

        @Override
        protected void onCancelled(JsonResponse result) {
            JsonResponse jr = new JsonResponse();
            jr.setError(new JsonResponseError().setReason("Task cancelled").setErrorCode(JsonResponseError.ERROR_CODE.TASK_CANCELLED));
            mListener.trigger(jr);
        }

        @Override
        protected void onPostExecute(JsonResponse result) {
            // The listener gets every completed response and must check hasError itself.
            mListener.trigger(result);
        }
    }
}
