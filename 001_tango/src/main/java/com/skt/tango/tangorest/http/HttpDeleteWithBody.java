/*
 * Lets a DELETE request carry an entity, which HttpClient's plain delete request cannot; the
 * method name is always DELETE.
 */
package com.skt.tango.tangorest.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A DELETE request that carries an entity.
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public HttpDeleteWithBody(String uri) {
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
