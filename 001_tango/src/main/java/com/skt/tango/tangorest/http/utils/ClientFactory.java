/*
 * Builds the shared HttpClient lazily and stores it under Option.HTTPCLIENT, so later calls return
 * that client until the option is cleared. Its timeouts come from Options, defaulting to 10 s for
 * connecting and 60 s for the socket.
 */
package com.skt.tango.tangorest.http.utils;

import com.skt.tango.tangorest.http.options.Option;
import com.skt.tango.tangorest.http.options.Options;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class ClientFactory {

    private static final long CONNECTION_TIMEOUT = 10000;
    private static final long SOCKET_TIMEOUT = 60000;

    /**
     * The client under Option.HTTPCLIENT, built with the timeouts in Options when there is none.
     * HttpClientHelper makes the retries, so the client makes none of its own.
     */
    public static synchronized HttpClient getHttpClient() {
        HttpClient client = (HttpClient) Options.getOption(Option.HTTPCLIENT);
        // The method is synchronized, so two threads that both find no client cannot each build
        // one.
        if (client == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(timeout(Option.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT))
                    .setConnectionRequestTimeout(timeout(Option.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT))
                    .setSocketTimeout(timeout(Option.SOCKET_TIMEOUT, SOCKET_TIMEOUT))
                    .build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).disableAutomaticRetries().build();
            Options.setOption(Option.HTTPCLIENT, client);
        }
        return client;
    }

    private static int timeout(Option option, long defaultValue) {
        Object value = Options.getOption(option);
        // A stored value may be any Number. Its long value is cast to int because RequestConfig
        // takes int milliseconds.
        return (int) (value == null ? defaultValue : ((Number) value).longValue());
    }
}
