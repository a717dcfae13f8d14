/*
 * Runs an overridable work step, sleeping and retrying while it returns RETRY_WORK until the retry
 * budget runs out, then calls onRetryOver.
 */
package hk.syratro.hktaxidriver.util;

public class WorkHelper {

    int mRetryDelay = 1000;
    int mRetryCount = 2;

    public WorkResult work() {
        return WorkResult.END_WORK;
    }

    public void onRetryOver() {

    }

    public WorkHelper retryDelay(int delay) {
        mRetryDelay = delay;
        return this;
    }

    public WorkHelper retryCount(int count) {
        mRetryCount = count;
        return this;
    }

    public void start() {
        // With the default count of 2, work runs at most three times with two 1000 ms sleeps; the
        // count is consumed, so start does nothing after exhaustion.
        while(mRetryCount >= 0) {
            switch(work()) {
                case END_WORK:
                    return;
                case RETRY_WORK:
                    mRetryCount--;

                    if(mRetryCount < 0) {
                        onRetryOver();
                        break;
                    }

                    try {
                        Thread.sleep(mRetryDelay);
                    } catch (InterruptedException e) {
                    }

                    break;
            }
        }
    }

    public enum WorkResult {
        RETRY_WORK,
        END_WORK
    }
}
