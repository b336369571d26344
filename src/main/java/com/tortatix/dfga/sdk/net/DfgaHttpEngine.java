/*
 * Sends one HTTP request over an HttpURLConnection and returns the response body as a string. The
 * constructor opens the connection and sets the method and default headers. Chained calls then add
 * headers, text form fields, files or a raw body. execute runs the request on the caller's thread,
 * while enqueue runs it on a shared thread pool and posts the result to the main thread. request
 * picks GET, a raw (optionally gzipped) body or a multipart form, reads the reply through
 * getResult and always disconnects, so each instance sends at most one request.
 */
package com.tortatix.dfga.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.tortatix.dfga.sdk.utils.GzipUtils;
import com.tortatix.dfga.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DfgaHttpEngine {
    /**
     * Content-Type sent with every request unless requestForm replaces it with the multipart type.
     */
    public static final String DEFAULT_URL_ENCODE = "application/x-www-form-urlencoded;charset=UTF-8;json";
    /**
     * requestWithData compares the Content-Encoding header against this value to decide whether to
     * gzip the body.
     */
    public static final String DEFAULT_CONTENT_ENCODING = "gzip";
    
    private static final String CRLF = "\r\n";
    
    private Handler mHandler;
    private HttpURLConnection mConnection;
    /**
     * File parts as (part name or null, file path) pairs; a null name makes writeFormData use the
     * file's name.
     */
    private List<Pair<String, String>> mMultipartPathList = new ArrayList<Pair<String, String>>();
    /**
     * Text parts as (name, value) pairs, written in insertion order before any file part.
     */
    private List<Pair<String, String>> mFormList = new ArrayList<Pair<String, String>>();
    
    private long mUploadSize = 0;
    private long mSumSize = 0;
    private long mCurrentTime = 0;
    
    /**
     * Raw POST body; when non-empty it takes precedence over any form fields or files.
     */
    private String mBody;
    /**
     * Set only by enqueue, so after execute it stays null and error callbacks are skipped.
     */
    private NetCallback<String> mCallback;
    private boolean mShowDetail = true;
    private boolean mIsGzip;
    
    /**
     * Shared by all instances and created lazily on the first enqueue.
     */
    private static Executor sExecutorService;

    public DfgaHttpEngine(UrlBuilder urlBuilder, HttpMethod httpMethod) {
        this(urlBuilder.build(), httpMethod);
    }

    /**
     * The handler is bound to the main looper so callbacks run on the UI thread. Any method other
     * than GET becomes POST with output enabled. An IOException while opening is printed and
     * swallowed.
     */
    public DfgaHttpEngine(String url, HttpMethod httpMethod) {
        super();
        try {
            this.mHandler = new Handler(Looper.getMainLooper());
            mConnection = openConnection(url);
            if (httpMethod == HttpMethod.GET) {
                mConnection.setRequestMethod("GET");
            } else {
                mConnection.setRequestMethod("POST");
                mConnection.setDoOutput(true);
            }
            mConnection.setRequestProperty("Content-Type", DEFAULT_URL_ENCODE);
            mConnection.setUseCaches(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The flag only adds the Content-Encoding header; requestWithData reads that header back to
     * decide whether to compress.
     */
    public DfgaHttpEngine(String url, HttpMethod httpMethod, boolean isGzip) {
        this(url, httpMethod);
        if (isGzip) {
            mConnection.setRequestProperty("Content-Encoding", DEFAULT_CONTENT_ENCODING);
        }
    }

    /**
     * Encodes 16 random bytes as Base64 without line breaks, which gives 24 characters ending in
     * "==". A fresh value is made for each request.
     */
    private static String genBoundary() {
        Random random = new Random();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    
    /**
     * getResponseCode sends the request if it has not gone yet. A status of 400 or more reads the
     * error stream, so for a 404 the server's error text is still returned instead of an
     * exception. The whole body is collected before it is decoded as UTF-8.
     */
    private String getResult() throws IOException {
        int code = mConnection.getResponseCode();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        if (code >= 400) {
            inputStream = mConnection.getErrorStream();
        } else {
            inputStream = mConnection.getInputStream();
        }
        byte[] buffer = new byte[2048];
        int count = 0;
        // The null check covers getErrorStream, which yields null when the server sent no error
        // body; the result is then an empty string.
        while (inputStream != null && (count = inputStream.read(buffer, 0, 2048)) != -1) {
            byteArrayOutputStream.write(buffer, 0, count);
        }
        printResponse();
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return new String(bytes, "utf8");
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection result = (HttpURLConnection) new URL(url).openConnection();
        result.setDoInput(true);
        result.setRequestProperty("Connection", "Keep-Alive");
        // Five seconds in milliseconds, applied only to establishing the connection.
        result.setConnectTimeout(5 * 1000);
        return result;
    }

    private void printRequest() {
        if (mShowDetail) {
            for (Map.Entry<String, List<String>> property : mConnection.getRequestProperties().entrySet()) {
                for (String value : property.getValue()) {
                    Logger.d("%s: %s", property.getKey(), value);
                }
            }
        }
    }

    private void printResponse() {
        if (mShowDetail) {
            Map<String, List<String>> headerFields = mConnection.getHeaderFields();
            if (headerFields != null) {
                for (String property : headerFields.keySet()) {
                    for (String value : mConnection.getHeaderFields().get(property)) {
                        Logger.d("%s: %s", property, value);
                    }
                }
            }
        }
    }

    /**
     * When a POST has neither a body nor parts, nothing is sent and "" is returned. On an
     * IOException, onError is posted and "" is returned.
     */
    private String request() {
        if (mShowDetail) {
            Logger.d("request %s sent:%s", mConnection.getRequestMethod(), mConnection.getURL().toString());
        }
        String result = "";
        try {
            if (mConnection.getRequestMethod().equals("GET")) {
                return requestGet();
            }
            if (mConnection.getRequestMethod().equals("POST")) {
                // If both a body and parts are set, only the body is sent.
                if (!TextUtils.isEmpty(mBody)) {
                    return requestWithData();
                }
                if (mMultipartPathList.size() > 0 || mFormList.size() > 0) {
                    return requestForm();
                }
            }
        } catch (final IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onError(e);
                    }
                }

            });
        } finally {
            // Runs on every path, so the connection cannot be used again after one request.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return result;
    }

    private String requestForm() throws IOException {
        printRequest();
        boolean isWithFile = mMultipartPathList.size() > 0 || mFormList.size() > 0;
        if (isWithFile) {
            String boundaryString = genBoundary();
            // The Content-Type must be replaced before getOutputStream, because headers cannot
            // change once the connection is open.
            mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);

            DataOutputStream request = new DataOutputStream(mConnection.getOutputStream());
            writeFormData(boundaryString, request);

            // The closing delimiter ends the body. For one field k=v and boundary B, the bytes are
            // the part from writeFormData followed by "--B--", with no trailing CRLF.
            writeUTF(request, "--" + boundaryString + "--");
            request.flush();
        }

        return getResult();
    }

    private String requestGet() throws IOException {
        printRequest();
        // This call sends the request; the second call inside getResult returns the cached status.
        mConnection.getResponseCode();
        return getResult();
    }

    private String requestWithData() throws IOException {
        printRequest();
        OutputStream request = mConnection.getOutputStream();
        // The header is set by the three-argument constructor or setHeader; any value other than
        // "gzip" sends the body uncompressed.
        String gzipType = mConnection.getRequestProperty("Content-Encoding");
        if (gzipType != null && gzipType.equals(DEFAULT_CONTENT_ENCODING)) {
            byte[] gzipBytes = GzipUtils.compressForGzip(mBody);
            if (gzipBytes == null) {
                Logger.e("null");
                // When compression fails, "" is returned without writing the body or reading a
                // response.
                return "";
            }
            request.write(gzipBytes);
        } else {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            request.write(mBody.getBytes());
        }
        return getResult();
    }

    private void runOnUiThread(Runnable runnable) {
        // The runnable is queued on the main looper and runs after the current worker code.
        mHandler.post(runnable);
    }

    /**
     * Each part is written as, for key "k" and value "v": --B CRLF, then Content-Disposition:
     * form-data; name="k" CRLF, then CRLF, then v, then CRLF. Each file follows as a part with its
     * name as filename, an octet-stream Content-Type and its bytes as the value; a file added
     * without a key takes its name as the part's name too.
     */
    private void writeFormData(String boundaryString, DataOutputStream dos) throws IOException {
        int formListSize = mFormList.size();
        for (int i = 0; i < formListSize; i++) {
            Pair<String, String> pairVal = mFormList.get(i);
            writeUTF(dos, "--" + boundaryString + CRLF);
            writeUTF(dos, "Content-Disposition: form-data; name=\"" + pairVal.first + "\"" + CRLF);
            writeUTF(dos, CRLF);
            writeUTF(dos, pairVal.second);
            writeUTF(dos, CRLF);
            dos.flush();
        }
        for (Pair<String, String> pathVal : mMultipartPathList) {
            File file = new File(pathVal.second);
            writeUTF(dos, "--" + boundaryString + CRLF);
            writeUTF(dos, "Content-Disposition: form-data; name=\"" + (pathVal.first != null ? pathVal.first : file.getName())
                    + "\"; filename=\"" + file.getName() + "\"" + CRLF);
            writeUTF(dos, "Content-Type: application/octet-stream" + CRLF);
            writeUTF(dos, CRLF);
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            writeUTF(dos, CRLF);
            dos.flush();
        }
    }

    /**
     * Writes the raw UTF-8 bytes, unlike DataOutputStream.writeUTF, which adds a two-byte length
     * prefix; for example "é" goes out as exactly two bytes.
     */
    private void writeUTF(DataOutputStream dos, String str) throws IOException {
        byte[] data = str.getBytes("utf8");
        dos.write(data);
    }

    public enum HttpMethod {
        POST, GET
    }

    /**
     * Replaces any existing value for the key. It must be called before the request is sent,
     * because the connection throws IllegalStateException once connected.
     */
    public DfgaHttpEngine setHeader(String key, String value) {
        mConnection.setRequestProperty(key, value);

        return this;
    }

    /**
     * Appends another value for the key instead of replacing it, so both values are sent.
     */
    public DfgaHttpEngine addHeader(String key, String value) {
        mConnection.addRequestProperty(key, value);

        return this;
    }

    public DfgaHttpEngine addFormDataPart(String key, String value) {
        mFormList.add(new Pair<String, String>(key, value));
        return this;
    }

    public DfgaHttpEngine addMultipartFile(String key, String path) {
        if (mMultipartPathList == null) {
            mMultipartPathList = new ArrayList<Pair<String, String>>();
        }
        mMultipartPathList.add(new Pair<String, String>(key, path));
        return this;
    }

    /**
     * A null list is ignored. Each path is added with a null name, so both the part name and the
     * filename become the file's name.
     */
    public DfgaHttpEngine addMultipartFileList(List<String> list) {
        if (list != null) {
            List<Pair<String, String>> tempList = new ArrayList<Pair<String, String>>();
            for (String path : list) {
                tempList.add(new Pair<String, String>(null, path));
            }
            mMultipartPathList.addAll(tempList);
        }
        return this;
    }

    public DfgaHttpEngine setPostBody(String body) {
        mBody = body;
        return this;
    }

    /**
     * The callback is stored before the task is queued so that the worker and error paths can
     * reach it.
     */
    public void enqueue(NetCallback<String> callback) {
        mCallback = callback;
        if (sExecutorService == null) {
            sExecutorService = Executors.newCachedThreadPool();
        }
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final String result = request();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a failure, onError and then onResponse("") both reach the
                        // callback, in that order, because both are posted to the same handler.
                        mCallback.onResponse(result);
                    }
                });
            }
        });
    }

    /**
     * Blocks the calling thread; Android rejects network use on the main thread, so this must be
     * called from a worker thread.
     */
    public String execute() {
        return request();
    }

    /**
     * Builds a fresh map from the form fields; a duplicate key keeps its last value, and the
     * connection is not touched.
     */
    public HashMap<String, String> getFormDataMap() {
        HashMap<String, String> result = new HashMap<String, String>();
        int formListSize = mFormList.size();
        for (int i = 0; i < formListSize; i++) {
            Pair<String, String> pairVal = mFormList.get(i);
            result.put(pairVal.first, pairVal.second);
        }
        return result;
    }

    /**
     * Returns null after printing the error if the connection fails to provide a stream.
     */
    public InputStream obtainInputStream() {
        InputStream is = null;
        try {
            is = mConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

}
