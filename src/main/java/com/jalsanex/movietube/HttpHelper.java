/*
 * Sends a form-encoded POST to the given URL and returns the response body as a UTF-8 string, or
 * null if any step throws.
 */
package com.jalsanex.movietube;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Plain HTTP for the payment pages: a form-encoded POST (method 2, the only one the app asks for). */
public class HttpHelper {
    public String post(String url, int method, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair p : params) {
                // A '&' goes only between pairs, so two pairs become "a=1&b=2", with no leading or
                // trailing separator.
                if (form.length() > 0) form.append('&');
                // URLEncoder encodes both name and value as UTF-8 form data, so a space becomes
                // '+' and '&' becomes "%26", and neither can break the pair structure.
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(QueryUtils.nullToEmpty(p.getValue())), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // For a status of 400 or above the error stream is read instead, so the error body
            // comes back as text rather than as an exception. getErrorStream can return null,
            // which the in != null test in the read loop covers.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            // Every failure, whether in encoding, the connection or reading, collapses to a null
            // result.
            e.printStackTrace();
            return null;
        }
    }
}
