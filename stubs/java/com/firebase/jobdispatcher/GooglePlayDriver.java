// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): driver that starts the job's JobService in this app (no Play services here).
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GooglePlayDriver implements Driver {
    private static final String TAG = "GooglePlayDriver";
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(Job job) {
        // Starts the JobService at once, whereas the library's driver hands the job to Google Play
        // services to be scheduled.
        Intent intent = new Intent(context, job.getService());
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        try {
            if (context.startService(intent) == null) {
                Log.w(TAG, "service not found in the manifest: " + job.getService().getName());
                return FirebaseJobDispatcher.SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + job.getService().getName(), e);
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
