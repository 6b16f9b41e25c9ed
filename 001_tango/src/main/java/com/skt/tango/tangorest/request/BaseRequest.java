/*
 * Base for request builders. It holds an HttpRequest and sends it through HttpClientHelper. Each
 * as* method picks how the response body is converted: text, JSON, a caller-given class, or a raw
 * InputStream.
 */
package com.skt.tango.tangorest.request;

import com.skt.tango.tangorest.http.HttpClientHelper;
import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.JsonNode;
import com.skt.tango.tangorest.http.exceptions.TangorestException;

import java.io.InputStream;

public abstract class BaseRequest{
    protected static final String UTF_8 = "UTF-8";
    protected HttpRequest httpRequest;

    protected BaseRequest(HttpRequest httpRequest){
        this.httpRequest = httpRequest;
    }

    public HttpRequest getHttpRequest(){
        return httpRequest;
    }

    /**
     * Leaves httpRequest null until a subclass assigns the protected field; every as* method
     * passes that field to the helper as is.
     */
    protected BaseRequest(){
    }

    public HttpResponse<String> asString() throws TangorestException{
        return HttpClientHelper.request(httpRequest, String.class);
    }

    public HttpResponse<JsonNode> asJson() throws TangorestException{
        return HttpClientHelper.request(httpRequest, JsonNode.class);
    }

    /**
     * The unchecked cast lets a subtype token, such as ArrayList.class when T is List, still type
     * the response as HttpResponse<T>.
     */
    @SuppressWarnings("unchecked")
    public <T> HttpResponse<T> asObject(Class<? extends T> responseClass) throws TangorestException{
        return HttpClientHelper.request(httpRequest, (Class<T>) responseClass);
    }

    public HttpResponse<InputStream> asBinary() throws TangorestException{
        return HttpClientHelper.request(httpRequest, InputStream.class);
    }

}
