/*
 * Downloads an image from a URL and decodes it to a Bitmap, either on the calling thread through
 * Fetch or through a task. Concurrent requests for the same URL share one task. Each task enters
 * itself in mPending, keyed by the URL's hash code, before its work starts. It leaves mPending
 * when it finishes or is cancelled, and on finishing it hands the one result, possibly null, to
 * every listener it has gathered.
 */
package dk.nornevo.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import dk.nornevo.NorneVo;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class BitmapFetcher {
	private SparseArray<FetchAsyncTask> mPending = new SparseArray<FetchAsyncTask>();
	
	/**
	 * Returns null when the URL is malformed, the connection fails, the content stream is null or
	 * BitmapFactory cannot decode the data; failures are logged, not thrown.
	 */
	public static Bitmap Fetch(String imageURL)  {
		Bitmap bm = null;
        BufferedInputStream bis = null;
		try {
            URL aURL = new URL(imageURL);
            InputStream inStream = (InputStream) aURL.getContent();
            if (inStream != null) {
                bis = new BufferedInputStream(inStream);
                bm = BitmapFactory.decodeStream(bis);
            }
        } catch (MalformedURLException e) {
            NorneVo.logD("BitmapFetcher.getImage failed.", e);
        } catch (IOException e) {
            NorneVo.logD("BitmapFetcher.getImage failed.", e);
        } finally{
            // Closing the buffered wrapper also closes the underlying content stream.
            if(bis != null){
                try {
                    bis.close();
                } catch (IOException e) {/* NOP */}
            }
        }
		return bm;
	}
	
	public AsyncTask<Void, Void, Bitmap>  FetchAsync(String imageURL, SdEventListener<Bitmap> listener) {
		return FetchAsync(imageURL, AsyncTask.SERIAL_EXECUTOR, listener);
	}
	
	public AsyncTask<Void, Void, Bitmap> FetchAsync(String imageURL, Executor executor, SdEventListener<Bitmap> listener) {
		// If a task for this URL is pending, it is returned and this listener waits on it too.
		FetchAsyncTask task = mPending.get(imageURL.hashCode());
		if (task == null) {
			task = new FetchAsyncTask(imageURL, listener);
			task.executeOnExecutor(executor);
		} else {
			// A joining call ignores the executor it was given and gets back the task that is
			// already pending.
			task.mListeners.add(listener);
		}
		return task;
	}
	
	private class FetchAsyncTask extends AsyncTask<Void, Void, Bitmap> {
		private String mUrl;
		private List<SdEventListener<Bitmap>> mListeners = new ArrayList<SdEventListener<Bitmap>>();
		
		public FetchAsyncTask(String url, SdEventListener<Bitmap> listener) {
			mUrl = url;
			mListeners.add(listener);
		}
		
		@Override
        protected void onPreExecute() {
			mPending.put(mUrl.hashCode(), this);
		}
		
		@Override
		protected Bitmap doInBackground(Void... arg0) {
			return Fetch(mUrl);
		}
		
		@Override
		protected void onCancelled() {
			// Listeners are not called when the task is cancelled.
			mPending.remove(mUrl.hashCode());
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			mPending.remove(mUrl.hashCode());
			for (SdEventListener<Bitmap> listener : mListeners)
				listener.trigger(result);
		}
	}
}
