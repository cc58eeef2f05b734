/*
 * Manages one RFCOMM Bluetooth link that either dials out through connect() or waits for an
 * incoming peer through startListening(). connect() starts a ConnectThread and startListening()
 * starts an AcceptThread. Whichever gets a socket calls connected(), which cancels both, opens the
 * socket streams and starts a ConnectedThread that copies incoming bytes, one char per byte, into
 * a buffer drained by readAvailable, readChars and readLine. The public instance methods lock the
 * instance and report progress through the STATE_ codes. Errors are held one at a time by setError
 * until takeError clears them, and a failed outgoing connect falls back to listening.
 */
package com.velritix.basiccore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class BluetoothConnection {

    /**
     * Values returned by getState; STATE_UNDEFINED means there was no default adapter, and
     * STATE_DISABLED means the adapter was off when the object was built.
     */
    public final static int STATE_UNDEFINED = 0;
    public final static int STATE_DISCONNECTED = 1;
    public final static int STATE_LISTENING = 2;
    public final static int STATE_CONNECTING = 3;
    public final static int STATE_CONNECTED = 4;
    public final static int STATE_ERROR = 5;
    public final static int STATE_DISABLED = 6;

    /**
     * Service record name passed to listenUsingRfcommWithServiceRecord when the AcceptThread opens
     * its server socket.
     */
    private final static String NAME = "ExampleAppBluetooth";
    final BluetoothAdapter adapter;

    private AcceptThread acceptThread;
    ConnectThread connectThread;
    ConnectedThread connectedThread;
    /**
     * Set when readLine ends a line on '\r', so that a '\n' arriving next is dropped instead of
     * producing an empty line; startListening and connect reset it.
     */
    private boolean lastWasCr;
    /**
     * Read timeout in milliseconds for readChars and readLine; at the default of 0 they give up
     * after about one pass and return whatever is buffered.
     */
    private int timeoutMs;
    /**
     * Holds the first recorded error until takeError or setError(null) clears it.
     */
    private String errorMessage;
    int state;
    private OutputStream outputStream;
    /**
     * Scratch buffer shared by writeBytes and writeUtf8Line, grown only when a message is longer
     * than it, and dropped by disconnect.
     */
    private byte[] writeBuffer;
    private int writeIndex, writeLength;

    /**
     * These fields have package access because the inner thread classes read and replace them
     * directly.
     */
    UUID uuid;
    BluetoothDevice remoteDevice;
    BluetoothSocket socket;
    InputStream inputStream;

    /**
     * Returns false with no adapter, true when the adapter is already in the requested state, and
     * otherwise the result of the adapter's enable or disable request.
     */
    public static boolean setBluetoothEnabled(boolean state) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }

        if (state) {
            if (!adapter.isEnabled()) {
                return adapter.enable();
            }
        } else {
            if (adapter.isEnabled()) {
                return adapter.disable();
            }
        }

        return true;
    }

    public BluetoothConnection() {
        uuid = null;
        remoteDevice = null;
        socket = null;
        inputStream = null;
        outputStream = null;
        errorMessage = null;
        writeBuffer = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With no default adapter the state starts as STATE_UNDEFINED; later calls that use
        // adapter, such as connect, then run into a null reference.
        state = (adapter == null) ? STATE_UNDEFINED : (adapter.isEnabled() ? STATE_DISCONNECTED : STATE_DISABLED);
        errorMessage = null;
        // Default service UUID; setUuid replaces it, and the new value only applies to sockets or
        // server sockets created after the call.
        uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    public final synchronized int getState() {
        return state;
    }

    public final synchronized void setTimeout(int ms) {
        timeoutMs = ms;
    }

    public final synchronized String getRemoteName() {
        return (remoteDevice == null) ? "" : remoteDevice.getName();
    }

    public final synchronized String getRemoteAddress() {
        return (remoteDevice == null) ? "" : remoteDevice.getAddress();
    }

    public final synchronized void setUuid(String s) {
        uuid = UUID.fromString(s);
    }

    /**
     * Returns "" when no error is pending; otherwise returns the stored message and clears it, so
     * a later error can be recorded.
     */
    public final synchronized String takeError() {
        if (errorMessage == null) {
            return "";
        }
        String s = errorMessage;
        errorMessage = null;
        return s;
    }

    final synchronized void setState(int s) {
        state = s;
    }

    /**
     * Only the first error is kept: setError("a") then setError("b") leaves "a" for takeError,
     * while passing null clears it.
     */
    final synchronized void setError(String s) {
        if (errorMessage == null || s == null) {
            errorMessage = s;
        }
    }

    /**
     * Outgoing connection attempt; it runs its blocking connect() off the caller's thread and
     * hands a connected socket to connected().
     */
    final class ConnectThread extends Thread {

        /**
         * Runs on the thread that calls connect(), while that thread holds the instance lock, and
         * writes the outer remoteDevice and socket; if socket creation throws, socket stays null
         * and run() returns at once.
         */
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            remoteDevice = device;
            socket = null;

            try {
                tmp = device.createRfcommSocketToServiceRecord(uuid);
            } catch (Exception e) {
                setError(e.toString());
            }

            socket = tmp;
        }

        @Override
        public final void run() {
            setName("ConnectThread");
            if (adapter == null) {
                return;
            }

            adapter.cancelDiscovery();
            if (socket == null) {
                return;
            }

            try {
                // Blocks until the link is up or the attempt fails.
                socket.connect();
            } catch (Exception e) {
                // On failure the socket is closed and startListening() is called; that calls
                // disconnect() first, which cancels this thread and moves the state through
                // DISCONNECTED to LISTENING.
                setState(STATE_LISTENING);
                setError(e.toString());

                try {
                    if (socket != null) {
                        BluetoothSocket tmp = socket;
                        tmp.close();
                    }
                } catch (Exception e1) {
                    setError(e1.toString());
                }

                startListening();
                return;
            }

            // connectThread is cleared under the lock before calling connected(), because
            // connected() cancels any non-null connectThread, and that cancel would close the
            // socket that has just connected.
            synchronized (BluetoothConnection.this) {
                connectThread = null;
            }

            connected(socket, remoteDevice);
        }

        /**
         * Closing the socket makes a blocked connect() throw, which sends run() into its failure
         * branch.
         */
        public final void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                setError(e.toString());
            }
        }
    }

    /**
     * Waits for incoming connections, creating the server socket lazily inside the loop and
     * retrying every 500 ms while creation fails.
     */
    final class AcceptThread extends Thread {
        private boolean cancelled = false;
        private BluetoothServerSocket serverSocket = null;

        public AcceptThread() {
            cancelled = false;
        }

        /**
         * The flag ends the loop, and closing the server socket makes a blocked accept() throw, so
         * run() leaves through the break.
         */
        public final void cancel() {
            cancelled = true;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    setError(e.toString());
                }
            }

            serverSocket = null;
        }

        @Override
        public final void run() {
            setName("AcceptThread");

            while (state != STATE_CONNECTED && !cancelled) {
                BluetoothServerSocket server = serverSocket;
                if (server == null) {
                    try {
                        // On failure serverSocket stays null, so after the pause the continue
                        // brings the loop back here to try again.
                        serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, uuid);
                    } catch (IOException e) {
                        setError(e.toString());
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                        }
                    }
                    continue;
                }

                BluetoothSocket socket;

                try {
                    // An IOException here, including the one caused by cancel() closing the server
                    // socket, ends the thread.
                    socket = server.accept();
                } catch (IOException e) {
                    setError(e.toString());
                    break;
                }

                if (socket != null) {
                    // The choice is made under the instance lock so that it matches the current
                    // state: LISTENING or CONNECTING adopt the socket, DISCONNECTED or CONNECTED
                    // close it, and the other state codes match no case.
                    synchronized (BluetoothConnection.this) {
                        switch (state) {
                            case STATE_LISTENING:
                            case STATE_CONNECTING:
                                // connected() cancels this AcceptThread, which sets cancelled and
                                // sets the state to CONNECTED, so the loop ends after this pass.
                                connected(socket, socket.getRemoteDevice());
                                break;
                            case STATE_DISCONNECTED:
                            case STATE_CONNECTED:
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    setError(e.toString());
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reader for an established link; it fills inputBuffer under its own lock, so the fill can
     * continue while another thread holds the connection lock.
     */
    final class ConnectedThread extends Thread {
        /**
         * Stop flag: run() loops while it is false, and disconnect() sets it to true.
         */
        boolean running;
        private byte[] readBuffer;
        /**
         * Holds one char in the range 0–255 per received byte, capped at 16384 chars by run().
         */
        private StringBuffer inputBuffer;

        public ConnectedThread() {
            running = false;
            readBuffer = new byte[16384];
            inputBuffer = new StringBuffer();
        }

        /**
         * Reports the number of buffered chars, and 0 once run() has finished and released the
         * buffer.
         */
        public final int available() {
            try {
                if (inputBuffer == null) {
                    return 0;
                } else {
                    return inputBuffer.length();
                }
            } catch (Exception e) {
                setError(e.toString());
            }

            return 0;
        }

        /**
         * Removes and returns up to n chars from the front of the buffer: with "abcdef" buffered,
         * readChars(4) returns "abcd" and leaves "ef".
         */
        public final String readChars(int n) {
            if (inputBuffer.length() <= 0) {
                return "";
            } else {
                int len;
                char chars[];
                synchronized (this) {
                    len = Math.min(inputBuffer.length(), n);
                    chars = new char[len];
                    inputBuffer.getChars(0, len, chars, 0);
                    inputBuffer.delete(0, len);
                }
                return new String(chars);
            }
        }

        /**
         * Swaps in a new StringBuffer under the lock, so chars appended later go to the new buffer
         * and none are lost between the copy and the reset.
         */
        public final String readAll() {
            String s = "";
            if (inputBuffer.length() <= 0) {
                return s;
            }

            synchronized (this) {
                s = inputBuffer.toString();
                inputBuffer = new StringBuffer();
            }
            return s;
        }

        @Override
        public final void run() {
            Log.i("BluetoothService", "BEGIN mConnectedThread");

            // The loop ends when disconnect() sets running or nulls the outer inputStream; closing
            // that stream also unblocks a pending read.
            while (inputStream != null && !running) {
                try {
                    // Once 16384 chars are waiting, nothing more is read and the overflow error is
                    // recorded on each pass until a reader drains the buffer.
                    if (inputBuffer.length() < 16384) {
                        int numRead = inputStream.read(readBuffer, 0, 16384);
                        if (numRead > 0) {
                            synchronized (this) {

                                for (int i = 0; i < numRead; ++i) {
                                    // Masking with 255 maps each signed byte to a char from 0 to
                                    // 255; for example byte 0xC3 (-61) becomes char 195, which is
                                    // what lets readLineUtf8 recover the original bytes.
                                    inputBuffer.append((char) (readBuffer[i] & 255));
                                }
                            }
                        }
                    } else {
                        setError("Read Buffer Overflow");
                    }
                } catch (IOException e) {
                    // A read failure moves the state to STATE_LISTENING, so isConnected() returns
                    // false and the read and write methods return early.
                    setState(STATE_LISTENING);

                } catch (Exception e1) {
                }
            }
            // With the buffers released, available() reports 0 from now on.
            readBuffer = null;
            inputBuffer = null;
        }
    }

    /**
     * disconnect() has just cleared acceptThread, so each call tears down the current link and
     * starts a new AcceptThread.
     */
    public final synchronized void startListening() {
        disconnect();
        lastWasCr = false;
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(STATE_LISTENING);
    }

    /**
     * Returns false when getRemoteDevice throws, for example on a malformed address or a null
     * adapter; by then disconnect() has already dropped any existing link.
     */
    public final synchronized boolean connect(String address) {
        disconnect();

        BluetoothDevice device;
        try {
            device = adapter.getRemoteDevice(address);
        } catch (Exception e) {
            return false;
        }

        lastWasCr = false;
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
        return true;
    }

    /**
     * Called by ConnectThread or AcceptThread with the new socket. It stops both connection
     * threads first, so that neither can hand over a second socket.
     */
    public final synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        remoteDevice = device;
        this.socket = socket;
        // The streams are cleared before they are fetched, so a failure leaves no stream from an
        // earlier link in place.
        inputStream = null;
        outputStream = null;

        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            setError(e.toString());
            this.socket = null;
            inputStream = null;
            outputStream = null;
            // A socket without streams leaves the object in STATE_ERROR rather than CONNECTED.
            setState(STATE_ERROR);
            return;
        }

        connectedThread = new ConnectedThread();
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Steps run in a set order: stop the connection threads, stop the reader, then close the
     * streams and the socket; closing inputStream is what unblocks the reader's pending read.
     */
    public final synchronized void disconnect() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            // ConnectedThread has no cancel(); it stops through this flag together with the stream
            // closes below.
            connectedThread.running = true;
            connectedThread = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                setError(e.toString());
            }

            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                setError(e.toString());
            }
            outputStream = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                setError(e.toString());
            }
            socket = null;
        }

        remoteDevice = null;
        writeBuffer = null;
        setState(STATE_DISCONNECTED);
    }

    public final synchronized boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * Returns all buffered text at once, or "" when nothing is buffered, when the link is not
     * connected, or when the reader throws.
     */
    public final synchronized String readAvailable() {
        if (!isConnected()) {
            return "";
        } else {
            try {
                if (connectedThread.available() > 0) {
                    return connectedThread.readAll();
                }
            } catch (Exception e) {
            }

            return "";
        }
    }

    /**
     * Waits until n chars are buffered or timeoutMs passes, then returns up to n; with a 1000 ms
     * timeout, n=5 and only 3 chars arriving, it returns those 3 after about a second.
     */
    public final String readChars(int n) {
        synchronized (this) {
            if (!isConnected()) {
                return "";
            } else {
                long t1 = System.currentTimeMillis() + (long) timeoutMs;

                while (state == STATE_CONNECTED) {
                    try {
                        if (connectedThread.available() >= n || System.currentTimeMillis() > t1) {
                            return connectedThread.readChars(n);
                        }
                    } catch (Exception e) {
                    }
                }

                return "";
            }
        }
    }

    /**
     * Sends each char's low 8 bits as one byte: 'é' (233) goes as 0xE9 and '€' (0x20AC) as 0xAC.
     * Empty text returns true without writing, and null text throws before the try.
     */
    public final boolean writeBytes(String text) {
        synchronized (this) {
            if (!isConnected()) {
                return false;
            } else if (outputStream == null) {
                return false;
            } else {
                if (text.length() > 0) {
                    try {
                        writeLength = text.length();
                        // The shared buffer is reused and only reallocated when it is shorter than
                        // this message.
                        if (writeBuffer == null) {
                            writeBuffer = new byte[writeLength];
                        }

                        if (writeBuffer.length < writeLength) {
                            writeBuffer = new byte[writeLength];
                        }

                        writeIndex = 0;
                        while (writeIndex < writeLength) {
                            writeBuffer[writeIndex] = (byte) (text.charAt(writeIndex) & 255);
                            ++writeIndex;
                        }

                        outputStream.write(writeBuffer, 0, writeLength);
                        return true;
                    } catch (IOException e) {
                        setError(e.toString());
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    public final boolean writeUtf8Line(String text) {
        synchronized (this) {
            if (!isConnected()) {
                return false;
            } else if (outputStream == null) {
                return false;
            } else {
                if (text.length() > 0) {
                    try {
                        // The text is encoded to UTF-8 and a '\n' byte is added after it: "é" is
                        // sent as C3 A9 0A, with writeLength 3.
                        byte[] byteArray = text.getBytes("UTF-8");
                        writeLength = byteArray.length + 1;
                        if (writeBuffer == null) {
                            writeBuffer = new byte[writeLength];
                        }

                        if (writeBuffer.length < writeLength) {
                            writeBuffer = new byte[writeLength];
                        }

                        writeIndex = 0;
                        while (writeIndex < byteArray.length) {
                            writeBuffer[writeIndex] = byteArray[writeIndex];
                            ++writeIndex;
                        }

                        writeBuffer[writeIndex] = '\n';
                        outputStream.write(writeBuffer, 0, writeLength);
                        return true;
                    } catch (IOException e) {
                        setError(e.toString());
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
                // Empty text writes nothing, not even the newline.
                return true;
            }
        }
    }

    /**
     * Goes through writeBytes, so the line uses the one-byte-per-char encoding and not UTF-8.
     */
    public final synchronized boolean writeLine(String line) {
        return writeBytes(line + "\n");
    }

    /**
     * Builds a line one char at a time and stops at '\n' or '\r', using lastWasCr so that "\r\n"
     * ends only one line: with "ab\r\ncd\n" arriving, the first call returns "ab" and the second
     * skips the '\n' and returns "cd".
     */
    public final String readLine() {
        synchronized (this) {
            if (!isConnected()) {
                return "";
            } else {
                long t1 = System.currentTimeMillis() + (long) timeoutMs;
                StringBuffer s = new StringBuffer();

                do {
                    // Each readChars(1) call can itself wait up to timeoutMs, so one call that
                    // starts near the deadline can run past t1.
                    String singleRead = readChars(1);
                    if (singleRead.length() == 1) {
                        char ch = singleRead.charAt(0);
                        if (lastWasCr && ch == '\n') {
                            lastWasCr = false;
                        } else if (ch == '\n' || ch == '\r') {
                            if (ch == '\r') {
                                lastWasCr = true;
                            }

                            if (s.length() > 0) {
                                return s.toString();
                            }
                            // A blank line returns "", the same value as a timeout with nothing
                            // read.
                            return "";
                        } else {
                            s.append(ch);
                            lastWasCr = false;
                        }
                    }
                } while (System.currentTimeMillis() <= t1);

                // On timeout, any partial text read so far is returned without a terminator.
                if (s.length() > 0) {
                    return s.toString();
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * Returns "" when not connected, when the line is empty, or when decoding fails, in which case
     * the error is recorded; chars 195 and 169 read as a line come back as "é".
     */
    public final synchronized String readLineUtf8() {
        if (!isConnected()) {
            return "";
        } else {
            String s = readLine();
            if (s.length() <= 0) {
                return "";
            } else {
                // The line holds one char per received byte; ISO-8859-1 turns them back into
                // those bytes before decoding as UTF-8.
                try {
                    byte[] rawString = s.getBytes("ISO-8859-1");
                    return new String(rawString, "UTF-8");
                } catch (Exception e) {
                    setError(e.toString());
                    return "";
                }
            }
        }
    }
}
