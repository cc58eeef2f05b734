package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The HTML browser; Robolectric's WebView renders nothing, so the test does what the page would. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static WebView view(BasicRunner r) {
        return (WebView) ((ViewGroup) r.activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A link tap and a form post reach HTMLINPUT's three variables. */
    @Test
    public void linkTapAndFormPostReachHtmlInput() throws Exception {
        BasicRunner r = BasicRunner.runLive("HTMLBROWSER ON\n"
                + "HTMLLOADDATA \"<a href='x://ok'>OK</a><form action='/go'><input name='n'></form>\"\n"
                + "HTMLINPUT A$, B$, C$\n"
                + "HTMLINPUT K$, L$, M$\n"
                + "HTMLBROWSER OFF\n"
                + "PRINT A$; \"|\"; B$; \"|\"; C$\n"
                + "PRINT K$; \"|\"; L$; \"|\"; M$\n"
                + "PRINT HTMLESCAPE$(\"<b>&\"); HTMLUNESCAPE$(\"&lt;i&gt;\")\n", 1000);
        WebView view = view(r);
        ShadowWebView web = shadowOf(view);
        assertEquals("<a href='x://ok'>OK</a><form action='/go'><input name='n'></form>", web.getLastLoadData().data);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "x://ok"));
        r.runLive(1000);
        ((Run.FormDataInterface) web.getJavascriptInterface("Velritix_Intercept")).processFormData("FORM", "/go", "n=v");
        r.runLive(5000);
        assertEquals("URL|x://ok|\nFORM|/go|n=v\n&lt;b&gt;&amp;<i>\n", r.screen());
    }

    /** HTMLLOADURL and HTMLLOADFILE load their pages, each page gets the form script, BACK reaches HTMLINPUT. */
    @Test
    public void loadUrlAndFileInjectFormScriptAndBack() throws Exception {
        File page = new File(BasicRunner.dataDir(), "page.html");
        Files.write(page.toPath(), "<p>x</p>".getBytes(StandardCharsets.UTF_8));
        BasicRunner r = BasicRunner.runLive("HTMLBROWSER ON\n"
                + "HTMLLOADURL \"127.0.0.1/page\"\n"
                + "HTMLINPUT A$, B$, C$\n"
                + "HTMLLOADFILE \"page.html\"\n"
                + "HTMLINPUT K$, L$, M$\n"
                + "HTMLBROWSER OFF\n"
                + "PRINT A$; \"|\"; K$; \"|\"; L$\n"
                + "HTMLLOADURL \"127.0.0.1/other\"\n", 1000);
        WebView view = view(r);
        ShadowWebView web = shadowOf(view);
        assertEquals("http://127.0.0.1/page", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, "http://127.0.0.1/page");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web.getLastLoadedUrl().contains("Velritix_Intercept.processFormData('FORM'"));
        r.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        r.runLive(1000);
        assertEquals("file://" + page.getCanonicalPath(), web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/next");
        r.runLive(5000);
        assertEquals("BACK|URL|http://127.0.0.1/next\n", r.screen());
        assertTrue(NetworkTest.errorDialog().startsWith("Not in browser mode"));
    }
}
