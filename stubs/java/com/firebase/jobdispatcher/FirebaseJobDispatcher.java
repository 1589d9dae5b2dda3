// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): builds jobs and hands them to the driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        if (job.getService() == null || job.getTag() == null) {
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
        // A null driver gives NO_DRIVER_AVAILABLE here, where the library instead asks
        // driver.isAvailable(), which this Driver lacks.
        if (driver == null) {
            return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        }
        return driver.schedule(job);
    }
}
