/*
 * Persisted queue job that asks ServerInterface to run its silent group plugin request for one
 * profile and group. Both callbacks passed to it are empty, so the job itself does nothing with
 * the result. It reaches the retry logic only if that call throws.
 */
package com.belravan.unnayan.jobs;

import android.content.Context;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.JobPriority;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

// Silently fetches the plugins of a group from the server
public class QueryAndCacheGroupPluginsJob extends Job {
    public final static String TAG = QueryAndCacheGroupPluginsJob.class.getSimpleName();
    private static final int PRIORITY = JobPriority.MID;
    private static Context mContext = Belravan.getInstance().getApplicationContext();
    private final String mGroupId;
    private final String mProfileId;

    public QueryAndCacheGroupPluginsJob(String groupId, String profileId) {
        // persist() keeps the job across process restarts, so its fields must survive the queue's
        // serialization; requireNetwork holds it until a connection exists.
        super(new Params(PRIORITY).requireNetwork().persist());
        this.mGroupId = groupId;
        this.mProfileId = profileId;
    }

    @Override
    public void onAdded() {
        Log.v(TAG, "OnAdded " + TAG);
    }

    @Override
    public void onRun() throws Throwable {
        ServerInterface.silentGroupPluginCall(
                getApplicationContext(),
                mProfileId,
                mGroupId, new GenericMethodCallback() {
                    @Override
                    public void run(Object... args) {
                        //TODO implement success
                    }
                }, new GenericMethodCallback() {
                    @Override
                    public void run(Object... args) {
                        //TODO implement failure
                    }
                }
        );
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Any throw from onRun comes here. It is retried with an exponentially growing delay from a
     * 100 ms base until runCount passes maxRunCount.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.v(TAG, "shouldReRunOnThrowable");
        if (runCount > maxRunCount) {
            return RetryConstraint.CANCEL;
        }
        return RetryConstraint.createExponentialBackoff(runCount, 100L);
    }

    @Override
    public int getRetryLimit() {
        // Caps the attempts the queue makes before it cancels the job; onCancel does nothing.
        return 2;
    }
}
