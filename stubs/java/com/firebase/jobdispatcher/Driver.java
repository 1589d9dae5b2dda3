// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): the back end that runs scheduled jobs.
package com.firebase.jobdispatcher;

public interface Driver {
    /** Runs or queues the job; returns FirebaseJobDispatcher.SCHEDULE_RESULT_*. */
    int schedule(Job job);
}
