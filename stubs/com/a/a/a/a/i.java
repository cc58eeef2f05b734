/*
 * Small replacement for the USB-serial driver library (packages com.a.a.a.a / com.a.a.a.b) that
 * UsbSerialPort was written against; that library is not served by any registry here. Written
 * from its callers (UsbSerialPort), with only the members they use.
 *
 * i: a USB serial driver, one attached device with its single serial port (CDC-ACM).
 */
package com.a.a.a.a;

import android.hardware.usb.UsbDevice;

public class i {

    static final String NAME = "CdcAcmSerialDriver";

    private final j port;

    i(UsbDevice device) {
        port = new j(device);
    }

    /** The driver's serial port. */
    public j c() {
        return port;
    }
}
