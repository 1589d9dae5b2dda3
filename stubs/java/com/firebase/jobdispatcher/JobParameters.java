// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): what a running job knows about itself.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();

    Class<? extends JobService> getService();
}
