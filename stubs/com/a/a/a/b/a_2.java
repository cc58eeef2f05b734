/*
 * Small replacement for the USB-serial driver library (packages com.a.a.a.a / com.a.a.a.b) that
 * UsbSerialPort was written against; that library is not served by any registry here. Written
 * from its callers (UsbSerialPort), with only the members they use.
 *
 * a_2: the reader task. Run on an executor, it reads the port until a() stops it and hands every
 * chunk of received bytes to the listener; a read failure is reported once and ends the task.
 */
package com.a.a.a.b;

import com.a.a.a.a.j;

import java.util.Arrays;

public class a_2 implements Runnable {

    /** Receives the data read by the task. */
    public interface a_3 {
        /** New bytes arrived. */
        void a(byte[] data);

        /** Reading failed; the task has ended. */
        void a(Exception e);
    }

    private static final int READ_TIMEOUT = 200;

    private final j port;
    private final a_3 listener;
    private volatile boolean stopped = false;

    public a_2(j port, a_3 listener) {
        this.port = port;
        this.listener = listener;
    }

    /** Stops the task after its current read. */
    public void a() {
        stopped = true;
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        try {
            while (!stopped) {
                int n = port.read(buf, READ_TIMEOUT);
                if (n > 0 && !stopped) listener.a(Arrays.copyOf(buf, n));
            }
        } catch (Exception e) {
            if (!stopped) listener.a(e);
        }
    }
}
