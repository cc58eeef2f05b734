package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import java.util.Arrays;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/** FTP against Apache FtpServer and e-mail against GreenMail, both on loopback. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's SMTPS server asks for cipher suites that Conscrypt lacks
public class FtpMailTest {
    private FtpServer ftp;
    private File ftpHome;

    private GreenMail mail;

    @After
    public void stop() {
        if (ftp != null) ftp.stop();
        if (mail != null) mail.stop();
        MailSender.smtpHost = host;
        MailSender.smtpPort = port;
        SSLContext.setDefault(ssl);
    }

    private final SSLContext ssl = defaultSsl();

    private static SSLContext defaultSsl() {
        try {
            return SSLContext.getDefault();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final String host = MailSender.smtpHost;
    private final String port = MailSender.smtpPort;

    /** Starts an FTP server on 127.0.0.1 for user u / password p; returns its port. */
    private int startFtp() throws Exception {
        ftpHome = Files.createTempDirectory("ftphome").toFile();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setFile(File.createTempFile("users", ".properties"));
        BaseUser u = new BaseUser();
        u.setName("u");
        u.setPassword("p");
        u.setHomeDirectory(ftpHome.getAbsolutePath());
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        sf.setUserManager(umf.createUserManager());
        sf.getUserManager().save(u);
        ftp = sf.createServer();
        ftp.start();
        return sf.getListener("default").getPort();
    }

    @Test
    public void ftpPutThenGet() throws Exception {
        int port = startFtp();
        File data = BasicRunner.dataDir();
        Files.write(new File(data, "up.txt").toPath(), "hello ftp".getBytes(StandardCharsets.UTF_8));
        BasicRunner r = BasicRunner.runLive("FTPOPEN 1, \"127.0.0.1\", " + port + ", \"u\", \"p\"\n"
                + "PRINT FTPGETSTATE(1); FTPGETDIR$(1)\n"
                + "FTPMKDIR 1, \"sub\"\n"
                + "FTPCHDIR 1, \"/sub\"\n"
                + "FTPPUT 1, \"up.txt\", \"remote.txt\"\n"
                + "FTPRENAME 1, \"remote.txt\", \"r2.txt\"\n"
                + "FTPGET 1, \"r2.txt\", \"down.txt\"\n"
                + "FTPCHDIR 1, \"/sub\"\n"
                + "L$() = FTPDIR$(1)\n"
                + "PRINT L$(0)\n"
                + "FTPCMD 1, \"NOOP\", \"\", R$()\n"
                + "PRINT R$(0)\n"
                + "PRINT FTPGETREPLY$(1)\n"
                + "PRINT \"[\"; FTPGETERROR$(1); \"]\"\n"
                + "FTPCLOSE 1\n"
                + "PRINT FTPGETSTATE(1)\n", 15000);
        assertEquals("1/\nr2.txt\n200 Command NOOP okay.\n200 Command NOOP okay.\r\n\n[]\n0\n", r.screen());
        assertEquals("hello ftp", new String(Files.readAllBytes(new File(ftpHome, "sub/r2.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("hello ftp", new String(Files.readAllBytes(new File(data, "down.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** A refused connection gives state 2, a rejected login state 3; a bad session number stops the program. */
    @Test
    public void ftpRefusedBadLoginAndBadSessionNumber() throws Exception {
        int port = startFtp();
        BasicRunner r = BasicRunner.runLive("FTPOPEN 1, \"127.0.0.1\", " + NetworkTest.closedPort() + ", \"u\", \"p\", 2000\n"
                + "PRINT FTPGETSTATE(1); INSTR(FTPGETERROR$(1), \"refused\", 1) > 0\n"
                + "FTPOPEN 2, \"127.0.0.1\", " + port + ", \"u\", \"wrong\"\n"
                + "PRINT FTPGETSTATE(2)\n"
                + "FTPOPEN 11, \"127.0.0.1\", " + port + ", \"u\", \"p\"\n"
                + "PRINT \"not here\"\n", 15000);
        assertEquals("21\n3\n", r.screen());
        assertTrue(NetworkTest.errorDialog().startsWith("Invalid FTP session number"));
    }

    /** SENDEMAIL hands the mail to the mail app and goes on when the app returns. */
    @Test
    public void sendEmailStartsMailApp() throws Exception {
        BasicRunner r = BasicRunner.runLive("SENDEMAIL \"a@test.lan,b@test.lan\", \"c@test.lan\", \"\", \"Subj\", \"Body\", \"\"\n"
                + "PRINT \"back\"\n", 1000);
        ShadowActivity act = shadowOf(r.activity);
        ShadowActivity.IntentForResult sent = act.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals(Arrays.asList("a@test.lan", "b@test.lan"), Arrays.asList(sent.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(Arrays.asList("c@test.lan"), Arrays.asList(sent.intent.getStringArrayExtra(Intent.EXTRA_CC)));
        assertEquals("Subj", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", r.screen());
        act.receiveResult(sent.intent, Activity.RESULT_OK, null);
        r.runLive(5000);
        assertEquals("back\n", r.screen());
    }

    /** SENDEMAILAUTO delivers a message with an attachment to an SMTPS server on loopback. */
    @Test
    public void sendEmailAutoDeliversOverSmtp() throws Exception {
        // The sender always opens an implicit-TLS socket from the default factory: trust GreenMail's own certificate.
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {}
            public void checkServerTrusted(X509Certificate[] c, String a) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        SSLContext.setDefault(trustAll);
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        mail.setUser("me@test.lan", "me", "secret");
        mail.start();
        MailSender.smtpHost = "127.0.0.1";
        MailSender.smtpPort = String.valueOf(mail.getSmtps().getPort());
        Files.write(new File(BasicRunner.dataDir(), "att.txt").toPath(), "attached".getBytes(StandardCharsets.UTF_8));
        BasicRunner r = BasicRunner.runLive("SENDEMAILAUTO \"me\", \"secret\", \"me@test.lan\", \"you@test.lan,him@test.lan\", \"Hi\", \"Body text\", \"att.txt\", R\n"
                + "PRINT R\n", 15000);
        assertEquals("1\n", r.screen());
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(2, got.length);
        assertEquals("me@test.lan", got[0].getFrom()[0].toString());
        assertEquals("Hi", got[0].getSubject());
        MimeMultipart parts = (MimeMultipart) got[0].getContent();
        assertEquals("Body text", parts.getBodyPart(1).getContent());
        assertTrue(parts.getBodyPart(0).getFileName().endsWith("att.txt"));
    }

    /** A refused SMTP connection stops the program with the send error; SENDEMAIL without any address too. */
    @Test
    public void sendEmailErrors() throws Exception {
        MailSender.smtpHost = "127.0.0.1";
        MailSender.smtpPort = String.valueOf(NetworkTest.closedPort());
        BasicRunner r = BasicRunner.runLive("SENDEMAILAUTO \"me\", \"pw\", \"me@test.lan\", \"you@test.lan\", \"Hi\", \"Body\", \"\", R\n"
                + "PRINT \"not here\"\n", 15000);
        assertEquals("", r.screen());
        assertTrue(NetworkTest.errorDialog(), NetworkTest.errorDialog().startsWith("Error sending e-mail"));
        assertTrue(NetworkTest.errorDialog(), NetworkTest.errorDialog().contains("Connection refused"));
        BasicRunner.runLive("SENDEMAIL \"\", \"\", \"\", \"Subj\", \"Body\", \"\"\n", 5000);
        assertTrue(NetworkTest.errorDialog().startsWith("No e-mail address"));
    }
}
