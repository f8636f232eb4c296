/*
 * Queues runnables and hands them one at a time to the shared thread pool. Each is wrapped so
 * that, when it ends, the next queued one is started.
 */
package dk.nornevo.remote;

import dk.nornevo.compatibility.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its runnables one after another, in the order given, on the thread pool and so off the main
 * thread.
 */
public class SdSerialExecutor implements Executor {

    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private Runnable mActive;

    @Override
    public synchronized void execute(final Runnable r) {
        mTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // In finally, so a runnable that throws still lets the queue move on.
                    scheduleNext();
                }
            }
        });
        // Starts the chain only when nothing is running; otherwise the finishing runnable picks
        // this one up.
        if (mActive == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        mActive = mTasks.poll();
        if (mActive != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
        }
    }
}
