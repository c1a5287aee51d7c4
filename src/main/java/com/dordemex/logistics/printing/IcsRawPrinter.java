/*
 * Handles the Cordova "print" action by checking an IP and a byte buffer, then sending the bytes
 * on the Cordova thread pool to port 9100 with a 3000 ms total limit, reporting success or the
 * exception message through the callback. Each pending RawTcpPrinter sits in a synchronized set so
 * onReset and onDestroy can close sockets still open, while the worker closes and removes its own
 * printer when it ends.
 */
package com.dordemex.logistics.printing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/** Envía etiquetas a impresoras por TCP RAW en el puerto 9100. */
public final class IcsRawPrinter extends CordovaPlugin {
    private final Set<RawTcpPrinter> active =
        Collections.synchronizedSet(new HashSet<RawTcpPrinter>());

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callback)
        throws JSONException {
        // Returning false tells Cordova the action is unknown.
        if (!"print".equals(action)) return false;
        final String ip = args.getString(0).trim();
        final byte[] data = args.getArrayBuffer(1);
        if (ip.length() == 0 || data.length == 0) {
            callback.error("Falta la IP o los datos de la etiqueta");
            // True means the action was handled, even though it failed.
            return true;
        }
        final RawTcpPrinter printer = new RawTcpPrinter();
        // Registered before the task is queued so a reset that comes before the task runs still
        // closes this socket.
        active.add(printer);
        cordova.getThreadPool().execute(new Runnable() {
            @Override public void run() {
                try {
                    printer.print(ip, 9100, data, 3_000);
                    callback.success();
                } catch (Exception e) {
                    // Some exceptions carry a null message, so toString gives the callback
                    // something to show.
                    callback.error(e.getMessage() == null ? e.toString() : e.getMessage());
                } finally {
                    printer.close();
                    active.remove(printer);
                }
            }
        });
        return true;
    }

    @Override public void onReset() { closeActive(); }

    @Override public void onDestroy() { closeActive(); }

    private void closeActive() {
        // Iterating a synchronized set needs a manual lock on it, or a worker's concurrent remove
        // could break the loop.
        synchronized (active) {
            for (RawTcpPrinter printer : active) printer.close();
            active.clear();
        }
    }
}
