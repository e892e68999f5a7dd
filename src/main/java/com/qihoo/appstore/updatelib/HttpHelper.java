/*
 * Wraps HttpURLConnection for the update library with 30-second connect and read timeouts. Every
 * request goes through open, which rewrites the URL with serverUrl, and each method disconnects in
 * a finally block. One get returns the body as a string, the other streams a download to a file
 * and reports progress, and getReslUrl returns the address reached after redirects.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级库的HTTP访问。设置了系统属性 "sdk.server" 时，请求发往它所说的服务器(保留路径和参数)。
 */
class HttpHelper {
    private static final int TIMEOUT = 30 * 1000;

    /** 下载进度 */
    interface ProgressListener {
        void onProgressChanged(long progress, long max);
    }

    /** GET url，返回内容；服务器没有返回200时为null */
    static String get(Context context, String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(connection.getInputStream(), out, 0, null);
            // The whole body is buffered in memory before it is decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** 跟随跳转后的真实下载地址 */
    static String getReslUrl(Context context, String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            // Asking for the response code performs the request, so getURL then reports the final
            // address after any redirects HttpURLConnection followed.
            connection.getResponseCode();
            return connection.getURL().toString();
        } finally {
            connection.disconnect();
        }
    }

    /** 把 url 下载到 dest，边下载边报告进度，返回 dest 的路径 */
    static String get(Context context, String url, File dest, ProgressListener listener) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            try (OutputStream out = new FileOutputStream(dest)) {
                // max is the Content-Length, or -1 when the server sends none, and it reaches the
                // listener unchanged.
                copy(connection.getInputStream(), out, connection.getContentLengthLong(), listener);
            }
            return dest.getPath();
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out, long max, ProgressListener listener) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            long progress = 0;
            // Stops at end of stream, where read returns -1. progress is the running byte total,
            // for example 4096 and then 8192 after two full buffers.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                progress += n;
                if (listener != null) {
                    listener.onProgressChanged(progress, max);
                }
            }
        } finally {
            in.close();
        }
    }

    /** 请求实际发往的地址: 设置了 "sdk.server" 时为它加上 url 的路径和参数 */
    private static String serverUrl(String url) {
        String server = System.getProperty("sdk.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int host = url.indexOf("://");
        int path = host < 0 ? 0 : url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
