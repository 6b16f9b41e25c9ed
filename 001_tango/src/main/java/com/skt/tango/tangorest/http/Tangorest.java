/*
 * Offers static entry points. post starts a request builder, and setTimeouts stores the timeouts
 * that ClientFactory reads from Options when it builds the shared client.
 */
package com.skt.tango.tangorest.http;

import com.skt.tango.tangorest.http.options.Option;
import com.skt.tango.tangorest.http.options.Options;
import com.skt.tango.tangorest.request.HttpRequest;

public class Tangorest {

    public static HttpRequest post(String url) {
        return new HttpRequest(HttpMethod.POST, url);
    }

    /**
     * Timeouts in milliseconds for the next requests. The client is built again when they change.
     */
    public static void setTimeouts(long connectionTimeout, long socketTimeout) {
        // On the first call both options are unset, so the values are stored. Later calls act only
        // when a value differs, and clearing HTTPCLIENT makes the next getHttpClient build a new
        // client. Boxing to Long matters because Long.equals is false for an Integer.
        if (!Long.valueOf(connectionTimeout).equals(Options.getOption(Option.CONNECTION_TIMEOUT))
                || !Long.valueOf(socketTimeout).equals(Options.getOption(Option.SOCKET_TIMEOUT))) {
            Options.setOption(Option.CONNECTION_TIMEOUT, connectionTimeout);
            Options.setOption(Option.SOCKET_TIMEOUT, socketTimeout);
            Options.setOption(Option.HTTPCLIENT, null);
        }
    }
}
