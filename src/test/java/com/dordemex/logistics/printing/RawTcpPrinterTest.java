package com.dordemex.logistics.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class RawTcpPrinterTest {
    /** Larger than a loopback socket's send and receive buffers together. */
    static final byte[] LARGE_LABEL = new byte[32 << 20];

    @Test public void deadlineCoversTheWholeSend() throws Exception {
        // The listener accepts but never reads, so the write blocks once the buffers are full.
        try (ServerSocket listener = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port.
            int port = listener.getLocalPort();
            try {
                // 300 must bound the whole blocked send, not only the connect.
                new RawTcpPrinter().print("127.0.0.1", port, LARGE_LABEL, 300);
                fail();
            } catch (SocketTimeoutException e) {
                assertEquals("Timeout al enviar la etiqueta a 127.0.0.1:" + port, e.getMessage());
            }
        }
    }
}
