/*
 * Tests the IcsRawPrinter plugin through stub Cordova classes: each test calls execute with an IP
 * and a Base64-encoded label, then waits on the CallbackContext for null (success) or an error
 * message. Tests that need a printer open a local listener on port 9100, where the plugin
 * connects.
 */
package com.dordemex.logistics.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

public class IcsRawPrinterTest {
    private static final byte[] LABEL = "^XA^FDPrueba^FS^XZ".getBytes();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final IcsRawPrinter plugin = new IcsRawPrinter();

    {
        // The plugin's getThreadPool calls get this pool, which closeHost shuts down after each
        // test.
        plugin.cordova = new CordovaInterface() {
            @Override public ExecutorService getThreadPool() { return pool; }
        };
    }

    @After public void closeHost() {
        plugin.onDestroy();
        pool.shutdown();
    }

    private static CordovaArgs args(String ip, byte[] label) {
        // The stub's getArrayBuffer decodes this Base64 string, as the JavaScript bridge passes an
        // ArrayBuffer.
        return new CordovaArgs(new JSONArray().put(ip).put(Base64.getEncoder().encodeToString(label)));
    }

    private CallbackContext print(String ip, byte[] label) throws Exception {
        CallbackContext callback = new CallbackContext();
        assertTrue(plugin.execute("print", args(ip, label), callback));
        return callback;
    }

    @Test public void printSendsExactlyTheLabel() throws Exception {
        try (ServerSocket listener = new ServerSocket(9100)) {
            // Success comes before accept: the connection completes in the listener's backlog and
            // the small label fits in the socket buffers.
            assertNull(print("127.0.0.1", LABEL).await());
            DataInputStream in = new DataInputStream(listener.accept().getInputStream());
            byte[] got = new byte[LABEL.length];
            in.readFully(got);
            assertArrayEquals(LABEL, got);
            // End of stream shows nothing followed the label and the connection was closed.
            assertEquals(-1, in.read());
        }
    }

    @Test public void blankIpOrEmptyLabelIsRefused() throws Exception {
        // A blank IP counts as missing, like an empty label.
        assertEquals("Falta la IP o los datos de la etiqueta", print(" ", LABEL).await());
        assertEquals("Falta la IP o los datos de la etiqueta", print("127.0.0.1", new byte[0]).await());
    }

    @Test public void unknownActionIsNotHandled() throws Exception {
        assertFalse(plugin.execute("scan", args("127.0.0.1", LABEL), new CallbackContext()));
    }

    @Test public void refusedConnectionAnswersItsMessage() throws Exception {
        // Nothing listens on 9100, so connecting fails and the exception's message is the error.
        assertEquals("Connection refused", print("127.0.0.1", LABEL).await());
    }

    @Test public void onResetClosesARunningPrint() throws Exception {
        try (ServerSocket listener = new ServerSocket(9100)) {
            // The listener never reads this 32 MiB label, so the send blocks until reset.
            CallbackContext callback = print("127.0.0.1", RawTcpPrinterTest.LARGE_LABEL);
            listener.accept();
            plugin.onReset();
            String error = callback.await();
            // The error must come from onReset closing the send, not from its deadline.
            assertFalse(error, error.startsWith("Timeout al enviar la etiqueta"));
        }
    }
}
