// Stand-in for Apache Cordova's Android framework, with only what this plugin calls.
package org.apache.cordova;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) { baseArgs = args; }

    public String getString(int index) throws JSONException { return baseArgs.getString(index); }

    /** The JavaScript bridge passes an ArrayBuffer as a Base64 string. */
    public byte[] getArrayBuffer(int index) throws JSONException {
        return Base64.getDecoder().decode(baseArgs.getString(index));
    }
}
