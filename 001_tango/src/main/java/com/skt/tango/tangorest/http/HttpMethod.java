package com.skt.tango.tangorest.http;

/**
 * prepareRequest builds a request object only for GET, POST, PUT and DELETE.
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
