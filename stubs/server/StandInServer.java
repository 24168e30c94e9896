// Stand-in for the AIOC message server (POST /addmsg, GET /getmsgsafter), which the app reaches over
// HTTPS, and for Pastebin's paste API (POST /api/api_post.php, GET /raw/<key>), over HTTP, on the
// JDK's own HTTP(S) server. HTTPS takes the key of -Djavax.net.ssl.keyStore (build-resources.sh makes
// target/standin.p12). Run it alone with `java server.StandInServer [port [tls port]]` (80 and 443
// by default); the app's hosts reach it through -Djdk.net.hosts.file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class StandInServer {
    /** Kept messages: the form fields token, id, msg, date, who. */
    public static final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Kept pastes: the posted form fields and "key". */
    public static final List<Map<String, String>> pastes = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** tls: HTTPS with the JVM's default SSL context, else plain HTTP. */
    public static HttpServer start(int port, boolean tls) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (tls)
            try {
                ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        server.createContext("/addmsg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                messages.add(parseForm(readBody(exchange)));
                answer(exchange, 200, "true");
            }
        });
        server.createContext("/getmsgsafter", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                int from = Integer.parseInt(query.get("id"));
                StringBuilder json = new StringBuilder("{\"msgs\":[");
                int position = 0;
                synchronized (messages) {
                    for (Map<String, String> m : messages) {
                        if (!m.get("token").equals(query.get("token")) || !m.get("who").equals(query.get("who"))) continue;
                        if (position++ < from) continue;
                        if (json.charAt(json.length() - 1) == '}') json.append(',');
                        json.append("{\"msg\":").append(quote(m.get("msg"))).append('}');
                    }
                }
                answer(exchange, 200, json.append("]}").toString());
            }
        });
        server.createContext("/api/api_post.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(readBody(exchange));
                // api_dev_key and any other field go unchecked here; Pastebin's API answers a
                // missing or invalid api_dev_key with a Bad API request error.
                if (!"paste".equals(form.get("api_option"))) {
                    answer(exchange, 200, "Bad API request, invalid api_option");
                } else if (form.get("api_paste_code") == null || form.get("api_paste_code").isEmpty()) {
                    answer(exchange, 200, "Bad API request, api_paste_code was empty");
                } else {
                    // Keys are pb and a six-digit count, so the first paste gets pb000001, unlike
                    // Pastebin's own random keys.
                    String key = String.format("pb%06d", pastes.size() + 1);
                    form.put("key", key);
                    pastes.add(form);
                    answer(exchange, 200, "http://pastebin.com/" + key);
                }
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Both /raw/<key> and /<key> give the bare paste text here, whereas pastebin.com
                // serves an HTML page at /<key>; a key that is not kept gets 404.
                String key = exchange.getRequestURI().getPath().replaceFirst("^/(raw/)?", "");
                synchronized (pastes) {
                    for (Map<String, String> paste : pastes) {
                        if (paste.get("key").equals(key)) {
                            answer(exchange, 200, paste.get("api_paste_code"));
                            return;
                        }
                    }
                }
                answer(exchange, 404, "Not Found");
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int tlsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(port, false);
        start(tlsPort, true);
        System.out.println("Stand-in server on 127.0.0.1:" + port + ", HTTPS on " + tlsPort);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) fields.put(URLDecoder.decode(pair, "UTF-8"), "");
            else fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** A JSON string, non-ASCII escaped as json_encode does, so the answer reads alike in any charset. */
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
