// Stand-in for jolt-jni (no native code): the update runs on the calling thread.
package com.github.stephengold.joltjni;

public class JobSystemThreadPool extends JobSystem {
    public JobSystemThreadPool(int maxJobs, int maxBarriers, int numThreads) {
    }
}
