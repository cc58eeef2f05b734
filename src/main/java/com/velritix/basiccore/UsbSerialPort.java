/*
 * Wraps one USB serial device for text I/O. The static helpers scan the shared UsbManager's device
 * list by device name. open finds the named device, configures its port and submits a background
 * read task whose listener appends each received byte as a char to a shared StringBuffer; read,
 * readLine and readLineText consume that buffer under the instance lock, each with a timeout.
 * Writes send each char's low byte or UTF-8 plus a newline. state is 0 after construction or
 * close, 1 after a successful open, 2 when open fails and 3 after an I/O failure, and only 1
 * permits I/O.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerialPort {

    /**
     * Shared by all instances and set by the first constructor; until then the static helpers
     * return 0, null, an empty string or false.
     */
    static UsbManager usbManager = null;
    private Context context = null;
    private com.a.a.a.a.i driver = null;
    private com.a.a.a.a.j driverPort = null;
    /**
     * In milliseconds: the deadline span for read and readLine, and passed to every port write.
     */
    private int timeout = 0;
    // Set after a '\r' so that a directly following '\n' is skipped
    private boolean eolPending = false;
    /**
     * One thread that runs the read task submitted by each successful open; it is kept across
     * close and reopen.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private com.a.a.a.b.a_2 readTask = null;
    /**
     * Filled on the read task's thread and drained by read; both sides lock on it, and open
     * replaces it with a fresh one.
     */
    StringBuffer buffer = null;
    int state = 0;
    /**
     * Holds the first error reported; see setError for how it is replaced.
     */
    String errorMessage = null;
    /**
     * Reused and only ever grown, so it can be longer than the current message; writeLength is
     * passed with it to bound what is sent.
     */
    private byte[] writeBuffer = null;
    private int writeLength = 0;
    private int writeIndex = 0;
    int readIndex = 0;

    @SuppressLint("InlinedApi")
    UsbSerialPort(Context c) {
        state = 0;
        // Passing null always clears the message, so a new instance starts with no error.
        setError(null);
        context = c;
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        eolPending = false;
    }

    /**
     * Returns 0 when the manager is unset, no device has that name, or the scan throws.
     */
    public static int getVendorIdByName(String deviceName) {
        if (usbManager == null) return 0;
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getDeviceName().equals(deviceName)) return device.getVendorId();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns null rather than an empty array when no device is attached or the scan throws.
     */
    public static String[] listDeviceNames() {
        if (usbManager == null) return null;
        try {
            ArrayList<String> names = new ArrayList<>();
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                names.add(device.getDeviceName());
            }
            if (names.size() > 0) {
                String[] result = names.toArray(new String[names.size()]);
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getProductIdByName(String deviceName) {
        if (usbManager == null) return 0;
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getDeviceName().equals(deviceName)) return device.getProductId();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns whichever device the HashMap iterator yields first; that order is not defined, so
     * with several devices any one of them may be returned.
     */
    public static String firstDeviceName() {
        if (usbManager == null) return "";
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device != null) {
                    String _name = device.getDeviceName();
                    return _name;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceInfo(String deviceName) {
        if (usbManager == null) return "";
        String deviceInfo = "";
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getDeviceName().equals(deviceName)) {
                    // If this yields null the scan continues over the remaining devices before
                    // returning an empty string.
                    deviceInfo = com.a.a.a.a.k.d(device);
                    if (deviceInfo == null) deviceInfo = "";
                    else return deviceInfo;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reports the Android USB permission for the named device; false if no device has that name.
     */
    public static boolean hasPermission(String deviceName) {
        if (usbManager == null) return false;
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getDeviceName().equals(deviceName)) {
                    return usbManager.hasPermission(device);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isOpen() {
        if (state == 1) return true;
        return false;
    }
    
    /**
     * Calls a() on the current read task and drops it, so the next open submits a new one.
     */
    private void closeDriver() {
        if (readTask != null) {
            readTask.a();
            readTask = null;
        }
    }

    /**
     * Callbacks from the read task. Each byte is masked to 0 to 255 before widening, so byte 0xC3
     * becomes char U+00C3 rather than a negative value.
     */
    private final com.a.a.a.b.a_2.a_3 readListener = new com.a.a.a.b.a_2.a_3() {
        @Override
        public final void a(byte[] data) {
            if (data.length > 0) {
                // Holding the buffer lock keeps an append from interleaving with read's getChars
                // and delete pair.
                synchronized (buffer) {
                    readIndex = 0;
                    while (readIndex < data.length) {
                        buffer.append((char) (data[readIndex] & 0xFF));
                        readIndex++;
                    }
                }
            }
        }

        @Override
        public final void a(Exception e) {
            // Once state leaves 1, isOpen turns false and any read or readLine loop in progress
            // ends.
            state = 3;
            setError(e.toString());
        }
    };

    /**
     * Number of received chars not yet consumed; 0 when the port is not open.
     */
    public final int available() {
        if (!isOpen()) return 0;
        try {
            if (buffer == null) return 0;
            return buffer.length();
        } catch (Exception e) {
            setError(e.toString());
        }
        return 0;
    }

    public final String read(int maxLength) {
        synchronized (this) {
            if (!isOpen()) return "";
            // Busy-polls without sleeping. With timeout 500 and maxLength 10, if 4 chars arrive it
            // returns those 4 after about 500 ms, and if 10 arrive sooner it returns at once.
            final long deadline = System.currentTimeMillis() + timeout;
            while (state == 1) {
                try {
                    // Wait until enough data has arrived or the timeout has passed
                    if (buffer.length() < maxLength && System.currentTimeMillis() <= deadline) {
                        continue;
                    }
                    // Only reached once the deadline has passed or maxLength chars are buffered,
                    // so an empty buffer here means the wait timed out.
                    if (buffer.length() <= 0) return "";
                    char[] cc;
                    synchronized (buffer) {
                        // Takes at most maxLength chars from the front and leaves the rest for the
                        // next call.
                        int count = Math.min(buffer.length(), maxLength);
                        cc = new char[count];
                        buffer.getChars(0, cc.length, cc, 0);
                        buffer.delete(0, cc.length);
                    }
                    return new String(cc);
                } catch (Exception e) {
                }
            }
            return "";
        }
    }

    /**
     * Keeps the first error: a message is stored only while none is held, and null always clears.
     * After "A", setting "B" keeps "A"; null followed by "B" stores "B".
     */
    public final void setError(String newError) {
        if ((errorMessage == null) || (newError == null)) errorMessage = newError;
    }

    /**
     * Ignored unless a port is open; a failure records an error but leaves state unchanged.
     */
    public final void setDtr(boolean x) {
        if (usbManager == null) return;
        if (driverPort == null) return;
        if (!isOpen()) return;
        try {
            driverPort.a(x);
        } catch (Exception e) {
            setError(e.toString());
        }
    }

    public final boolean open(String deviceName, int baud, int data, int stop, int parity, int _timeout) {
        // Without permission nothing is touched except the error and state, so a previously open
        // port stays as it was.
        if (!hasPermission(deviceName)) {
            setError("No Permission");
            state = 2;
            return false;
        }
        buffer = new StringBuffer();
        eolPending = false;
        // Closes the port left by an earlier open; exceptions from that close are ignored.
        if (driverPort != null) {
            try {
                driverPort.k();
            } catch (Exception e) {
            }
        }
        driver = null;
        driverPort = null;
        closeDriver();
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                boolean found = device.getDeviceName().equals(deviceName);
                if (found) {
                    driver = com.a.a.a.a.k.c(device);
                    if (driver == null) {
                        setError("No UsbSerialDriver available");
                        state = 2;
                        return false;
                    }
                    driverPort = driver.c();
                    if (driverPort == null) {
                        setError("No UsbSerialDriver available");
                        state = 2;
                        return false;
                    }
                    // The port is handed the manager before the baud, data, stop and parity
                    // settings are applied, and timeout is stored only after both calls succeed.
                    driverPort.c(usbManager);
                    driverPort.a(baud, data, stop, parity);
                    timeout = _timeout;
                    state = 1;
                }
            }
        } catch (Exception e) {
            setError(e.toString());
            state = 2;
            if (driverPort != null) {
                try {
                    driverPort.k();
                } catch (Exception e1) {
                }
            }
            return false;
        }
        // With no matching device, driverPort is still null here, no read task is submitted and
        // state keeps its earlier value.
        if (driverPort != null) {
            readTask = new com.a.a.a.b.a_2(driverPort, readListener);
            executor.submit(readTask);
        }
        return true;
    }

    public final void setRts(boolean x) {
        if (usbManager == null) return;
        if (driverPort == null) return;
        if (!isOpen()) return;
        try {
            driverPort.b(x);
        } catch (Exception e) {
            setError(e.toString());
        }
    }

    public final String readLine() {
        synchronized (this) {
            if (!isOpen()) return "";
            // Each read(1) can itself wait up to timeout, so the overall wait can exceed this
            // deadline by up to one timeout.
            final long deadline = System.currentTimeMillis() + timeout;
            final StringBuffer result = new StringBuffer();
            char ch;
            do {
                String r = read(1);
                if (r.length() == 1) {
                    ch = r.charAt(0);
                    // A CR sets eolPending so that an LF right after it is dropped, even at the
                    // start of the next call; input "ab\r\ncd\n" yields "ab" and then "cd".
                    if (eolPending) {
                        if ((int) ch == 10) {
                            eolPending = false;
                            continue;
                        }
                    }
                    eolPending = false;
                    if (((int) ch == 10) || ((int) ch == 13)) {
                        if ((int) ch == 13) eolPending = true;
                        // An empty line and a timeout with nothing read both return an empty
                        // string.
                        if (result.length() > 0) return result.toString();
                        else return "";
                    }
                    result.append(ch);
                }
            } while (System.currentTimeMillis() <= deadline);
            // On timeout, text that arrived without a line ending is still returned.
            if (result.length() > 0) return result.toString();
            return "";
        }
    }

    public final synchronized String readLineText() {
        if (!isOpen()) return "";
        String rl = readLine();
        byte[] _data = null;
        if (rl.length() > 0) {
            // The chars come from single bytes (0 to 255); ISO-8859-1 turns them back into those
            // bytes before decoding as UTF-8.
            try {
                _data = rl.getBytes("ISO-8859-1");
                return new String(_data,"UTF-8");
            } catch (Exception e) {
                setError(e.toString());
            }
        }
        return "";
    }

    public final void close() {
        if (usbManager == null) return;
        if (driverPort == null) return;
        try {
            // If closing the port throws, the error is recorded and all other fields, including
            // state, stay as they were.
            driverPort.k();
        } catch (Exception e) {
            setError(e.toString());
            return;
        }
        // The executor is kept, so a later open on this instance can submit a new read task.
        closeDriver();
        state = 0;
        setError(null);
        driver = null;
        driverPort = null;
        buffer = null;
        writeBuffer = null;
    }

    public final boolean write(String str) {
        synchronized (this) {
            if (!isOpen()) return false;
            if (driverPort == null) {
                // A missing port while the state is open counts as an I/O failure.
                state = 3;
                return false;
            }
            // An empty string sends nothing and still returns true.
            if (str.length() > 0) {
                try {
                    writeLength = str.length();
                    if (writeBuffer == null) writeBuffer = new byte[writeLength];
                    if (writeBuffer.length < writeLength) writeBuffer = new byte[writeLength];
                    writeIndex = 0;
                    while (writeIndex < writeLength) {
                        // Only each char's low 8 bits are sent, so '€' (U+20AC) goes out as 0xAC;
                        // chars up to U+00FF round-trip with the listener's widening.
                        writeBuffer[writeIndex] = (byte) (str.charAt(writeIndex) & 0xFF);
                        writeIndex++;
                    }
                    driverPort.a(writeBuffer, writeLength, timeout);
                } catch (Exception e) {
                    state = 3;
                    setError(e.toString());
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Every modem-line getter follows this pattern: false unless a port is open, and an exception
     * records an error and returns false without changing state.
     */
    public final boolean isCd() {
        if (usbManager == null) return false;
        if (driverPort == null) return false;
        if (!isOpen()) return false;
        boolean b = false;
        try {
            b = driverPort.a_();
        } catch (Exception e) {
            setError(e.toString());
        }
        return b;
    }

    public final synchronized boolean writeLine(String str) {
        // The LF goes through write's low-byte conversion like the rest of the text.
        return write(str + "\n");
    }

    public final boolean isCts() {
        if (usbManager == null) return false;
        if (driverPort == null) return false;
        if (!isOpen()) return false;
        boolean b = false;
        try {
            b = driverPort.d();
        } catch (Exception e) {
            setError(e.toString());
        }
        return b;
    }

    public final boolean writeLineBytes(String str) {
        synchronized (this) {
            if (!isOpen()) return false;
            if (driverPort == null) {
                state = 3;
                return false;
            }
            // An empty string sends nothing, not even the newline.
            if (str.length() > 0) {
                try {
                    byte[] _data = null;
                    _data = str.getBytes("UTF-8");
                    // One extra byte for the trailing LF; "é" encodes as 0xC3 0xA9, giving
                    // writeLength 3 and bytes C3 A9 0A.
                    writeLength = _data.length + 1;
                    if (writeBuffer == null) writeBuffer = new byte[writeLength];
                    if (writeBuffer.length < writeLength) writeBuffer = new byte[writeLength];
                    writeIndex = 0;
                    while (writeIndex < _data.length) {
                        writeBuffer[writeIndex] = _data[writeIndex];
                        writeIndex++;
                    }
                    writeBuffer[writeIndex] = 10;
                    driverPort.a(writeBuffer, writeLength, timeout);
                } catch (Exception e) {
                    state = 3;
                    setError(e.toString());
                    return false;
                }
            }
            return true;
        }
    }

    public final boolean isDsr() {
        if (usbManager == null) return false;
        if (driverPort == null) return false;
        if (!isOpen()) return false;
        boolean b = false;
        try {
            b = driverPort.e();
        } catch (Exception e) {
            setError(e.toString());
        }
        return b;
    }

    public final boolean isDtr() {
        if (usbManager == null) return false;
        if (driverPort == null) return false;
        if (!isOpen()) return false;
        boolean b = false;
        try {
            b = driverPort.f();
        } catch (Exception e) {
            setError(e.toString());
        }
        return b;
    }

    public final boolean isRi() {
        if (usbManager == null) return false;
        if (driverPort == null) return false;
        if (!isOpen()) return false;
        boolean b = false;
        try {
            b = driverPort.g();
        } catch (Exception e) {
            setError(e.toString());
        }
        return b;
    }

    public final boolean isRts() {
        if (usbManager == null) return false;
        if (driverPort == null) return false;
        if (!isOpen()) return false;
        boolean b = false;
        try {
            b = driverPort.h();
        } catch (Exception e) {
            setError(e.toString());
        }
        return b;
    }
}
