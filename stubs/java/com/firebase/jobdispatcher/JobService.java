// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): a Service that runs onStartJob for each start and stops when jobs finish.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final Map<String, Integer> running = new HashMap<>();
    private final Map<String, JobParameters> runningParams = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
        final Class<? extends JobService> service = getClass();
        JobParameters params = new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public Class<? extends JobService> getService() {
                return service;
            }
        };
        synchronized (running) {
            running.put(tag, startId);
            runningParams.put(tag, params);
        }
        // true = the job goes on in the background and calls jobFinished itself
        if (!onStartJob(params)) {
            jobFinished(params, false);
        }
        return START_NOT_STICKY;
    }

    /** Ends the job; the service stops once no job is left. needsReschedule is not supported and is ignored. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Integer startId;
        synchronized (running) {
            startId = running.remove(job.getTag());
            runningParams.remove(job.getTag());
        }
        if (startId != null) {
            stopSelf(startId);
        }
    }

    /** Jobs still running when the service is destroyed are stopped through onStopJob. */
    @Override
    public void onDestroy() {
        JobParameters[] left;
        synchronized (running) {
            left = runningParams.values().toArray(new JobParameters[0]);
            running.clear();
            runningParams.clear();
        }
        for (JobParameters p : left) {
            onStopJob(p);
        }
        super.onDestroy();
    }
}
