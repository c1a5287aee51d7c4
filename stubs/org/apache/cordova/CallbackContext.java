// Stand-in for Apache Cordova's Android framework, with only what this plugin calls.
package org.apache.cordova;

import java.util.concurrent.CountDownLatch;

/** Keeps the one answer that a plugin sends for a call, from whichever thread. */
public class CallbackContext {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile String error;

    public void success() { answered.countDown(); }

    /**
     * A later error overwrites the answer here; Cordova keeps only the first.
     */
    public void error(String message) {
        error = message;
        answered.countDown();
    }

    /** Waits for the answer: null on success, else the error's message. */
    public String await() throws InterruptedException {
        answered.await();
        return error;
    }
}
