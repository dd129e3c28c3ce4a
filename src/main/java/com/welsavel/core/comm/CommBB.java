/*
 * Sends a binary POST payload over HttpURLConnection, or HttpsURLConnection for https URLs, and
 * leaves the response stream in the inherited is field for Comm's read methods to consume and
 * close. openHttpConnection sets timeouts and headers, replays a session cookie stored in the
 * "prefs" SharedPreferences, writes the payload and then checks the status code. On 200 it stores
 * any set-cookie value with a timestamp and returns 0. Other codes record the error code and
 * message and return -1, or throw on 500. The connection, os and is fields it fills are shared
 * with Comm and cleared there after reading.
 */
package com.welsavel.core.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welsavel.core.utils.AppLog;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpException;

public class CommBB extends Comm {

    protected static final String TAG = "CommBB";

    public static final String HTTP_HEADERFIELD_SETCOOKIE = "set-cookie";
    public static final String USERAGENT_TYPE_ID = "ExampleShop/1.0 Android";
    public static final String PREF_CUR_SESSION_ID = "sessionId";
    public static final String PREF_CUR_SESSION_ID_TIMESTAMP = "sessionIdTimeStamp";
    public static final long DEF_CUR_SESSION_TIMESTAMP = -1;

    /**
     * Milliseconds, used as both the connect and the read timeout, so each step may block up to 30
     * seconds.
     */
    private final int TIMEOUT = 30000;

    public CommBB(Context context) {
        super (context);
    }


    /**
     * Passing null key and trust managers makes the TLS context use the platform defaults. Its
     * factory becomes the process-wide default for every later HttpsURLConnection. A failure is
     * only logged, leaving the previous default in place.
     */
    private void installDefaultSocketFactory() {
        // Install a socket factory that uses the platform's default trust managers
        try {

            final SecureRandom secureRandom = new SecureRandom();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, secureRandom);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            AppLog.d(TAG, "Caught when setting SSL socket factory: "+e.getMessage());

        }
    }

    @Override
    protected int openHttpConnection(String url, byte[] payload) throws Exception{
        // Content-Length comes from the raw payload, e.g. a 312-byte payload sends "312".
        String cl = Integer.toString(payload.length);

        final URL urlDest = new URL(url);
        // The host is resolved here only for the log line. An unknown host throws, and sendRequest
        // or sendJsonRequest turn that into -1.
        String ip = InetAddress.getByName(urlDest.getHost()).getHostAddress();
        AppLog.d(TAG, "Opening " + url + " and making remote connection to " + ip + ".");

        if (url.indexOf("https://") != -1) {
            // The factory is installed before openConnection so the new HttpsURLConnection picks
            // it up as its default.
            installDefaultSocketFactory();
            HttpsURLConnection https = (HttpsURLConnection) urlDest.openConnection();
            https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
            connection = https;
        } else {
            connection = (HttpURLConnection) urlDest.openConnection();
        }

        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setReadTimeout(TIMEOUT);
        connection.setConnectTimeout(TIMEOUT);
        connection.setAllowUserInteraction(true);

        // This system property applies to all HttpURLConnection use in the process, not just this
        // request. Together with Connection: close, each request gets a fresh socket.
        System.setProperty("http.keepAlive", "false");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Content-Type", "binary/octet-stream");
        connection.setRequestProperty("Content-Length", cl);

        //Ask for compressed content
        connection.setRequestProperty("Accept-Encoding", "gzip");

        connection.setRequestProperty("User-Agent", USERAGENT_TYPE_ID);


        // read and write session cookie to preference and add it to the connection
        SharedPreferences prefs = appContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The stored value is the whole set-cookie header saved below, attributes included.
        String jsessionid = prefs.getString(PREF_CUR_SESSION_ID, null);
        if (jsessionid != null) {
            AppLog.d(TAG, "Cookie being sent: "+jsessionid);
            connection.setRequestProperty("Cookie", jsessionid +"; Path=/mobile");
        } else
            AppLog.d(TAG, "No sessionid cookie being sent.");


        // Writing the body must finish before getResponseCode, which completes the request and
        // waits for the server's reply.
        os = new DataOutputStream(connection.getOutputStream());
        os.write(payload);
        os.flush();

        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;

            int code = httpConnection.getResponseCode();
            AppLog.d(TAG, "Successfully made a remote connection to " + ip);
            AppLog.d(TAG, "Response Code was...."+code);
            AppLog.d(TAG, "Response message was: "+httpConnection.getResponseMessage());

            if (code != HttpURLConnection.HTTP_OK) { // 200 :: we have a
                // problem!

                setErrorCode(code);
                setErrorMsg(httpConnection.getResponseMessage());
                // A 301 or 302 sets must_reauthenticate for the caller and still returns -1. A 500
                // throws HttpException, which the callers in Comm also map to -1. Any other
                // non-200 code returns -1 directly. In every case the error code and message stay
                // set.
                if (code == HttpURLConnection.HTTP_MOVED_PERM  || code ==  HttpURLConnection.HTTP_MOVED_TEMP) {
                    must_reauthenticate = true;
                }
                else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR ) {
                    throw new HttpException();
                }
                return -1;
            }
        }

        AppLog.d(TAG, "****************************  response headers  ***************************");
        // print out response headers
        dumpHeaderInfo(connection.getHeaderFields());

        // pull jsessionid
        if (connection.getHeaderFields().isEmpty() == false) {
            AppLog.d(TAG,"HTTP HEADERS: "+connection.getHeaderFields().size());
            Map<String, List<String>> hFields = connection.getHeaderFields();
            if (hFields.containsKey(HTTP_HEADERFIELD_SETCOOKIE)) {
                Iterator<String> valIt = hFields.get(HTTP_HEADERFIELD_SETCOOKIE).iterator();

                // Only values containing a semicolon are stored, and each overwrites the previous
                // one, so the last matching header wins. For example, "JSESSIONID=abc;
                // Path=/mobile" is stored whole, with the current time in milliseconds.
                while (valIt.hasNext() == true) {
                    String value = valIt.next();

                    AppLog.d(TAG,"Current header: "+value);
                    // the whole header value is stored as the session cookie
                    int semicolonIndex = value.indexOf(";");
                    if (semicolonIndex != -1) {
                        String cookie = value;
                        AppLog.d(TAG,"Cookie Value: "+cookie);
                        Calendar calendar = Calendar.getInstance();
                        edit.putString(PREF_CUR_SESSION_ID, cookie);
                        edit.putLong(PREF_CUR_SESSION_ID_TIMESTAMP,
                                calendar.getTime().getTime());
                        edit.commit();

                        AppLog.d(TAG,"Cookie Value: "+cookie);
                    }

                }

            }
        }

        // The stream is kept in is for readResponse, readJsonResponse or readGzipJsonResponse.
        // Returning 0 tells the caller a response is ready to read.
        if (connection.getInputStream() != null) {
            is = connection.getInputStream();
        }
        return 0;
    }


    /**
     * Logs one line per header value. A null map logs nothing, and HttpURLConnection reports the
     * status line under a null key.
     */
    private void dumpHeaderInfo(Map<String, List<String>> headerFields) {

        if (headerFields != null) {
            Set<String> keys = headerFields.keySet();
            for (String key : keys) {
                List<String> values = headerFields.get(key);
                dumpHeaderList(key, values);
            }
        }
    }

    private void dumpHeaderList(String key, List<String> values) {
        for (Iterator<String> iter = values.iterator(); iter.hasNext();) {
            String value = iter.next();
            Log.d(TAG, "headers -----  "+key+" -->  "+value);
        }
    }

    /**
     * Defers every check to HttpsURLConnection's default hostname verifier, so it accepts exactly
     * what the default accepts.
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {

        public boolean verify(String hostname, final SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}
