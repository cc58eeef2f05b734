package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothUsbTest.LoopbackUsbConnection.class)
public class BluetoothUsbTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String USB_DEVICE = "/dev/bus/usb/001/002";

    /** A loop-back serial adapter: what goes out on the bulk OUT endpoint comes back on bulk IN. */
    @Implements(UsbDeviceConnection.class)
    public static class LoopbackUsbConnection extends ShadowUsbDeviceConnection {
        private final BlockingQueue<byte[]> looped = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                looped.add(Arrays.copyOfRange(buffer, offset, offset + length));
                return length;
            }
            try {
                byte[] b = looped.poll(timeout, TimeUnit.MILLISECONDS);
                if (b == null) return -1;
                System.arraycopy(b, 0, buffer, offset, b.length);
                return b.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** A paired device whose other end answers each line it gets with "got " and the line. */
    @Before
    public void pairedEchoDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Echo");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        Thread peer = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getOutputStreamSink(), StandardCharsets.UTF_8));
                OutputStream out = socket.getInputStreamFeeder();
                for (String line; (line = in.readLine()) != null; ) {
                    out.write(("got " + line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (Exception e) {
                // the program closed the channel
            }
        });
        peer.setDaemon(true);
        peer.start();
    }

    /** A CDC-ACM device (a communication interface and a data interface with bulk IN and OUT), permitted. */
    @Before
    public void attachedSerialAdapter() {
        UsbInterface control = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 50);
        config.setInterfaces(new Parcelable[] {control, data});
        UsbDevice device = new UsbDevice.Builder(USB_DEVICE, 0x2341, 0x0043, UsbConstants.USB_CLASS_COMM, 0, 0,
                "Maker", "Serial", "1.0", new UsbConfiguration[] {config}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void bluetoothLineExchange() throws Exception {
        BasicRunner r = BasicRunner.runLive(
                "P$() = BTGETPAIRED$()\n"
                + "PRINT P$(0)\n"
                + "BTCONNECT 1, \"" + ADDRESS + "\"\n"
                + "DO WHILE BTGETSTATE(1) <> 4\n"
                + "LOOP\n"
                + "PRINT BTGETNAME$(1), BTGETADDRESS$(1)\n"
                + "BTWRITELN 1, \"hello\"\n"
                + "BTREADLN 1, L$\n"
                + "PRINT L$\n"
                + "BTCLOSE 1\n"
                + "PRINT BTGETSTATE(1)\n", 20000);
        assertEquals("Echo," + ADDRESS + "\nEcho  " + ADDRESS + "\ngot hello\n1\n", r.screen());
    }

    @Test
    public void usbLoopback() throws Exception {
        BasicRunner r = BasicRunner.runLive(
                "D$ = USBGETFIRSTDEVICE$()\n"
                + "PRINT D$, USBGETDRIVERNAME$(D$)\n"
                + "USBOPEN 1, D$, 9600, 8, 1, 0\n"
                + "USBWRITELN 1, \"ping\"\n"
                + "USBREADLN 1, L$\n"
                + "PRINT L$\n"
                + "USBCLOSE 1\n"
                + "PRINT USBGETSTATE(1)\n", 20000);
        assertEquals(USB_DEVICE + "  CdcAcmSerialDriver\nping\n0\n", r.screen());
    }

    /** USBOPEN without permission waits for the answer: a grant opens the port; a refusal or no such device goes on with the error. */
    @Test
    public void usbOpenWaitsForThePermissionAnswer() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = usb.getDeviceList().get(USB_DEVICE);
        String[] expected = {"2  [No Permission]\n", "1 ping []\n"};
        for (int granted = 1; granted >= 0; granted--) {
            shadowOf(usb).revokePermission(device, RuntimeEnvironment.getApplication().getPackageName());
            BasicRunner r = BasicRunner.startText("USBOPEN 1, \"" + USB_DEVICE + "\", 9600, 8, 1, 0\n"
                    + "IF USBGETSTATE(1) = 1 THEN USBWRITELN 1, \"ping\"\n"
                    + "USBREADLN 1, L$\n"
                    + "PRINT USBGETSTATE(1); \" \"; L$; \" [\"; USBGETERROR$(1); \"]\"\n");
            assertEquals("", r.screen());
            shadowOf(usb).addOrUpdateUsbDevice(device, granted == 1);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velritix.basiccore.USB_SERIAL_PERMISSION"));
            r.runLive(20000);
            assertEquals(expected[granted], r.screen());
        }
        assertEquals("2 [No Permission]\n", BasicRunner.runLive("USBOPEN 1, \"/dev/none\", 9600, 8, 1, 0\n"
                + "PRINT USBGETSTATE(1); \" [\"; USBGETERROR$(1); \"]\"\n", 20000).screen());
    }

    /** The UTF lines go out as UTF-8 and come back decoded from the received bytes. */
    @Test
    public void utf8LinesKeepTheirText() throws Exception {
        BasicRunner r = BasicRunner.runLive(
                "BTCONNECT 1, \"" + ADDRESS + "\"\n"
                + "DO WHILE BTGETSTATE(1) <> 4\n"
                + "LOOP\n"
                + "BTWRITEUTF 1, \"h\u00e9 \u20ac\"\n"
                + "BTREADUTF 1, B$\n"
                + "BTCLOSE 1\n"
                + "USBOPEN 1, USBGETFIRSTDEVICE$(), 9600, 8, 1, 0\n"
                + "USBWRITEUTF 1, \"\u00fc \u20ac\"\n"
                + "USBREADUTF 1, U$\n"
                + "USBCLOSE 1\n"
                + "PRINT B$\n"
                + "PRINT U$\n", 20000);
        assertEquals("got h\u00e9 \u20ac\n\u00fc \u20ac\n", r.screen());
    }

    @Test
    public void badAndClosedChannels() throws Exception {
        assertTrue(BasicRunner.runText("BTWRITELN 11, \"x\"\n").dialog().contains("\nInvalid Bluetooth channel\n"));
        assertTrue(BasicRunner.runText("BTCONNECT 1, \"" + ADDRESS + "\"\nBTCLOSE 1\nBTREADLN 1, L$\n").dialog()
                .contains("\nBluetooth channel not open\n"));
        assertTrue(BasicRunner.runText("USBWRITELN 0, \"x\"\n").dialog().contains("\nInvalid USB connection number\n"));
        // A USB port that is not open reads as an empty line.
        assertEquals("[]\n", BasicRunner.runLive("USBREADLN 2, L$\nPRINT \"[\" + L$ + \"]\"\n", 20000).screen());
    }
}
