/*
 * Works on the bytes the converter already produced; every path, parse failure included, ends in
 * execution.execute.
 */
package com.zaldara.epic.yixin.data.rest;

import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Sends the session of the request body (BaseRequest.Uid and BaseRequest.Token) also as HTTP Basic
 * credentials. A request without a session goes out unchanged.
 */
public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public HttpBasicAuthenticatorInterceptor() {
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Only a body whose first byte is '{' is parsed; empty bodies and ones starting with
        // whitespace or '[' go straight out.
        if (body != null && body.length > 0 && body[0] == '{') {
            try {
                // path never yields null: a missing BaseRequest gives a missing node, and its
                // fields then read as the empty default.
                JsonNode session = MAPPER.readTree(body).path("BaseRequest");
                String uid = session.path("Uid").asText("");
                String token = session.path("Token").asText("");
                // Both must be non-empty; Uid 7 and Token abc give "Basic " plus the Base64 of
                // "7:abc".
                if (uid.length() > 0 && token.length() > 0) {
                    // NO_WRAP keeps the value on one line, as a header needs; set replaces any
                    // earlier Authorization header.
                    String credentials = Base64.encodeToString((uid + ":" + token).getBytes(UTF8), Base64.NO_WRAP);
                    request.getHeaders().set("Authorization", "Basic " + credentials);
                }
            } catch (IOException e) {
                // not a JSON body: no credentials to send
            }
        }
        return execution.execute(request, body);
    }
}
