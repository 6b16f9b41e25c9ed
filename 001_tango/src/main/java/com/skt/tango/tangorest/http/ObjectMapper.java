/*
 * Converts strings to objects of a requested class, and objects back to strings.
 */
package com.skt.tango.tangorest.http;

public interface ObjectMapper {
    <T> T readValue(String value, Class<T> valueType);

    String writeValue(Object value);
}
