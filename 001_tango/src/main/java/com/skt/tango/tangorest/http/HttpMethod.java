package com.skt.tango.tangorest.http;

/**
 * prepareRequest builds a request object for each of these methods.
 */
public enum HttpMethod {
    /**
     * HTTP GET method.
     */
    GET,
    /**
     * HTTP POST method.
     */
    POST,
    /**
     * HTTP PUT method.
     */
    PUT,
    /**
     * HTTP DELETE method.
     */
    DELETE,
    /**
     * HTTP PATCH method.
     */
    PATCH,
    /**
     * HTTP HEAD method.
     */
    HEAD,
    /**
     * HTTP OPTIONS method.
     */
    OPTIONS;
}
