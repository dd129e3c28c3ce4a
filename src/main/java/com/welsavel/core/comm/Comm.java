package com.welsavel.core.comm;

import android.content.Context;
import android.util.Log;

import com.welsavel.core.comm.messages.InfoPacket;
import com.welsavel.core.comm.messages.TrackingEvent;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Struct;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Base for one request and response at a time: openHttpConnection leaves is, os, connection and
 * httpClient set, and each read method closes them and sets them to null, so every request needs a
 * fresh openHttpConnection before reading.
 */
public abstract class Comm {

    private static final String TAG = "Comm";
    /** Last connection error */
    public static String last_error = "";
    static int urlModifierIndex = 0;
    static boolean successfullyConnectedEver = false;
    DefaultHttpClient httpClient;
    HttpURLConnection connection;
    private InputStream gZipStream;
    protected Context appContext;
    protected InputStream is = null;
    protected OutputStream os = null;
    public boolean must_reauthenticate = false;

    private String errorMsg = "";
    private int errorCode;

    public Comm(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @return the error message of the last failed request
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @param errorMsg the error message of the last failed request
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * @return the error code of the last failed request, e.g. the HTTP response code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode the error code of the last failed request, e.g. the HTTP response code
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The client type ID must be set before ip.pack(), or it would not be in the packed bytes; an
     * empty events vector skips adding tracking events.
     */
    protected byte[] encapInfoPkt( byte[] payload, Vector<TrackingEvent> events, InfoPacket ip ) {

        ip.setClientTypeID(AppConstants.getInteger(AppConstants.INFOPACKET_CLIENTTYPE_ID));
        if (events.size() > 0)
            InfoPacket.addTrackingEvents(events);

        byte[] packed = ip.pack();
        // With a 40-byte InfoPacket and a 100-byte payload, the format is "bbd*40d*100": the two
        // leading values 0 and 2, then each length followed by its bytes.
        Object[] args = { 0, 2, (long) packed.length, packed, (long) payload.length, payload };
        return Struct.pack("bbd*"+packed.length+"d*"+payload.length, args);
    }

    /**
     * Sends the payload to the given url, or to the backend url from the
     * constants if no url is given
     *
     * @param payload payload of the POST request
     * @param secure_request true if the request should go to the secure backend url
     * @param url       url of the server
     * @return the result of openHttpConnection, -1 on failure
     */
    public int sendJsonRequest(byte[] payload, boolean secure_request, String url) {
        // Every failure becomes -1, including a non-200 reply from openHttpConnection; only
        // getErrorCode and getErrorMsg tell an HTTP error apart from a thrown one.
        int ret = -1;
        try {
            String defaultURL = null;

            // A null or empty url falls back to the backend url from the constants. The following
            // check repeats the same condition, so it leaves defaultURL unchanged and only logs
            // the override.
            defaultURL=(url == null || url.length() <= 0) ? getSlifterBackendUrl(secure_request) : url;
            if (url != null && url.length() > 0) {
                defaultURL=url;
                AppLog.d(TAG, "Overriding default URL with: " + defaultURL);
            }
            ret = openHttpConnection(defaultURL, payload);
        } catch (ConnectTimeoutException cte) {
            AppLog.d(TAG, "Comm.sendRequest() caught ConnectTimeoutException: "
                    + cte.getMessage(), cte);
            ret = -1;
        } catch (SecurityException e) {
            // Only this failure sets the shared last_error; the other catches only log.
            last_error = "It appears your device denied  this applications  access to the internet.  You may have to exit and restart  to see your device's internet permission prompt.";
            ret = -1;
        } catch (InterruptedIOException ioe) {
            AppLog.d(TAG,
                    "Comm.sendRequest() caught InterruptedIOException: " + ioe.getMessage(), ioe);
            ret = -1;
        } catch (Exception e) {
            AppLog.d(TAG, "Comm.sendRequest() caught Exception: " + e.getMessage() + " also "
                    + e.toString(), e);
            ret = -1;
        }

        return ret;
    }

    /**
     * Wraps the payload in an InfoPacket and sends it to the given url, or to
     * the backend url from the constants if no url is given
     *
     * @param payload payload
     * @param url     url of the server
     * @param secure_request true if the request should go to the secure backend url
     * @param events  Event packets to add to InfoPacket
     * @param lat     latitude
     * @param longIt  longitude
     * @return the result of openHttpConnection, -1 on failure
     */
    public int sendRequest(byte[] payload, String url, boolean secure_request,
                           Vector<TrackingEvent> events, String lat, String longIt) {
        int ret = -1;
        InfoPacket ip = new InfoPacket();
        // Missing coordinates are sent as "0" rather than left unset.
        if (lat != null)
            ip.setLat(lat);
        else
            ip.setLat("0");
        if (longIt != null)
            ip.setLongit(longIt);
        else
            ip.setLongit("0");

        // This runs outside the try, so events must not be null, and an exception from framing
        // reaches the caller instead of becoming -1.
        byte[] packet = encapInfoPkt(payload, events, ip);
        try {
            String defaultURL = null;
            defaultURL=(url == null || url.length() <= 0) ? getSlifterBackendUrl(secure_request) : url;

            if (url != null && url.length() > 0) {
                defaultURL=url;
                AppLog.d(TAG, "Overriding default URL with: " + defaultURL);
            }
            ret = openHttpConnection(defaultURL, packet);
        } catch (ConnectTimeoutException cte) {
            Log.d(TAG, "Comm.sendRequest() caught ConnectTimeoutException: "
                    + cte.getMessage(), cte);
            ret = -1;
        } catch (SecurityException e) {
            last_error = "It appears your device denied  this applications  access to the internet.  You may have to exit and restart  to see your device's internet permission prompt.";
            ret = -1;
        } catch (InterruptedIOException ioe) {
            Log.d(TAG,
                    "Comm.sendRequest() caught InterruptedIOException: " + ioe.getMessage(), ioe);
            ret = -1;
        } catch (Exception e) {
            Log.d(TAG, "Comm.sendRequest() caught Exception: " + e.getMessage() + " also "
                    + e.toString(), e);
            ret = -1;
        }

        return ret;
    }

    /**
     * The send methods turn any exception thrown here into -1; on success the read methods expect
     * is (and connection, for the gzip and JSON readers) to be set.
     */
    protected abstract int openHttpConnection(String url, byte[] payload) throws Exception;

    /**
     * read whatever is available from the current socket
     *
     * @param b   to receive data
     * @param off offset
     * @param len length
     * @return number of bytes read, -1 error or finished properly
     */
    public int readResponse(final byte[] b, final int off, final int len) {
        // A read that throws leaves br at -1 and is treated like end of stream, so the connection
        // is torn down either way.
        int br = -1;
        try {
            br = is.read(b, off, len);
        } catch (InterruptedIOException e) {
        } catch (IOException e) {
        }
        // A return of 0 (for example when len is 0) keeps the streams open.
        if (br < 0) {
            try {
                is.close();
                os.close();
                if(httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }

            is = null;
            os = null;
            connection = null;
            httpClient = null;
        }
        return br;
    }

    /**
     * Read a GZipped JSON response packet from the wire
     *
     * @return either a byte array containing the entire JSON object, or null if no packet or invalid packet received
     */
    public byte[] readGzipJsonResponse() {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // NOTE: get the GZipInputStream only after checking the value of
        // Content-Encoding, otherwise you won't be able to release resources properly
        try {
            boolean isGzipped = false;
            // Only an exact, case-sensitive "gzip" enables decompression; any other encoding is
            // read as is.
            if (connection.getContentEncoding() != null) {
                isGzipped = connection.getContentEncoding().equals("gzip");
            }
            gZipStream = isGzipped ?  new GZIPInputStream(is) : is;

            byte[] buffer = new byte[8 * 1024];
            int len = -1;
            // Reads to end of stream in 8 KB chunks; on an IOException the partial bytes are
            // dropped and null is returned.
            while ((len = gZipStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            result = baos.toByteArray();
            AppLog.i(TAG, "readGzipJsonResponse() --> JSON bytes read: " + result.length);
        } catch (InterruptedIOException io) {
            AppLog.w(TAG, "readGzipJsonResponse() --> InterruptedIOException: "
                    + io.getMessage(), io);
        } catch (IOException ioe) {
            AppLog.w(TAG, "readGzipJsonResponse() --> IOException: "
                    + ioe.getMessage(), ioe);
        } finally {
            // When the body is not gzipped, gZipStream is the same stream as is, so it gets closed
            // twice here.
            if (gZipStream != null)
                try {
                    gZipStream.close();
                } catch(Exception ioe) {
                    AppLog.w(TAG, "readGzipJsonResponse() --> IOException while closing GZIPInputStream: "+ioe.getMessage(), ioe);
                }
            try {
                is.close();
            } catch(Exception ioe) {
                AppLog.w(TAG, "readGzipJsonResponse() --> IOException while closing InputStream: "+ioe.getMessage(), ioe);
            }
            try {
                baos.close();
            } catch(Exception ioe) {
                AppLog.w(TAG, "readGzipJsonResponse() --> IOException while closing ByteArrayOutputStream: "+ioe.getMessage(), ioe);
            }
            if (os != null)
                try {
                    os.close();
                } catch(Exception ioe) {
                    AppLog.w(TAG, "readGzipJsonResponse() --> IOException while closing OutputStream: "+ioe.getMessage(), ioe);
                }
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    AppLog.w(TAG, "readGzipJsonResponse() --> IOException while closing HttpClient: "+e.getMessage(), e);
                }
            }
            gZipStream = null;
            is = null;
            os = null;
        }

        return result;
    }

    /**
     * Read a JSON response packet from the wire
     *
     * @return either a byte array containing the entire JSON object, or null if no packet or invalid packet received
     */
    public byte[] readJsonResponse() {
        byte[] data = null;
        int bytesRead;
        try {
            try {
                long len = connection.getContentLength();
                bytesRead = 0;
                // A Content-Length of -1 means the length is unknown, so the other branch reads
                // until the server closes the stream.
                if (len != -1) {

                    // The whole body is allocated up front: a Content-Length of 5000 gives a
                    // 5000-byte array filled by repeated reads. A stream that ends early counts
                    // as a failed read.
                    data = new byte[(int) len];

                    while (bytesRead < len) {
                        int read = is.read(data, bytesRead, (int) (len - bytesRead));
                        if (read == -1) {
                            throw new EOFException("Response ended after " + bytesRead + " of " + len + " bytes");
                        }
                        bytesRead += read;
                    }
                    Log.d(TAG, "JSON bytes read: " + bytesRead);

                } else {
                    //INFO: just waiting for a disconnect from the server if no content length is given. This is unfortunately unreliable
                    data = new byte[0];
                    byte[] buffer = new byte[1024 * 8];
                    while (true) {
                        bytesRead = is.read(buffer);
                        if (bytesRead != -1) {
                            // Each chunk copies all earlier bytes into a new array one chunk
                            // larger.
                            byte[] newData = new byte[data.length + bytesRead];
                            System.arraycopy(data, 0, newData, 0, data.length);
                            System.arraycopy(buffer, 0, newData, data.length, bytesRead);
                            data = newData;
                        } else {
                            break;
                        }
                    }
                    Log.d(TAG, "JSON bytes read until conn closed: " + bytesRead);
                }
            } catch (InterruptedIOException io) {
                Log.d(TAG, "Error ( in readJsonResponse ) InterruptedIOException: "
                        + io.getMessage());
                io.printStackTrace();
                return null;
            } catch (IOException e) {
                Log.d(TAG, "Error ( in readJsonResponse ) IOException: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        } finally {
            try {
                is.close();
                if (os != null) {
                    os.close();
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                Log.d(TAG, "Error ( in readJSONResponse 2): " + e.getMessage());
                e.printStackTrace();
            }
            is = null;
            os = null;
            connection = null;
            httpClient = null;
        }


        logData(data);
        return data;
    }

    /**
     * Responses under 1000 bytes are logged whole. Larger ones are logged in six blocks of
     * data.length / 6 characters, so 1200 bytes gives six blocks of 200.
     */
    private void logData(byte[] data) {
        if (AppLog.ENABLE_LOG) {
            if (data.length < 1000) {
                Log.d(TAG, "response: " + new String(data));
            } else {
                String str = new String(data);
                int blockSize = data.length / 6;
                for (int i = 0; i < 6; i++) {
                    try {
                        Log.d(
                                TAG,
                                "response(" + i + ") "
                                        + str.substring(blockSize * i, blockSize * i + blockSize));
                    } catch (Exception e) {
                        // The string can be shorter than the byte count when bytes decode to
                        // multi-byte characters, so a block's end can pass the string's length;
                        // this logs from the block start to the end instead.
                        Log.d(TAG, "response(" + i + ") " + str.substring(blockSize * i));
                    }
                }
            }
        }
    }

    /**
     *
     * @param secure_request
     * @return Get the secure url from constants when secure_request is set to true, get the unsecure url from constants otherwise
     */
    private String getSlifterBackendUrl(boolean secure_request) {
        String backendUrlKey = AppConstants.UNSECURE_SLIFTER_URL;
        if(secure_request)
            backendUrlKey = AppConstants.SECURE_SLIFTER_URL;
        String backendUrl = (String)AppConstants.get(backendUrlKey);
        Log.d(TAG, "Making backend request with: "+backendUrl);
        return backendUrl;
    }

}
