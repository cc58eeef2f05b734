package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** HTTP, network info and TCP sockets against servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer http;
    private ServerSocket server;
    private volatile String seenCookie;

    @After
    public void stop() throws Exception {
        if (http != null) http.stop(0);
        if (server != null) server.close();
    }

    /** A port on loopback where nothing listens. */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static String errorDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** Answers with the method, path and request body. */
    private String startHttp() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/file")) seenCookie = ex.getRequestHeaders().getFirst("Cookie");
            String body;
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body).getBytes(StandardCharsets.UTF_8);
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : b.length);
            try (OutputStream o = ex.getResponseBody()) { if (!head) o.write(b); }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Test
    public void httpGetPostCookieDownloadAndPing() throws Exception {
        String u = startHttp();
        File got = new File(BasicRunner.dataDir(), "got.txt");
        BasicRunner r = BasicRunner.runLive("HTTPGET \"" + u + "/caf%C3%A9\", R$\n"
                + "PRINT R$\n"
                + "HTTPPOST \"" + u + "/form\", \"a=1&b=x y\", P$\n"
                + "PRINT P$\n"
                + "HTTPSETCOOKIE \"" + u + "/\", \"k=v\"\n"
                + "PRINT HTTPGETCOOKIE$(\"" + u + "/\")\n"
                + "HTTPDOWNLOAD \"" + u + "/file\", \"got.txt\"\n"
                + "PRINT NETPING(\"" + u + "/\") >= 0\n"
                + "PRINT \"[\"; HTTPGETERROR$(); \"]\"\n"
                + "PRINT \"<\"; NETGETIP$(); \">\"\n", 10000);
        assertEquals("GET /caf\u00e9 \nPOST /form a=1&b=x+y\nk=v\n1\n[]\n<" + WebUtils.getLocalIpAddress() + ">\n", r.screen());
        assertEquals("k=v", seenCookie);
        assertEquals("GET /file ", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
    }

    /** A refused connection and a malformed address both end the statement with an empty result and an error. */
    @Test
    public void httpRefusedAndBadAddressReportErrors() throws Exception {
        String u = "http://127.0.0.1:" + closedPort();
        BasicRunner r = BasicRunner.runLive("HTTPGET \"" + u + "/x\", R$\n"
                + "PRINT \"[\"; R$; \"]\"; INSTR(HTTPGETERROR$(), \"refused\", 1) > 0\n"
                + "PRINT NETPING(\"" + u + "/\"); LEN(HTTPGETERROR$()) > 0\n"
                + "HTTPPOST \"http://bad host/\", \"a=1\", P$\n"
                + "PRINT \"[\"; P$; \"]\"; LEN(HTTPGETERROR$()) > 0\n", 10000);
        assertFalse(Run.running);
        assertEquals("[]1\n-11\n[]1\n", r.screen());
    }

    /** A TCP client line, a raw write and a UTF string echoed by a ServerSocket. */
    @Test
    public void tcpClientEchoesThroughServerSocket() throws Exception {
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread echo = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                @SuppressWarnings("deprecation") String line = in.readLine();
                out.writeBytes(line.toUpperCase() + "\n");
                out.writeUTF(in.readUTF() + "!");
                out.flush();
                s.getInputStream().read();
            } catch (Exception e) {
                // the test's assertions report it
            }
        });
        echo.start();
        BasicRunner r = BasicRunner.runLive("TCPOPEN 1, \"127.0.0.1\", " + server.getLocalPort() + ", \"c\"\n"
                + "PRINT TCPGETSTATE(1); TCPGETADDR$(1)\n"
                + "TCPWRITELN 1, \"ping\"\n"
                + "DO\nLOOP UNTIL TCPGETSIZE(1) > 0\n"
                + "TCPREADLN 1, L$\n"
                + "PRINT L$\n"
                + "TCPWRITEUTF 1, \"été\"\n"
                + "DO\nLOOP UNTIL TCPGETSIZE(1) > 0\n"
                + "TCPREADUTF 1, U$\n"
                + "PRINT U$\n"
                + "TCPCLOSE 1\n"
                + "PRINT TCPGETSTATE(1)\n", 10000);
        assertEquals("1/127.0.0.1\nPING\nété!\n0\n", r.screen());
    }

    /** TCPOPEN in server mode accepts one client; TCPWRITE and TCPREAD carry raw text. */
    @Test
    public void tcpServerAcceptsClient() throws Exception {
        int port = closedPort();
        Thread client = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    s.getOutputStream().write("hello".getBytes(StandardCharsets.US_ASCII));
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    in.read();
                    return;
                } catch (Exception e) {
                    try { Thread.sleep(20); } catch (InterruptedException x) { return; }
                }
            }
        });
        client.start();
        BasicRunner r = BasicRunner.runLive("TCPOPEN 2, \"\", " + port + ", \"s\"\n"
                + "DO\nLOOP UNTIL TCPGETSIZE(2) >= 5\n"
                + "TCPREAD 2, D$, 3\n"
                + "PRINT TCPGETSTATE(2); D$\n"
                + "TCPWRITE 2, \"x\"\n"
                + "TCPCLOSE 2\n", 10000);
        client.join(5000);
        assertEquals("1hel\n", r.screen());
    }

    /** A refused connection sets state 2 and an error text; a bad connection number stops the program. */
    @Test
    public void tcpRefusedAndBadConnectionNumber() throws Exception {
        BasicRunner r = BasicRunner.runLive("TCPOPEN 3, \"127.0.0.1\", " + closedPort() + ", \"c\", 2000\n"
                + "PRINT TCPGETSTATE(3); INSTR(TCPGETERROR$(3), \"refused\", 1) > 0\n"
                + "TCPWRITELN 1001, \"x\"\n"
                + "PRINT \"not here\"\n", 10000);
        assertEquals("21\n", r.screen());
        assertTrue(errorDialog().startsWith("Invalid TCP connection number"));
    }
}
