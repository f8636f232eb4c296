/*
 * Spreads submitted tasks over a fixed list of SdSerialExecutor instances in turn.
 */
package dk.nornevo.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SdSerialPoolExecutor implements Executor {

    private int mCurrentPool;
    private List<SdSerialExecutor> mPool;

    public SdSerialPoolExecutor(int poolSize) {
        mPool = new ArrayList<SdSerialExecutor>();
        for (int i = 0; i < poolSize; i++) {
            mPool.add(new SdSerialExecutor());
        }
    }

    @Override
    public synchronized void execute(Runnable r) {
        // The index wraps after the last executor: with three, tasks go to 0, 1, 2, 0;
        // synchronized keeps it consistent across threads.
        if (mCurrentPool == mPool.size()) mCurrentPool = 0;
        mPool.get(mCurrentPool++).execute(r);
    }
}
