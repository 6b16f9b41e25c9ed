/*
 * Supplies a request body as an Apache HttpClient HttpEntity.
 */
package com.skt.tango.tangorest.request.body;

import org.apache.http.HttpEntity;

public interface Body {
    HttpEntity getEntity();
}
