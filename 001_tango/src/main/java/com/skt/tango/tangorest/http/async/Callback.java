/*
 * Receives the outcome of an asynchronous request: a typed response on success, a
 * TangorestException on failure, or a cancellation.
 */
package com.skt.tango.tangorest.http.async;

import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.exceptions.TangorestException;

public interface Callback<T> {

    public void completed(HttpResponse<T> response);

    public void failed(TangorestException e);

    public void cancelled();

}
