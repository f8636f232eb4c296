/*
 * Stand-in for GreenDroid's AsyncImageView, written for this project because no registry serves
 * GreenDroid. Only the members the app calls.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An ImageView that loads its image from a URL off the main thread and shows it when it arrives.
 * The listener hears, on the main thread, when a load starts, ends and fails.
 */
public class AsyncImageView extends ImageView {

    /** Told about this view's loads, always on the main thread. */
    public interface OnImageViewLoadListener {
        void onLoadingStarted(AsyncImageView imageView);

        void onLoadingEnded(AsyncImageView imageView, Bitmap image);

        void onLoadingFailed(AsyncImageView imageView, Throwable throwable);
    }

    private static final int TIMEOUT_MILLIS = 15000;

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncImageView");
            thread.setDaemon(true);
            return thread;
        }
    });

    private OnImageViewLoadListener mListener;
    /** Counts the loads; an answer for an older load than the latest is dropped. */
    private int mRequest;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        mListener = listener;
    }

    /**
     * Loads and shows the image at url. A null url only cancels the load under way. The started
     * report comes at once when called on the main thread (else it is posted there).
     */
    public void setUrl(final String url) {
        // Each call downloads again, because this stub keeps no image cache, unlike GreenDroid,
        // which first looks the URL up in its application's image cache. A null url also leaves
        // the current image showing.
        final int request = ++mRequest;
        if (url == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (request == mRequest && mListener != null) {
                    mListener.onLoadingStarted(AsyncImageView.this);
                }
            }
        });
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = download(url);
                    if (bitmap == null) {
                        error = new IOException("Could not decode the image at " + url);
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (request != mRequest) {
                            return;
                        }
                        if (failure != null) {
                            if (mListener != null) {
                                mListener.onLoadingFailed(AsyncImageView.this, failure);
                            }
                        } else {
                            setImageBitmap(result);
                            if (mListener != null) {
                                mListener.onLoadingEnded(AsyncImageView.this, result);
                            }
                        }
                    }
                });
            }
        });
    }

    /** A handler on the main looper, looked up each time so it follows the current main looper. */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    private static Bitmap download(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            byte[] bytes = out.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } finally {
            in.close();
        }
    }
}
