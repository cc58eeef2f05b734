/*
 * Small replacement for the USB-serial driver library (packages com.a.a.a.a / com.a.a.a.b) that
 * UsbSerialPort was written against; that library is not served by any registry here. Written
 * from its callers (UsbSerialPort), with only the members they use.
 *
 * j: a serial port, here a CDC-ACM port driven through Android's USB host API: the data
 * interface's bulk endpoints carry the bytes, class requests on the control interface set the line
 * coding and the DTR/RTS lines. The modem status inputs (CD, CTS, DSR, RI) are not reported by this
 * port and read as false.
 */
package com.a.a.a.a;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class j {

    private static final int REQUEST_TYPE = 0x21; // class request to an interface, host to device
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_TIMEOUT = 5000;

    private final UsbDevice device;
    private volatile UsbDeviceConnection connection = null;
    private UsbInterface controlInterface = null;
    private UsbInterface dataInterface = null;
    private UsbEndpoint readEndpoint = null;
    private UsbEndpoint writeEndpoint = null;
    private boolean dtr = false;
    private boolean rts = false;

    j(UsbDevice device) {
        this.device = device;
    }

    /** Opens the port: opens the device and claims its CDC interfaces. */
    public void c(UsbManager manager) throws IOException {
        if (connection != null) throw new IOException("Already open");
        UsbDeviceConnection c = manager.openDevice(device);
        if (c == null) throw new IOException("Could not open device");
        try {
            controlInterface = null;
            dataInterface = null;
            for (int n = 0; n < device.getInterfaceCount(); n++) {
                UsbInterface intf = device.getInterface(n);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = intf;
                } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
                    dataInterface = intf;
                }
            }
            if (dataInterface == null) throw new IOException("No CDC data interface");
            // Some single-interface devices take the class requests on the data interface.
            if (controlInterface == null) controlInterface = dataInterface;
            if (!c.claimInterface(controlInterface, true)) throw new IOException("Could not claim control interface");
            if (dataInterface != controlInterface && !c.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            readEndpoint = null;
            writeEndpoint = null;
            for (int e = 0; e < dataInterface.getEndpointCount(); e++) {
                UsbEndpoint ep = dataInterface.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    if (readEndpoint == null) readEndpoint = ep;
                } else if (writeEndpoint == null) {
                    writeEndpoint = ep;
                }
            }
            if (readEndpoint == null || writeEndpoint == null) throw new IOException("No bulk endpoints");
        } catch (IOException e) {
            c.close();
            throw e;
        }
        connection = c;
    }

    /**
     * Sets baud rate, data bits (5 to 8), stop bits (1, 2, or 3 for 1.5) and parity (0 none,
     * 1 odd, 2 even, 3 mark, 4 space).
     */
    public void a(int baud, int dataBits, int stopBits, int parity) throws IOException {
        if (baud <= 0) throw new IllegalArgumentException("Invalid baud rate: " + baud);
        if (dataBits < 5 || dataBits > 8) throw new IllegalArgumentException("Invalid data bits: " + dataBits);
        byte charFormat;
        switch (stopBits) {
            case 1: charFormat = 0; break;
            case 3: charFormat = 1; break;
            case 2: charFormat = 2; break;
            default: throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
        }
        if (parity < 0 || parity > 4) throw new IllegalArgumentException("Invalid parity: " + parity);
        byte[] lineCoding = {
                (byte) (baud & 0xff),
                (byte) ((baud >> 8) & 0xff),
                (byte) ((baud >> 16) & 0xff),
                (byte) ((baud >> 24) & 0xff),
                charFormat,
                (byte) parity,
                (byte) dataBits};
        control(SET_LINE_CODING, 0, lineCoding);
    }

    /** Sets the DTR line. */
    public void a(boolean value) throws IOException {
        dtr = value;
        setControlLines();
    }

    /** Sets the RTS line. */
    public void b(boolean value) throws IOException {
        rts = value;
        setControlLines();
    }

    /** Writes length bytes of src, waiting at most timeout ms for each transfer (0: no limit). */
    public void a(byte[] src, int length, int timeout) throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new IOException("Connection closed");
        int offset = 0;
        while (offset < length) {
            int n = c.bulkTransfer(writeEndpoint, src, offset, length - offset, timeout);
            if (n <= 0) throw new IOException("Error writing " + (length - offset) + " bytes at offset " + offset);
            offset += n;
        }
    }

    /**
     * Reads what has arrived into dest, waiting at most timeout ms. Returns the number of bytes
     * read, 0 when none arrived.
     */
    public int read(byte[] dest, int timeout) throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new IOException("Connection closed");
        int n = c.bulkTransfer(readEndpoint, dest, dest.length, timeout);
        return Math.max(n, 0);
    }

    /** CD (carrier detect); not reported by this port. */
    public boolean a_() throws IOException {
        checkOpen();
        return false;
    }

    /** CTS (clear to send); not reported by this port. */
    public boolean d() throws IOException {
        checkOpen();
        return false;
    }

    /** DSR (data set ready); not reported by this port. */
    public boolean e() throws IOException {
        checkOpen();
        return false;
    }

    /** DTR (data terminal ready), as last set. */
    public boolean f() throws IOException {
        checkOpen();
        return dtr;
    }

    /** RI (ring indicator); not reported by this port. */
    public boolean g() throws IOException {
        checkOpen();
        return false;
    }

    /** RTS (request to send), as last set. */
    public boolean h() throws IOException {
        checkOpen();
        return rts;
    }

    /** Closes the port; closing a port that is not open does nothing. */
    public void k() throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) return;
        connection = null;
        dtr = false;
        rts = false;
        c.releaseInterface(controlInterface);
        if (dataInterface != controlInterface) c.releaseInterface(dataInterface);
        c.close();
    }

    private void checkOpen() throws IOException {
        if (connection == null) throw new IOException("Connection closed");
    }

    private void setControlLines() throws IOException {
        control(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
    }

    private void control(int request, int value, byte[] data) throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new IOException("Connection closed");
        int n = c.controlTransfer(REQUEST_TYPE, request, value, controlInterface.getId(), data,
                data == null ? 0 : data.length, CONTROL_TIMEOUT);
        if (n < 0) throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed: " + n);
    }
}
