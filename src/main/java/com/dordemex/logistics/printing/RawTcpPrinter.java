/*
 * Sends a byte array over one TCP socket, with a single deadline covering connect, write and flush
 * together. A one-shot scheduled task closes the socket when the deadline passes. A shared
 * AtomicBoolean settles whether the timer or the sending thread finishes first, so an IOException
 * caused by the forced close is reported as SocketTimeoutException. The socket is created with the
 * object and closed at the end of print, so each instance serves one call.
 */
package com.dordemex.logistics.printing;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Cliente RAW que trata el límite de tiempo como un límite total, no por lectura. */
public final class RawTcpPrinter implements Closeable {
    private final Socket socket = new Socket();

    /** Lanza SocketTimeoutException si la impresión no termina antes del plazo total. */
    public void print(String host, int port, byte[] data, int timeoutMillis) throws IOException {
        final AtomicBoolean finished = new AtomicBoolean(false);
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> future = service.schedule(new Runnable() {
            @Override public void run() {
                // The timer closes the socket only if the sender has not already claimed
                // completion.
                if (finished.compareAndSet(false, true)) close();
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
        try {
            // The timer still bounds the total: if connect takes 2500 of 3000 ms, the write has
            // about 500 ms left.
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            // A failed swap means the timer fired and closed the socket, so the result counts as a
            // timeout even if the write returned.
            if (!finished.compareAndSet(false, true)) {
                throw new SocketTimeoutException("Timeout al enviar la etiqueta a " + host + ":" + port);
            }
        } catch (IOException e) {
            // True here means the timer's close caused this IOException.
            if (finished.get())
                throw new SocketTimeoutException("Timeout al enviar la etiqueta a " + host + ":" + port);
            throw e;
        } finally {
            // Stops a late timer from acting, and shutdownNow frees the executor's thread.
            finished.set(true);
            future.cancel(false);
            service.shutdownNow();
            close();
        }
    }

    @Override public void close() {
        // Close may run more than once, from the timer, this finally or the plugin, and its errors
        // are ignored.
        try { socket.close(); } catch (IOException ignored) {}
    }
}
