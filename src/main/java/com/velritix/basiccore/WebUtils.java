/*
 * Static helpers that do blocking HTTP work: timing a HEAD request, downloading a URL to a file,
 * fetching a page by GET, posting form fields, reading and writing WebView cookies, and finding a
 * local IPv4 address. Most request methods first check for an active network and pass the address
 * through ensureHttpPrefix. Failures are caught rather than thrown and stored in the static
 * lastError, which keeps the first message until takeLastError reads and clears it. downloadFile
 * also keeps the static downloadProgress fraction updated as bytes arrive.
 */
package com.velritix.basiccore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class WebUtils {

    /**
     * Fraction of the current download received, set to 0 at the start and 1 on success.
     */
    private static double downloadProgress;
    /**
     * First unreported failure message; later messages are dropped until it is taken.
     */
    private static String lastError;

    /**
     * Returns the milliseconds a HEAD request took, or -1 when offline, when given no address, or
     * unless the reply is status 200.
     */
    public static int measureResponseTime(Context context, String address) {
        if (!isNetworkAvailable(context)) return -1;
        if (address == null) return -1;
        if (address.length() <= 0) return -1;

        address = ensureHttpPrefix(address);
        HttpURLConnection conn = null;
        // Timing starts before the connection opens, so connection setup is included.
        long start = System.currentTimeMillis();
        int responseCode = 0;

        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            responseCode = conn.getResponseCode();
        } catch (Exception e) {
            recordError(e.toString());
        } finally {
            if (conn != null) conn.disconnect();
        }

        if (responseCode == 200) return (int)(System.currentTimeMillis() - start);
        else return -1;
    }

    /**
     * Returns "" when nothing is pending, and clears the message so each error is reported once.
     */
    public static String takeLastError() {
        String s = lastError;
        if (s == null) return "";

        lastError = null;
        return s;
    }
    
    public static String ensureHttpPrefix(String address) {
        if (address.length() <= 0) return address;

        if (address.regionMatches(true, 0, "http://", 0, 7)) return address;
        else if (StringUtils.getField(address, 0, '?').contains(":")) return address;
        else return "http://" + address;
    }

    /**
     * Stores the cookie for the prefixed address in the WebView cookie store.
     */
    public static void setCookie(Context context, String address, String cookie) {
        address = ensureHttpPrefix(address);
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(address, cookie);
    }
    
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the presence of active network info is checked, not whether a server can be
        // reached.
        return connMgr.getActiveNetworkInfo() != null;
    }

    /**
     * Returns true only when the whole body has been written and synced to fileName.
     */
    public static boolean downloadFile(Context context, String address, String fileName, boolean canOverwrite) {
        double progress = 0.0D;
        downloadProgress = 0.0D;

        if (!isNetworkAvailable(context)) {
            recordError("No Network Connection.");
            return false;
        }

        // Clears any earlier message so errors recorded later belong to this download.
        takeLastError();
        address = ensureHttpPrefix(address);
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        // Cookies the WebView holds for this address are sent with the request.
        String cookies = CookieManager.getInstance().getCookie(address);

        try {
            URL url = new URL(address);
            URLConnection connection = url.openConnection();
            connection.addRequestProperty("Cookie", cookies);
            connection.connect();
            File file = new File(fileName);

            // The overwrite check runs after connecting, so a refused overwrite still opens the
            // connection.
            if ((!canOverwrite) && (file.isFile())) {
                recordError("File exists and overwrite not allowed.");
                return false;
            }

            InputStream is = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);

            double fullSize = connection.getContentLength();
            // With no reported length a fixed large size is assumed, so progress still rises.
            if (fullSize <= 0) fullSize = 10000000;
            byte[] b = new byte[1024];
            double byteTotal = 0;

            int i;
            while ((i = is.read(b)) > 0) {
                fos.write(b, 0, i);
                byteTotal += i;
                progress = byteTotal / fullSize;
                downloadProgress = progress;
            }

            fos.flush();
            // Forces the data to disk before closing, so a true result means the file is stored.
            fos.getFD().sync();
            fos.close();
            downloadProgress = 1.0D;
            return true;
        } catch (Exception e) {
            recordError(e.toString());
        }
        return false;
    }

    /**
     * Returns the first non-loopback address with exactly three dots, or "" when none is found.
     */
    public static String getLocalIpAddress() {
        String ipAddress = "";

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface)en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String tempAddr = inetAddress.getHostAddress();
                        int index = 0;
                        int count = 0;

                        // An IPv4 address has exactly three dots
                        while ((index = tempAddr.indexOf('.', index)) >= 0) {
                            count++;
                            index++;
                        }
                        if (count == 3) return tempAddr;
                    }
                }
            }
        } catch (Exception e) {
            recordError(e.toString());
        }

        return ipAddress;
    }

    /**
     * Returns "" instead of null when the store has no cookie for the address.
     */
    public static String getCookie(Context context, String address) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(address);

        if (cookies == null) cookies = "";
        return cookies;
    }

    /**
     * Sends formData as URL-encoded POST fields and returns the body as text, or "" when offline,
     * on error or for an empty reply.
     */
    public static String postForm(Context context, String address, String formData) {
        if (!isNetworkAvailable(context)) return "";

        address = ensureHttpPrefix(address);
        HttpClient client = new DefaultHttpClient();
        String strResult = "";
        
        try {
            HttpPost post = new HttpPost(address);
            // "a=1&b=2" gives two fields, posted as the pairs (a,1) and (b,2).
            int fieldCount = StringUtils.countFields(formData, '&');
            if (fieldCount <= 0) return "";

            List<NameValuePair> parameters = new ArrayList<NameValuePair>(fieldCount);
            for (int i = 0; i < fieldCount; i++) {
                String field = StringUtils.getField(formData, i, '&');
                String name = StringUtils.getField(field, 0, '=');
                String value = StringUtils.getField (field, 1, '=');
                parameters.add(new BasicNameValuePair(name, value));
            }

            post.setEntity(new UrlEncodedFormEntity(parameters));
            HttpResponse response = client.execute(post);
            HttpEntity positivEntity = response.getEntity();
            InputStream inputStream = positivEntity.getContent();

            StringBuffer result = new StringBuffer();
            int nextChar;

            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            while ((nextChar = reader.read()) != -1) result.append((char)nextChar);
            
            if (result.length() > 0) strResult = result.toString();            
            inputStream.close();
        } catch (Exception e) {
            recordError(e.toString());
        }

        return strResult;
    }

    /**
     * A message is stored only when none is pending; a null argument clears the slot.
     */
    private static void recordError(String errorMessage) {
        if ((lastError == null) || (errorMessage == null)) {
            lastError = errorMessage;
        }
    }

    /**
     * Returns the body of a GET as UTF-8 text, or "" when offline, on failure or for an empty
     * reply.
     */
    public static String httpGet(Context context, String address) {
        if (!isNetworkAvailable(context)) return "";

        address = ensureHttpPrefix(address);
        HttpClient client = new DefaultHttpClient();
        String strResult = "";
        
        try {
            HttpGet get = new HttpGet(address);
            HttpResponse response = client.execute(get);
            HttpEntity positivEntity = response.getEntity();
            InputStream inputStream = positivEntity.getContent();

            StringBuffer result = new StringBuffer();
            int nextChar;

            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            while ((nextChar = reader.read()) != -1) result.append((char)nextChar);
            
            if (result.length() > 0) strResult = result.toString();
            
            inputStream.close();
        } catch (Exception e) {
            recordError(e.toString());
        }

        return strResult;
    }
}
