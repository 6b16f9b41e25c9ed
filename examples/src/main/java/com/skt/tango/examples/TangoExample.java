/*
 * Runs one of three modes chosen by the first argument. daemon registers a znode with leader
 * election. service starts a JDK HttpServer on the loopback address that answers every path with a
 * JSON echo, then registers under the msa path. call sends one request through Tangorest and exits
 * with status 0, or 1 on an exception. The daemon and service modes keep the JVM running by
 * joining the main thread on itself.
 */
package com.skt.tango.examples;

import com.skt.tango.common.MicroServiceConstants.Delimiter;
import com.skt.tango.common.MicroServiceConstants.Znode;
import com.skt.tango.tangorest.http.HttpMethod;
import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.Tangorest;
import com.skt.tango.tangorest.request.HttpRequest;
import com.skt.tango.zookeeperclient.ZooKeeperClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * 001_tango by use, one mode a JVM:
 *   daemon NAME PORT      registers /tango/service/daemon/NAME with leader election and keeps running
 *   service NAME PORT     answers HTTP on PORT, registers /tango/service/msa/NAME and keeps running
 *   call URL [BODY]       GET (POST with a JSON body) through Tangorest; prints status and body,
 *                         or the exception and ends with status 1
 */
public class TangoExample {

    public static void main(String[] args) throws Exception {
        // Both the served and the registered address are the loopback one, so other hosts cannot
        // reach them.
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        switch (args[0]) {
            case "daemon": {
                ZooKeeperClient client = ZooKeeperClient.getInstance();
                // The znode path is Znode.daemon's path, the path delimiter and the name. The
                // trailing true, absent in service mode, is the leader-election registration.
                client.regist(Znode.daemon.path() + Delimiter.path.value() + args[1], ip, args[2], true);
                System.out.println("daemon " + args[1] + " registered: " + client.isRegist() + ", master: " + client.isMaster());
                // A thread joining itself never returns, so the process stays up and the break
                // below is not reached.
                Thread.currentThread().join();
                break;
            }
            case "service": {
                String name = args[1];
                int port = Integer.parseInt(args[2]);
                // A backlog of 0 leaves the queue length to the system default.
                HttpServer server = HttpServer.create(new InetSocketAddress(ip, port), 0);
                server.createContext("/", exchange -> {
                    // The reply echoes the service name, the port and the request URI, so a caller
                    // can tell which instance answered.
                    byte[] reply = ("{\"service\":\"" + name + "\",\"port\":" + port + ",\"path\":\""
                            + exchange.getRequestURI() + "\"}\n").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    // The length is the UTF-8 byte count, which is what the header needs, not the
                    // character count.
                    exchange.sendResponseHeaders(200, reply.length);
                    // Closing the response body completes the exchange.
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(reply);
                    }
                });
                // The server is started before registering, so the endpoint is already answering
                // once it is published.
                server.start();
                ZooKeeperClient client = ZooKeeperClient.getInstance();
                client.regist(Znode.msa.path() + Delimiter.path.value() + name, ip, args[2]);
                System.out.println("service " + name + " on " + ip + ":" + port + " registered: " + client.isRegist());
                Thread.currentThread().join();
                break;
            }
            case "call": {
                try {
                    // A third argument makes this a POST with that text as a JSON body. Otherwise
                    // a plain GET is built with HttpRequest.
                    HttpResponse<String> response = args.length > 2
                            ? Tangorest.post(args[1]).header("Content-Type", "application/json")
                                    .body(args[2].getBytes(StandardCharsets.UTF_8)).asString()
                            : new HttpRequest(HttpMethod.GET, args[1]).asString();
                    System.out.println(response.getStatus() + " " + response.getStatusText());
                    System.out.println(response.getBody());
                } catch (Exception e) {
                    // the Redis client that discovery opened keeps the JVM alive, so it ends here too
                    e.printStackTrace();
                    System.exit(1);
                }
                // The explicit exit is also needed on success, for the same reason as in the catch
                // block.
                System.exit(0);
                break;
            }
            default:
                System.err.println("usage: daemon NAME PORT | service NAME PORT | call URL [BODY]");
                // An unknown mode prints the usage line and exits with status 2.
                System.exit(2);
        }
    }
}
