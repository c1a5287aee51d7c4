// Stand-in for Apache Cordova's Android framework, with only what this plugin calls.
package org.apache.cordova;

import org.json.JSONException;

/** The host sets cordova before any call. */
public class CordovaPlugin {
    public CordovaInterface cordova;

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        return false;
    }

    public void onReset() {}

    public void onDestroy() {}
}
