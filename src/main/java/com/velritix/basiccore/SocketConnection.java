/*
 * Wraps one TCP connection, either dialled out as a client or accepted as a server, and reports
 * failures through return values and lastError instead of exceptions. connect always closes any
 * earlier connection, then opens a socket and wraps its streams in DataInputStream and
 * DataOutputStream. Every read and send first calls isOpen, which only passes in STATE_OPEN and
 * demotes the state to STATE_LOST when the socket is missing. Sends mark the connection lost on
 * failure, while reads only record the error and return 0 or an empty string.
 */
package com.velritix.basiccore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class SocketConnection {
    int state                 = STATE_CLOSED;
    /**
     * Holds the first error message recorded since the last setError(null); later errors are
     * dropped until it is cleared.
     */
    String lastError          = null;
    ServerSocket serverSocket = null;
    Socket socket             = null;
    DataInputStream input     = null;
    DataOutputStream output   = null;
    /**
     * State codes: CONN while connect is trying, OPEN after success, ERROR after a failed connect,
     * LOST when a stream or socket is found missing or a write fails, CLOSED after close.
     */
    static final int STATE_OPEN   = 1;
    static final int STATE_CLOSED = 0;
    static final int STATE_LOST   = 3;
    static final int STATE_CONN   = 4;
    static final int STATE_ERROR  = 2;
    
    SocketConnection() {
        state = STATE_CLOSED;
        setError(null);
        serverSocket = null;
        socket       = null;
        input        = null;
        output       = null;
    }    
    /**
     * A non-null message is stored only when none is held, and null always clears it; e.g. "A"
     * then "B" leaves "A".
     */
    private void setError(String err) {
        if ((lastError == null) || (err == null)) {
            lastError = err;
        }
    }    
    /**
     * Returns the bytes readable without blocking, or 0 when closed or on failure; a failure here
     * leaves the state unchanged.
     */
    public final int available() {
        if (!this.isOpen()) return 0;
        if (input == null) {
            state = STATE_LOST;
            return 0;
        }        
        try {
            return input.available();
        } catch (Exception e) {
            setError(e.toString());
        }        
        return 0;
    }
    /**
     * Reads at most numChars bytes that are already buffered, stopping when none remain, the limit
     * is hit or the stream ends; each byte becomes one char with no charset decoding. E.g. 5 bytes
     * buffered and numChars 3 returns 3 chars and leaves 2 for the next call; numChars of 0 or
     * less returns "".
     */
    public final String readString(int numChars) {
        String tring = "";
        int ccnt;
        boolean loop;

        if (!this.isOpen()) return tring;        
        if (input == null) {
            state = STATE_LOST;
            return tring;
        }
        try {
            StringBuilder tmp = new StringBuilder();
            loop = false;

            while (!loop) {
                if ((input.available() > 0) && (tmp.length()<numChars)) {
                    
                    // read returns -1 once the peer has closed its side.
                    if ((ccnt = input.read()) < 0) {
                        loop = true;
                    } else {
                        tmp.append((char) ccnt);
                    }
                } else {
                    loop = true;
                }
            }
            if (tmp.length()>0) {
                tring = tmp.toString();
            }
            
        } catch (Exception e) {
            setError(e.toString());
        }        
        return tring;
    }    
    /**
     * writeBytes keeps only the low 8 bits of each char, so text goes out one byte per character.
     */
    public final boolean send(String data) {
        // ASCII character set
        if (!this.isOpen()) return false;
        if (output == null) {
            state = STATE_LOST;
            return false;
        }        
        try {
            output.writeBytes(data);
            output.flush();
            return true;
        } catch (Exception e) {
            state = STATE_LOST;
            setError(e.toString());
        }        
        return false;
    }    
    /**
     * func 'c' connects to addr:port with aTout as the connect timeout in ms; 's' listens on port
     * and waits up to aTout ms for one client. rTout becomes the read timeout on the resulting
     * socket, and any other func returns false with the state CLOSED.
     */
    public final boolean connect(String addr, int port, char func, int aTout, int rTout) {
        InetSocketAddress httpAddr;
        InetAddress ia;
        String error;
        
        // Releasing any earlier sockets first lets one object be reconnected repeatedly.
        close();        
        switch(func) {
            case 'c':   
                state = STATE_CONN;
                try {
                    ia        = InetAddress.getByName(addr);
                    httpAddr  = new InetSocketAddress(ia, port);
                    socket    = new Socket();
                    socket.connect(httpAddr, aTout);
                    // A blocking read now waits at most rTout ms, then throws
                    // SocketTimeoutException; 0 means wait forever.
                    socket.setSoTimeout(rTout);

                    input  = new DataInputStream(socket.getInputStream());
                    output = new DataOutputStream(socket.getOutputStream());
                    
                    state = STATE_OPEN;
                    return true;
                } catch (Exception e2) {
                    error = e2.toString();
                    setError(error);
                    state = STATE_ERROR;
                }
                return false;
        
            case 's':
                state = STATE_CONN;
                try {
                    // The listening socket stays open after accept until close, but only this one
                    // accepted client is served.
                    serverSocket = new ServerSocket(port);
                    serverSocket.setSoTimeout(aTout);
                    socket = serverSocket.accept();
                    socket.setSoTimeout(rTout);

                    input  = new DataInputStream(socket.getInputStream());
                    output = new DataOutputStream(socket.getOutputStream());
                    
                    state = STATE_OPEN;
                    return true;
                } catch (Exception e2) {
                    error = e2.toString();
                    setError(error);
                    state = STATE_ERROR;
                }                
                return false;
                
            default:
                return false;
        }               
    }    
    /**
     * Closes both sockets, recording but not stopping on failures, so the object always ends
     * CLOSED with all references cleared.
     */
    public final void close() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch(Exception e1) {
                setError(e1.toString());
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch(Exception e1) {
                setError(e1.toString());
            }
        }        
        serverSocket = null;    
        socket       = null;
        input        = null;
        output       = null;
        state        = STATE_CLOSED;
    }    
    public final boolean sendLine(String line) {
        // ASCII character set
        if (!this.isOpen()) return false;
        
        if (output == null) {
            state = STATE_LOST;
            return false;
        }        
        try {
            output.writeBytes(line+"\n");
            output.flush();
            return true;
        } catch (Exception e) {
            state = STATE_LOST;
            setError(e.toString());
        }        
        return false;
    }
    /**
     * Starts only when at least one byte is buffered; DataInputStream.readLine then reads through
     * a \n, \r or \r\n and may block for the rest of the line up to the read timeout. End of
     * stream (null) and any exception both yield "".
     */
    public final String readLine() {
        String line = "";
        if (!this.isOpen()) return line;
        
        if (input == null) {
            state = STATE_LOST;
            return line;
        }        
        try {
            if (input.available() > 0) {
                line = input.readLine();
            }
        } catch (Exception e) {
            setError(e.toString());
        }        
        if (line == null) return "";
        return line;
    }    
    /**
     * writeUTF sends a 2-byte length followed by modified UTF-8, so the peer must read it with
     * readUTF; strings longer than 65535 encoded bytes fail and mark the connection lost.
     */
    public final boolean sendUTF(String data) {
        // UNICODE character set
        if (!this.isOpen()) return false;
        if (output == null) {
            state = STATE_LOST;
            return false;
        } 
        try {
            output.writeUTF(data);
            output.flush();
            return true;
        } catch (Exception e) {
            state = STATE_LOST;
            setError(e.toString());
        }
        return false;
    }    
    /**
     * Expects the length-prefixed framing written by sendUTF; a frame still arriving is waited for
     * up to the read timeout.
     */
    public final String readUTF() {
        String line = new String("");

        if (!this.isOpen()) return line;        
        if (input == null) {
            state = STATE_LOST;
            return line;
        }        
        try {
            if (input.available() > 0) {
                line = input.readUTF();
            }
        } catch (Exception e) {
            setError(e.toString());
        }        
        if (line == null) return "";
        return line;
    }

    /**
     * Socket.isConnected stays true once a connection has been made, so a peer that hung up is
     * noticed through failed writes or end-of-stream reads, not here.
     */
    public final boolean isOpen() {
        if (state != STATE_OPEN) return false;
        
        if (socket == null) {
            state = STATE_LOST;
            return false;
        }     
        if (!socket.isConnected()) {
            state = STATE_LOST;
            return false;
        }               
        return true;
    }
}
