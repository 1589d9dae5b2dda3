// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): a job = the JobService to run and its tag.
package com.firebase.jobdispatcher;

public final class Job {
    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    /**
     * This builder keeps only the service and the tag, unlike the library's builder, which also
     * takes a trigger, constraints, lifetime, recurrence and extras.
     */
    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            if (service == null) {
                throw new IllegalStateException("Job needs a service");
            }
            if (tag == null) {
                throw new IllegalStateException("Job needs a tag");
            }
            return new Job(this);
        }
    }
}
