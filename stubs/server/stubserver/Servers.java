// Stand-in for the taxi backend and Google's web services, written for tests: starts both servers.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs the backend and Google's web services on 127.0.0.1, both over HTTPS (paths under /maps/ are Google's, the
 * rest the backend's). The HTTP is read by hand from the
 * socket because the app sends request lines that the JDK's own HttpServer refuses with 400 (a raw "|" in the
 * directions waypoints; a "%" that starts no escape): here the target is split and decoded leniently. One request
 * per connection.
 */
public final class Servers {
    // Office settings, each overridable by a system property.
    static final String GOOGLE_KEY = System.getProperty("stub.google_key", "stand-in-maps-key");
    static final String PAY_TIME = System.getProperty("stub.pay_time", "paylater");
    static final String STRIPE_KEY = System.getProperty("stub.stripe_key", "pk_test_stand_in");
    static final String BRAINTREE_TOKEN = System.getProperty("stub.braintree_token", "stand-in-client-token");

    private static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** A status code and a JSON body. */
    record Answer(int status, String body) {
    }

    /** Answers one request from its decoded path and parameters. */
    interface Handler {
        Answer handle(String path, Map<String, String> params);
    }

    private Servers() {
    }

    public static void main(String[] args) throws Exception {
        Places places = Places.load(Paths.get(System.getProperty("stub.places", "stubs/places.tsv")));
        Backend backend = new Backend(places);
        Google google = new Google(places);
        InetAddress local = InetAddress.getByName("127.0.0.1");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stubs/servers.p12")))) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        ServerSocket secure = tls.getServerSocketFactory().createServerSocket();
        secure.setReuseAddress(true);
        secure.bind(new InetSocketAddress(local, Integer.getInteger("stub.port", 443)), 50);

        serve(secure, "stub", (path, params) -> path.startsWith("/maps/") ? google.handle(path, params) : backend.handle(path, params));
        System.out.println("stub servers ready");
        System.out.flush();
    }

    private static void serve(ServerSocket server, String name, Handler handler) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    WORKERS.execute(() -> exchange(socket, name, handler));
                } catch (IOException e) {
                    System.err.println(name + ": accept failed: " + e);
                }
            }
        }, name);
        acceptor.start();
    }

    private static void exchange(Socket socket, String name, Handler handler) {
        try (socket) {
            socket.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int length = 0;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(length);

            // "METHOD target VERSION"; a target with raw spaces keeps them.
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            int question = target.indexOf('?');
            String path = decode(question < 0 ? target : target.substring(0, question));
            Map<String, String> params = new LinkedHashMap<>();
            if (question >= 0) {
                parseParams(target.substring(question + 1), params);
            }
            parseParams(new String(body, StandardCharsets.ISO_8859_1), params);
            System.err.println(name + ": " + path + (params.containsKey("type") ? " type=" + params.get("type") : ""));

            Answer answer;
            try {
                answer = handler.handle(path, params);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = new Answer(500, Json.write(Json.obj("error", e.toString())));
            }
            byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + answer.status() + (answer.status() == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: application/json; charset=UTF-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println(name + ": " + e);
        }
    }

    /** One header line, bytes kept as ISO-8859-1 chars (decode() turns them back into UTF-8 text). */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            if (b != '\r') {
                line.append((char) b);
            }
            if (line.length() > 65536) {
                throw new IOException("header line too long");
            }
        }
        return line.toString();
    }

    /** Splits "a=1&b=2" into the map; a repeated name keeps its last value. */
    static void parseParams(String raw, Map<String, String> into) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** The trimmed value of name in the map, or "" without one. */
    static String value(Map<String, String> map, String name) {
        return map.getOrDefault(name, "").trim();
    }

    /** URL-decoding ("+" is a space, %XX a byte, UTF-8) that keeps a malformed escape as it is. */
    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
