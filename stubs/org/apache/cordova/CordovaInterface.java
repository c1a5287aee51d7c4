// Stand-in for Apache Cordova's Android framework, with only what this plugin calls.
package org.apache.cordova;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    ExecutorService getThreadPool();
}
