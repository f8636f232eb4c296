/*
 * Wraps a platform android.os.AsyncTask held in a private field. Each platform hook forwards to
 * the matching overridable method here, so subclasses override these rather than the platform's.
 * Starting and cancelling go through the final methods, which pass straight to the inner task.
 */
package dk.nornevo.compatibility;

import java.util.concurrent.Executor;

/**
 * The framework's AsyncTask: hands the work on to {@link android.os.AsyncTask} with the same hooks,
 * while executeOnExecutor returns this task itself.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public static final Executor SERIAL_EXECUTOR = android.os.AsyncTask.SERIAL_EXECUTOR;
    public static final Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * Created with each wrapper, so a wrapper can be executed only once, as the platform task
     * allows.
     */
    private final android.os.AsyncTask<Params, Progress, Result> mTask = new android.os.AsyncTask<Params, Progress, Result>() {
        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Result result) {
            AsyncTask.this.onCancelled(result);
        }
    };

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        // By default the result-taking hook hands on to the no-argument one, so a subclass may
        // override either.
        onCancelled();
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        mTask.executeOnExecutor(executor, params);
        // Returns the wrapper rather than the platform task, so callers stay on this type.
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }
}
