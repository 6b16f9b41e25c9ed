package com.skt.tango.tangorest.request;

import com.skt.tango.tangorest.http.HttpMethod;
import com.skt.tango.tangorest.request.body.Body;
import com.skt.tango.tangorest.request.body.RawBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers and an optional body. Header names are kept in lower
 * case, and a name may carry several values.
 */
public class HttpRequest extends BaseRequest {

    private final HttpMethod httpMethod;
    private final String url;
    private final Map<String, List<String>> headers = new HashMap<String, List<String>>();
    private Body body;

    public HttpRequest(HttpMethod method, String url) {
        this.httpMethod = method;
        this.url = url;
        super.httpRequest = this;
    }

    public HttpRequest header(String name, String value) {
        headers.computeIfAbsent(name.trim().toLowerCase(), key -> new ArrayList<String>()).add(value);
        return this;
    }

    /**
     * Sends the bytes as the request body.
     */
    public RawBody body(byte[] bytes) {
        RawBody rawBody = new RawBody(this, bytes);
        this.body = rawBody;
        return rawBody;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Body getBody() {
        return body;
    }
}
