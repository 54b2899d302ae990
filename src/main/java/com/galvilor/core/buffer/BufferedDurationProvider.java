/*
 * Reports the buffered duration by asking the player through a task on the P2P executor and
 * waiting at most 70 ms for the reply. If no player is registered, or the task fails, times out or
 * returns a negative value, a fallback is returned instead.
 */
package com.galvilor.core.buffer;

import com.galvilor.core.abs.AbstractP2pComponent;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.p2p.P2pThreads;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 返回Buffer长度
 */
public class BufferedDurationProvider extends AbstractP2pComponent {
    /**
     * One-shot switch: resetDefault clears it, so only the next fallback is 0 instead of 10000,
     * and every getBufferedDuration call sets it back.
     */
    private boolean useDefault = true;

    public BufferedDurationProvider(P2pConfig config,
                                    P2pStatisticsListener p2pStatisticsListener, boolean debug) {
        super(config, p2pStatisticsListener, debug);
    }

    @Override
    public void resetDefault() {
        useDefault = false;
    }

    @Override
    public long getBufferedDuration() {
        long defaultVal = useDefault ? 1000 * 10 : 0;
        useDefault = true;
        if (PlayerHolder.getPlayerInteractor() == null) {
            return defaultVal;
        }

        FutureTask<Long> futureTask = new FutureTask<>(new BufferedDurationTask(this));
        P2pThreads.executor.post(futureTask);

        // wait briefly for the player's answer, fall back to the default otherwise
        long res = -1;
        try {
            // res stays -1 after a timeout or failure, which the check below treats as no answer.
            res = futureTask.get(70, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if (res >= 0) {
            Logger.i("onBufferedDuration: " + res);
            defaultVal = res;
        }
        return defaultVal;
    }
}
