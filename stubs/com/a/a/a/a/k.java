/*
 * Small replacement for the USB-serial driver library (packages com.a.a.a.a / com.a.a.a.b) that
 * UsbSerialPort was written against; that library is not served by any registry here. Written
 * from its callers (UsbSerialPort), with only the members they use.
 *
 * k: the prober, which picks the driver for an attached device. Only CDC-ACM devices (a CDC data
 * interface with a bulk IN and a bulk OUT endpoint) are supported.
 */
package com.a.a.a.a;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public final class k {

    private k() {
    }

    /** The driver for the device, or null when no driver supports it. */
    public static i c(UsbDevice device) {
        if (device == null || !isCdcAcm(device)) return null;
        return new i(device);
    }

    /** The name of the driver for the device, or null when no driver supports it. */
    public static String d(UsbDevice device) {
        if (device == null || !isCdcAcm(device)) return null;
        return i.NAME;
    }

    private static boolean isCdcAcm(UsbDevice device) {
        for (int n = 0; n < device.getInterfaceCount(); n++) {
            UsbInterface intf = device.getInterface(n);
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA) continue;
            boolean in = false;
            boolean out = false;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = true;
                else out = true;
            }
            if (in && out) return true;
        }
        return false;
    }
}
