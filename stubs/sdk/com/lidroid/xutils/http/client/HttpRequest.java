// Stand-in for xUtils 2's HttpRequest: sends one request over HttpURLConnection, multipart/form-data
// when a file is among the body fields, else a url-encoded form; reports upload progress.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Here HttpRequest is a plain class driving HttpURLConnection, unlike xUtils, where it extends
 * Apache HttpClient's request base class.
 */
public class HttpRequest {
    /**
     * Only four methods exist in this stub; xUtils' HttpMethod also lists HEAD, OPTIONS, TRACE and
     * others.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public interface ProgressListener {
        void onProgress(long total, long current);
    }

    private final HttpMethod method;
    private final String url;
    private int statusCode;

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Returns the response body as text; a status outside 2xx throws HttpException with that status. */
    public String execute(RequestParams params, int timeout, ProgressListener progress) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (params != null && !params.getBodyParams().isEmpty() && method != HttpMethod.GET) {
                writeBody(conn, params, progress);
            }
            int code = statusCode = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : readAll(in);
            if (code < 200 || code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            return body;
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    private void writeBody(HttpURLConnection conn, RequestParams params, ProgressListener progress) throws IOException {
        conn.setDoOutput(true);
        if (!params.hasFile()) {
            StringBuilder sb = new StringBuilder();
            for (RequestParams.Part p : params.getBodyParams()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.value == null ? "" : (String) p.value, "UTF-8"));
            }
            byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            if (progress != null) progress.onProgress(bytes.length, bytes.length);
            return;
        }
        String boundary = "----xutils" + System.currentTimeMillis();
        List<byte[]> heads = new ArrayList<byte[]>();
        long total = 0;
        for (RequestParams.Part p : params.getBodyParams()) {
            StringBuilder h = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.name).append('"');
            if (p.value instanceof File) {
                File f = (File) p.value;
                String type = URLConnection.guessContentTypeFromName(f.getName());
                h.append("; filename=\"").append(f.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                total += f.length();
            } else {
                h.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p.value == null ? "" : p.value);
            }
            byte[] b = h.toString().getBytes(StandardCharsets.UTF_8);
            heads.add(b);
            total += b.length + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        total += end.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long current = 0;
        byte[] buf = new byte[8192];
        for (int i = 0; i < heads.size(); i++) {
            RequestParams.Part p = params.getBodyParams().get(i);
            out.write(heads.get(i));
            current += heads.get(i).length;
            if (p.value instanceof File) {
                InputStream in = new FileInputStream((File) p.value);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        current += n;
                        if (progress != null) progress.onProgress(total, current);
                    }
                } finally {
                    in.close();
                }
            }
            out.write('\r');
            out.write('\n');
            current += 2;
        }
        out.write(end);
        out.close();
        if (progress != null) progress.onProgress(total, total);
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
