package com.velritix.basiccore;

import javax.mail.Authenticator;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.internet.MimeMultipart;

/**
 * One mail for SENDEMAILAUTO (Run.sendSmtpEmail): the sending thread reads these fields into the
 * SMTP session properties and passes this object as the session's authenticator, so the server
 * login uses user and password.
 *
 * Written for this build from its callers; the program names no SMTP server, so smtpHost and
 * smtpPort below are defaults chosen here (Gmail's implicit-TLS port), not taken from the app.
 */
public class MailSender extends Authenticator
{
    // SMTP server settings (implicit TLS: the sender always uses an SSL socket factory). Every new
    // mail takes its host and ports from here; set them before sending to use another server, e.g.
    // a loopback server in a test.
    static String smtpHost = "smtp.gmail.com";
    static String smtpPort = "465";

    String user;
    String password;
    String host;
    String port;
    String socketFactoryPort;
    boolean auth;
    boolean debug;
    String[] recipients;
    String from;
    String subject;
    String body;
    Multipart multipart;

    public MailSender(String user, String password)
    {
        this.user = user;
        this.password = password;
        this.host = smtpHost;
        this.port = smtpPort;
        this.socketFactoryPort = smtpPort;
        this.auth = true;
        this.debug = false;
        this.recipients = new String[0];
        this.from = "";
        this.subject = "";
        this.body = "";
        this.multipart = new MimeMultipart();
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(this.user, this.password);
    }
}
