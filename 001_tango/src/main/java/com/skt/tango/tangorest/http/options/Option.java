/*
 * Keys that name client settings: clients, timeouts, default headers, monitors, pool limits,
 * proxy, object mapper and connection manager.
 */
package com.skt.tango.tangorest.http.options;

public enum  Option {

    HTTPCLIENT,
    ASYNCHTTPCLIENT,
    CONNECTION_TIMEOUT,
    SOCKET_TIMEOUT,
    DEFAULT_HEADERS,
    SYNC_MONITOR,
    ASYNC_MONITOR,
    MAX_TOTAL,
    MAX_PER_ROUTE,
    PROXY,
    OBJECT_MAPPER,
    SYNC_CONN_MANAGER

}
