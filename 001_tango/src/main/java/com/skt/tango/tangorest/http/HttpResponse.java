/*
 * Reads a whole HttpClient response when it is constructed. The status line is taken first. The
 * entity bytes are then read once and decoded as text in the entity's charset, or UTF-8 when it
 * has none. That text or those bytes become the body type the caller asked for. JsonNode, String
 * and InputStream are built directly, and any other class goes through the ObjectMapper shared in
 * Options, so that option must be set before such a response is read. A response without an entity
 * leaves the body null.
 */
package com.skt.tango.tangorest.http;

import com.skt.tango.tangorest.http.options.Option;
import com.skt.tango.tangorest.http.options.Options;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

/**
 * The status and the whole body of a response, read at once, with the body as T: String,
 * JsonNode, InputStream or a class that the ObjectMapper under Option.OBJECT_MAPPER reads.
 */
public class HttpResponse<T> {

    private final int status;
    private final String statusText;
    private T body;

    @SuppressWarnings("unchecked")
    public HttpResponse(org.apache.http.HttpResponse response, Class<T> responseClass) throws IOException {
        this.status = response.getStatusLine().getStatusCode();
        this.statusText = response.getStatusLine().getReasonPhrase();

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // EntityUtils reads the stream to its end, so the same bytes can be decoded as text
            // and still handed out again as raw bytes.
            byte[] bytes = EntityUtils.toByteArray(entity);
            ContentType contentType = ContentType.get(entity);
            // A content type without a charset parameter, such as a bare application/json, falls
            // back to UTF-8 rather than the platform default.
            Charset charset = (contentType != null && contentType.getCharset() != null) ? contentType.getCharset() : StandardCharsets.UTF_8;
            String text = new String(bytes, charset);

            if (JsonNode.class.equals(responseClass)) {
                // Surrounding whitespace is trimmed before the text is handed to JsonNode together
                // with the status code.
                this.body = (T) new JsonNode(status, text.trim());
            } else if (String.class.equals(responseClass)) {
                this.body = (T) text;
            } else if (InputStream.class.equals(responseClass)) {
                // Built from the raw bytes rather than the decoded text, so binary bodies come
                // back unchanged.
                this.body = (T) new ByteArrayInputStream(bytes);
            } else {
                ObjectMapper objectMapper = (ObjectMapper) Options.getOption(Option.OBJECT_MAPPER);
                if (objectMapper == null) {
                    throw new IllegalStateException("No ObjectMapper is set under Option.OBJECT_MAPPER to read " + responseClass.getName());
                }
                this.body = objectMapper.readValue(text, responseClass);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public T getBody() {
        return body;
    }
}
