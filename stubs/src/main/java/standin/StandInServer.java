/*
 * Stand-in for the two outside hosts that the project posts to, which cannot be had here:
 * the message gateway (msg-gateway.example: SMS, MMS and email) and the auth token service
 * (auth-backend.example, a sign-in service: a plain stand-in answering from tokens.json).
 * rest.properties points both host names at this server on this machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    /** A message that the gateway accepted. */
    public record Message(String kind, String receiver, String title, String text) {
    }

    private final HttpServer server;
    private final JSONObject tokens;
    private final List<Message> outbox = Collections.synchronizedList(new ArrayList<Message>());

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("tokens.json")) {
            tokens = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/modules/sms", exchange -> handle(exchange, "SMS"));
        server.createContext("/modules/mms", exchange -> handle(exchange, "MMS"));
        server.createContext("/transfer/email/send", exchange -> handle(exchange, "EMAIL"));
        server.createContext("/tango-common-business-biz/main/auth/token/auth/user", exchange -> handle(exchange, "AUTH"));
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public List<Message> outbox() {
        return outbox;
    }

    private void handle(HttpExchange exchange, String kind) throws IOException {
        int status;
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("AUTH".equals(kind)) {
                JSONObject user = tokens.optJSONObject(body.optString("tokenId"));
                status = user == null ? 401 : 200;
                reply = user == null ? new JSONObject().put("error", "unknown token") : user;
            } else {
                Message message = message(kind, body);
                if (message.receiver() == null || message.text() == null) {
                    status = 400;
                    reply = new JSONObject().put("error", "a receiver and a text are required");
                } else {
                    outbox.add(message);
                    System.out.println("OUTBOX " + kind + " to " + message.receiver() + ": "
                            + (message.title() == null ? "" : message.title() + " | ") + message.text());
                    status = 200;
                    reply = new JSONObject().put("result", "OK").put("count", 1);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = new JSONObject().put("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the receiver and text of an SmsVO, MmsVO or EmailVO; either is null when missing. */
    private static Message message(String kind, JSONObject body) {
        String receiver;
        String title = null;
        String text;
        if ("EMAIL".equals(kind)) {
            receiver = first(body.optJSONArray("rcprNorAddrs"), null);
            title = text(body, "emailTitlNm");
            text = text(body, "emailCtt");
        } else {
            receiver = first(body.optJSONArray("rcprList"), "msgRcprTlno");
            if ("MMS".equals(kind)) {
                title = text(body, "smsMmsOgTitlNm");
                text = first(body.optJSONArray("ogMsgCttcList"), "ogMsgCttc");
            } else {
                text = text(body, "ogMsgCttc");
            }
        }
        return new Message(kind, receiver, title, text);
    }

    private static String first(JSONArray array, String key) {
        if (array == null || array.isEmpty()) {
            return null;
        }
        if (key == null) {
            return array.isNull(0) || array.optString(0).isEmpty() ? null : array.optString(0);
        }
        JSONObject item = array.optJSONObject(0);
        return item == null ? null : text(item, key);
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) || object.optString(key).isEmpty() ? null : object.optString(key);
    }

    /** Starts the stand-in on the port given as the first argument (18090 by default). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("stand-in for msg-gateway.example and auth-backend.example on 127.0.0.1:" + port);
    }
}
