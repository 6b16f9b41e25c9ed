package com.skt.tango.tangorest.request.body;

import com.skt.tango.tangorest.request.BaseRequest;
import com.skt.tango.tangorest.request.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * A byte array body. Its as* methods send the request that it belongs to.
 */
public class RawBody extends BaseRequest implements Body {

    private final byte[] bytes;

    public RawBody(HttpRequest httpRequest, byte[] bytes) {
        super(httpRequest);
        this.bytes = bytes;
    }

    public HttpEntity getEntity() {
        return new ByteArrayEntity(bytes);
    }
}
