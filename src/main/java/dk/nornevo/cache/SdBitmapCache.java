/*
 * A two-level bitmap cache: an in-memory LruCache sized in bytes and a DiskLruCache in a
 * directory, both keyed by the hashCode of the caller's string key. put stores into memory at once
 * and writes a JPEG to disk on a new thread. get answers from memory, or else decodes from disk on
 * its own executor and copies the hit back into memory. Disk work is serialized on the instance's
 * monitor, which openDisk and closeDisk also take, while memory access uses a separate lock, so
 * memory lookups don't wait on disk work.
 */
package dk.nornevo.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.jakewharton.DiskLruCache;

import dk.nornevo.NorneVo;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.remote.SdSerialPoolExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class SdBitmapCache {
    /**
     * Null when memSize is not positive, or after scaleMemCache takes the size to 1 MiB or below;
     * every memory method checks for null.
     */
    private LruCache<Integer,Bitmap> mMemoryCache;
    // scaleMemCache replaces mMemoryCache, so the memory calls lock this object instead.
    private final Object mMemoryLock = new Object();
    /**
     * Null until openDisk succeeds, and stays null if DiskLruCache.open throws, leaving only the
     * memory level.
     */
    private DiskLruCache mDiskCache;
    private long mDiskSize;
    private int mMemSize;
    private File mCacheDir;
    private int mAppVersion;
    private Executor mExecutor = new SdSerialPoolExecutor(4);

    public SdBitmapCache(int version, int memSize, long diskSize, String directory) {
        mCacheDir = new File(directory);
        mAppVersion = version;
        mDiskSize = diskSize;
        mMemSize = memSize;

        if (mMemSize > 0) {
            // Setup the in-memory cache
            mMemoryCache = new LruCache<Integer,Bitmap>(mMemSize) {

                // Measure item size in bytes rather than units which is more practical for a bitmap
                // cache
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // Example: a 100x50 ARGB_8888 bitmap has 400 row bytes, so it counts 20000
                    // toward the byte limit.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
    }

    public void scaleMemCache(float factor) {
        // Change the in-memory cache size
        synchronized(mMemoryLock) {
            if (mMemoryCache == null) {
                return;
            }
            // The new size scales the current one, so repeated calls compound: 4 MiB scaled by 0.5
            // gives 2 MiB and a new cache, but scaled again it gives exactly 1 MiB, which fails
            // the check below, so the cache stays null and later calls return at the null check.
            mMemSize = (int) (mMemSize * factor);
            // All cached bitmaps are dropped rather than carried over to the resized cache.
            mMemoryCache.evictAll();
            mMemoryCache = null;
            if( mMemSize > (1024*1024) ) {
                mMemoryCache = new LruCache<Integer, Bitmap>(mMemSize) {
                    @Override
                    protected int sizeOf(Integer key, Bitmap bitmap) {
                        return bitmap.getRowBytes() * bitmap.getHeight();
                    }
                };
            }
        }
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    public synchronized void openDisk() {
        // Reopens when the cache was never opened or was closed, for example by closeDisk or
        // DiskLruCache.delete, so callers can call this before every disk use.
        if (mDiskCache == null || mDiskCache.isClosed()) {
            try {
                // Each entry has one value, read and written at index 0; mDiskSize is the byte
                // limit.
                mDiskCache = DiskLruCache.open(getCacheDir(), mAppVersion, 1, mDiskSize);
            } catch (IOException e) {
                NorneVo.logD("Unable to create disk cache. Only memory cache will be available.", e);
            }
        }
    }

    public synchronized void closeDisk() {
        if (mDiskCache != null && !mDiskCache.isClosed()) {
            try {
                mDiskCache.close();
            } catch (IOException e) {
                NorneVo.logD("Unable to close disk cache.", e);
            }
        }
    }

    public void clear() {
        clearMemory();
        clearDisk();
    }

    public void clearMemory() {
        synchronized (mMemoryLock) {
            if(mMemoryCache != null) {
                mMemoryCache.evictAll();
            }
        }
    }

    public void clearDisk() {
        // Opened first so that the null check tells whether a disk cache exists at all.
        openDisk();
        if(mDiskCache != null) {
            final SdBitmapCache self = this;
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Taking the instance monitor keeps the delete from running during a read,
                    // write, open or close; openDisk runs again in case another caller closed the
                    // cache after the check above.
                    synchronized (self) {
                        self.openDisk();
                        try {
                            self.mDiskCache.delete();
                        } catch (IOException e) {
                            NorneVo.logD("Unable to delete disk cache.", e);
                        }
                    }
                }

            });
            t.start();
        }
    }

    public void putMemory(String key, Bitmap value) {
        synchronized (mMemoryLock) {
            if(mMemoryCache != null) {
                mMemoryCache.put(key.hashCode(), value);
            }
        }
    }

    public void putDisk(final String key, final Bitmap value) {
        openDisk();
        if(mDiskCache != null) {
            final SdBitmapCache self = this;
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Another caller might have closed the disk cache after we called openDisk();
                    // reopen it under the lock that closeDisk() takes.
                    synchronized (self) {
                        self.openDisk();
                        DiskLruCache.Editor editor = null;
                        try {
                            // Disk keys are the decimal text of the hashCode; when edit returns
                            // null, nothing is written.
                            editor = self.mDiskCache.edit("" + key.hashCode());

                            if (editor != null) {
                                // A false compress result, or a null bitmap, aborts the edit so no
                                // partial entry is kept.
                                if (self.writeToFile(value, editor.newOutputStream(0))) {
                                    self.mDiskCache.flush();
                                    editor.commit();
                                } else {
                                    editor.abort();
                                }
                            }
                        } catch (IOException e) {
                            NorneVo.logD("Unable to write to disk.", e);
                            // The editor is aborted on failure so the entry isn't left open for
                            // editing; a failing abort is ignored.
                            if (editor != null) {
                                try {
                                    editor.abort();
                                } catch(IOException e2) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                }

            });

            t.start();
        }
    }

    private boolean writeToFile(Bitmap bm, OutputStream out) throws IOException {
        boolean success = false;
        if (bm != null) {
            OutputStream os = null;

            try {
                // Closing the buffered stream in finally flushes its 1024-byte buffer and closes
                // the editor's stream before commit or abort runs.
                os = new BufferedOutputStream(out, 1024);
                success = bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } finally {
                if (os != null) {
                    os.close();
                }
            }

        }
        return success;
    }

    public void put(String key, Bitmap value) {
        // Null or empty keys and null bitmaps are ignored.
        if(key != null && !key.equals("") && value != null) {
            putMemory(key, value);
            putDisk(key, value); // This runs the actual put on a separate thread
        }
    }

    public Bitmap getMemory(String key) {
        Bitmap bitmap = null;
        if(key != null && !key.equals("")) {
            synchronized (mMemoryLock) {
                if(mMemoryCache != null) bitmap = mMemoryCache.get(key.hashCode());
            }
        }
        return bitmap;
    }

    public void getDiskAsync(String key, SdEventListener<Bitmap> callback) {
        if(key != null && !key.equals("")) {
            GetAsyncTask task = new GetAsyncTask(callback);
            // Execute on a separate executor, so it doesn't interfere with all other background tasks
            task.executeOnExecutor(mExecutor, key);
        }
        else {
            // A null or empty key still gets an answer, null, delivered within this call.
            callback.trigger(null);
        }
    }

    /**
     * A memory hit triggers the callback at once on the caller's thread; a miss goes to
     * getDiskAsync, whose callback comes later from the task.
     */
    public void get(String key, SdEventListener<Bitmap> callback) {
        Bitmap memValue = getMemory(key);
        if(memValue != null) {
            callback.trigger(memValue);
        }
        else {
            getDiskAsync(key, callback);
        }
    }

    /**
     * Blocks on disk I/O and holds the cache's lock while decoding. Returns null for an empty
     * key, a miss or a read error.
     */
    public Bitmap getDisk(String key) {
        Bitmap diskValue = null;

        if (key != null && !key.equals("")) {
            DiskLruCache.Snapshot snapshot = null;
            // Held through the whole read and decode, so puts, deletes and closes of the disk
            // cache wait until it ends.
            synchronized (this) {
                openDisk();
                if (mDiskCache != null) {
                    InputStream in = null;
                    try {
                        snapshot = mDiskCache.get("" + key.hashCode());
                        if (snapshot != null) {
                            in = snapshot.getInputStream(0);
                            if (in != null) {
                                diskValue = BitmapFactory.decodeStream(in);
                            }
                        }
                    } catch (IOException e) {
                        NorneVo.logD("Unable to read from disk.", e);
                    } finally {
                        if (snapshot != null) {
                            snapshot.close();
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }

            // putMemory runs outside the instance monitor and takes only the memory lock.
            if (diskValue != null) {
                // Keep the bitmap read from disk in the memory cache as well
                putMemory(key, diskValue);
            }

        }

        return diskValue;
    }

    /**
     * Runs getDisk in the background and passes its result, null on a miss, to the callback in
     * onPostExecute.
     */
    private class GetAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private SdEventListener<Bitmap> eTaskComplete;

        public GetAsyncTask(SdEventListener<Bitmap> callback) {
            eTaskComplete = callback;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return getDisk(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            eTaskComplete.trigger(result);
        }

    }
}
