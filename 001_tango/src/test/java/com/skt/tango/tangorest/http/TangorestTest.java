/*
 * Drives the whole request path against a JDK HttpServer on a fixed port. The server records each
 * request in seen and answers with a small JSON body naming the path. Two special paths give a 404
 * HTML reply or a 1.5 s delay, and these drive the failure and timeout tests. Before each test
 * seen is cleared and the timeouts are reset to 10 s. Tests that set an option clear it in
 * finally, because Options is shared by every test in the process.
 */
package com.skt.tango.tangorest.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.skt.tango.common.APIInfo;
import com.skt.tango.jedis.JedisUtil;
import com.skt.tango.tangorest.http.exceptions.TangorestException;
import com.skt.tango.tangorest.http.options.Option;
import com.skt.tango.tangorest.http.options.Options;
import com.skt.tango.tangorest.http.utils.TangoRestLoggingSupport;
import com.skt.tango.tangorest.request.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Requests, host routing and failures against an HTTP server in the test. rest.properties maps
 * msg-gateway.example to its port.
 */
class TangorestTest {

    /**
     * Records one request. The headers map is the exchange's own, and the JDK server stores its
     * keys with only the first letter upper case, hence lookups like "Content-type".
     */
    record Seen(String method, String uri, Map<String, List<String>> headers, byte[] body) {
    }

    static final int PORT = 18090;
    static final String HOST = "http://msg-gateway.example";
    /**
     * A copy-on-write list, because the server's handler thread adds entries while the test thread
     * reads them.
     */
    static final List<Seen> seen = new CopyOnWriteArrayList<>();
    static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        // One context on "/" catches every path.
        server.createContext("/", exchange -> {
            seen.add(new Seen(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes()));
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String type = "application/json";
            String reply = "{\"ok\":true,\"path\":\"" + path + "\"}";
            if (path.equals("/missing")) {
                status = 404;
                type = "text/html";
                reply = "<html><body>not found</body></html>";
            } else if (path.equals("/slow")) {
                try {
                    // Longer than the 300 ms socket timeout set in socketTimeoutIsNotRetried, so
                    // that client gives up before any byte arrives.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the reply is still sent.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // Sends a known length, so the reply is not chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void clear() {
        seen.clear();
        // Restores the defaults after socketTimeoutIsNotRetried lowers them. An unchanged pair
        // keeps the cached client.
        Tangorest.setTimeouts(10000, 10000);
    }

    @Test
    void postJsonThroughTangorest() throws Exception {
        byte[] body = "{\"tokenId\":\"t1\"}".getBytes(StandardCharsets.UTF_8);

        // The header name may be given in any case, since HttpRequest lowercases it before
        // sending.
        HttpResponse<JsonNode> response = Tangorest.post(HOST + "/modules/sms")
                .header("Content-Type", "application/json").body(body).asJson();

        assertEquals(200, response.getStatus());
        assertEquals("OK", response.getStatusText());
        assertEquals("/modules/sms", response.getBody().getObject().getString("path"));
        Seen request = seen.get(0);
        assertEquals("POST", request.method());
        assertEquals("application/json", request.headers().get("Content-type").get(0));
        // This test sets neither of these two headers, so both come from the request side.
        assertEquals("tangorest-java/1.3.11", request.headers().get("User-agent").get(0));
        assertEquals("gzip", request.headers().get("Accept-encoding").get(0));
        assertArrayEquals(body, request.body());
    }

    @Test
    void methodsAndDefaultHeaders() throws Exception {
        // While set, the default headers are added to every request, including requests with no
        // headers of their own.
        Options.setOption(Option.DEFAULT_HEADERS, Map.of("x-remote-id", "user01"));
        try {
            // The query reaches the server in the URI, while the reply's path omits it because the
            // handler uses getPath.
            HttpResponse<String> get = new HttpRequest(HttpMethod.GET, HOST + "/items?page=2").asString();
            assertEquals("{\"ok\":true,\"path\":\"/items\"}", get.getBody());

            new HttpRequest(HttpMethod.PUT, HOST + "/items/1").body("put".getBytes()).asString();
            new HttpRequest(HttpMethod.DELETE, HOST + "/items/1").body("gone".getBytes()).asString();
            new HttpRequest(HttpMethod.PUT, HOST + "/items/1?v=2").body("put".getBytes()).asString();
            // HEAD carries no body, so only the status is checked.
            assertEquals(200, new HttpRequest(HttpMethod.HEAD, HOST + "/items").asString().getStatus());
            new HttpRequest(HttpMethod.PATCH, HOST + "/items/1").body("patch".getBytes()).asString();
            // "+" and an encoded "/" are sent as given
            new HttpRequest(HttpMethod.GET, HOST + "/a+b/c%2Fd%20e").asString();
        } finally {
            // Cleared in finally, so later tests send no default headers.
            Options.setOption(Option.DEFAULT_HEADERS, null);
        }

        assertEquals("GET /items?page=2", seen.get(0).method() + " " + seen.get(0).uri());
        assertEquals("user01", seen.get(0).headers().get("X-remote-id").get(0));
        // PUT is expected to reach the server as POST, with method=put added to the query and the
        // body kept.
        assertEquals("POST /items/1?method=put", seen.get(1).method() + " " + seen.get(1).uri());
        assertEquals("put", new String(seen.get(1).body()));
        // DELETE keeps its verb and its body but also gets a method parameter.
        assertEquals("DELETE /items/1?method=delete", seen.get(2).method() + " " + seen.get(2).uri());
        assertEquals("gone", new String(seen.get(2).body()));
        // When a query is already present, the parameter is joined to it with &.
        assertEquals("POST /items/1?v=2&method=put", seen.get(3).method() + " " + seen.get(3).uri());
        // HEAD and PATCH pass through without a method parameter.
        assertEquals("HEAD /items", seen.get(4).method() + " " + seen.get(4).uri());
        assertEquals("PATCH /items/1 patch", seen.get(5).method() + " " + seen.get(5).uri() + " " + new String(seen.get(5).body()));
        assertEquals("/a+b/c%2Fd%20e", seen.get(6).uri());
    }

    @Test
    void transactionLinesFromManyThreads() throws Exception {
        // System.err is swapped for a buffer because the test reads the transaction lines from it.
        // It is put back in finally even when a thread fails.
        PrintStream err = System.err;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        System.setErr(new PrintStream(lines, true, StandardCharsets.UTF_8));
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        List<Thread> threads = new ArrayList<>();
        try {
            for (int t = 0; t < 8; t++) {
                // Each thread logs its own start time, 400 days apart; thread 1 starts at
                // 34,560,000,000 ms. Times mixed up between threads would then differ by days
                // rather than one millisecond.
                long start = t * 86_400_000L * 400;
                threads.add(new Thread(() -> {
                    try {
                        for (int i = 0; i < 300; i++) {
                            // start and start + 1 are passed as the request and response times, so
                            // each line's two time fields should differ by exactly one
                            // millisecond.
                            TangoRestLoggingSupport.transcation("orig", "tgt", "/x", start, start + 1, 200, "", "1th", "GET");
                        }
                    } catch (Throwable e) {
                        // Errors from worker threads are collected here, because a failure in
                        // another thread would not fail the test on its own.
                        failures.add(e);
                    }
                }));
            }
            threads.forEach(Thread::start);
            for (Thread thread : threads) {
                thread.join();
            }
        } finally {
            System.setErr(err);
        }
        assertEquals(List.of(), failures);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        int count = 0;
        for (String line : lines.toString(StandardCharsets.UTF_8).split("\n")) {
            if (line.contains("|orig|tgt|")) {
                // The fields follow the first " - ", and fields[4] and fields[5] hold the two
                // times in the format above.
                String[] fields = line.substring(line.indexOf(" - ") + 3).split("\\|");
                // request and response times are one millisecond apart
                assertEquals(1, format.parse(fields[5]).getTime() - format.parse(fields[4]).getTime(), line);
                count++;
            }
        }
        // Eight threads times 300 calls; a lost or merged line would change the count.
        assertEquals(2400, count);
    }

    @Test
    void binaryAndObjectBodies() throws Exception {
        HttpRequest request = new HttpRequest(HttpMethod.GET, HOST + "/bin");
        // asBinary hands back the raw reply bytes as a stream.
        assertEquals("{\"ok\":true,\"path\":\"/bin\"}", new String(request.asBinary().getBody().readAllBytes()));

        // without an ObjectMapper the body cannot be read as an object
        assertThrows(TangorestException.class, () -> request.<APIInfo>asObject(APIInfo.class));

        // Installs an ObjectMapper adapter over Jackson. Only readValue matters here; writeValue
        // just uses String.valueOf.
        Options.setOption(Option.OBJECT_MAPPER, new ObjectMapper() {
            private final com.fasterxml.jackson.databind.ObjectMapper jackson = new com.fasterxml.jackson.databind.ObjectMapper();

            public <T> T readValue(String value, Class<T> valueType) {
                try {
                    return jackson.readValue(value, valueType);
                } catch (Exception e) {
                    // Wrapped in an unchecked exception, so the override declares no checked
                    // exception.
                    throw new RuntimeException(e);
                }
            }

            public String writeValue(Object value) {
                return String.valueOf(value);
            }
        });
        try {
            record Reply(boolean ok, String path) {
            }
            // The reply's ok and path fields match the record's components.
            assertEquals(new Reply(true, "/bin"), request.<Reply>asObject(Reply.class).getBody());
        } finally {
            // Cleared so that later tests again see no mapper, which this test's first assertion
            // relies on.
            Options.setOption(Option.OBJECT_MAPPER, null);
        }
    }

    @Test
    void serviceNameIsRoutedThroughRedis() throws Exception {
        JedisUtil jedis = new JedisUtil();
        APIInfo node = new APIInfo();
        node.setContextPath("/tango/service/msa/rest-test-svc");
        node.setIpAddr("127.0.0.1");
        node.setPort(String.valueOf(PORT));
        // updateObject overwrites any key left by an earlier run, pointing the service at the test
        // server's port.
        jedis.updateObject("NODE:rest-test-svc:127.0.0.1:" + PORT, node);
        try {
            // The host is the bare service name, which is expected to resolve through the Redis
            // node to the test server.
            HttpResponse<String> response = new HttpRequest(HttpMethod.GET, "http://rest-test-svc/hello").asString();
            assertEquals(200, response.getStatus());
            assertEquals("/hello", seen.get(0).uri());
        } finally {
            jedis.del("NODE:rest-test-svc:127.0.0.1:" + PORT);
        }
    }

    @Test
    void refusedConnectionFailsAfterThreeAttempts() {
        long start = System.currentTimeMillis();
        TangorestException e = assertThrows(TangorestException.class,
                () -> new HttpRequest(HttpMethod.GET, "http://127.0.0.1:18099/x").asString());
        assertInstanceOf(HttpHostConnectException.class, e.getCause());
        // two pauses of 500 ms lie between the three attempts
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    void notFoundHtmlAsJsonFailsAtOnce() {
        // The 404 HTML cannot be read as JSON, so the call fails. A single recorded request shows
        // it was not retried.
        assertThrows(TangorestException.class, () -> new HttpRequest(HttpMethod.GET, HOST + "/missing").asJson());
        assertEquals(1, seen.size());
    }

    @Test
    void socketTimeoutIsNotRetried() {
        // A 300 ms socket timeout against the 1.5 s delay of /slow. Changing the values clears the
        // cached client, and clear() resets them for the next test.
        Tangorest.setTimeouts(1000, 300);
        TangorestException e = assertThrows(TangorestException.class,
                () -> new HttpRequest(HttpMethod.GET, HOST + "/slow").asString());
        assertInstanceOf(SocketTimeoutException.class, e.getCause());
        // A single recorded request: a timeout is not retried, unlike the refused connection
        // above.
        assertEquals(1, seen.size());
    }
}
