// The app's stand-in server for tests and the start (not part of the app). The real hosts cannot be
// had here, so stubs/server/hosts points every host name the app calls at 127.0.0.1 and this
// server answers them all over HTTPS on ports 443 and 8004, routed by path (see StandInStore).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** Set once a server runs in this JVM; a System property, so every classloader sees it. */
    static final String STARTED = "stub.server.started";
    static final String KEYSTORE = "target/stub-keystore.p12";
    static final String DATA = "stubs/server/data.json";
    static final String PASSWORD = "changeit";
    /** A test sets this property to a request's path and query; that request once answers 500. */
    public static final String FAIL_ONCE = "stub.server.fail.once";
    static final String[] HOSTS = {"portal.example", "app.example", "app-portal.example",
            "members.example", "diary-server.example", "data.example", "guide.example",
            "api.example", "videos.example", "doin.example", "chat.example", "app.dojang.example",
            "live.dojang.example", "lessons.dojang.example", "usermap.app.example",
            "usermap.example", "localhost"};

    /**
     * Starts the server once per JVM, whichever classloader asks first. The property is claimed
     * atomically; a caller that finds it claimed but not yet "true" waits for the other start.
     */
    public static synchronized void ensureStarted() {
        Object claimed = System.getProperties().putIfAbsent(STARTED, "starting");
        if (claimed != null) {
            waitForOtherStart();
            return;
        }
        try {
            start();
            System.setProperty(STARTED, "true");
        } catch (Exception | Error e) {
            System.clearProperty(STARTED);
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    /** For manual runs: java -cp ...:android-all.jar stub.StandInServer (from the project root). */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("stub.server.log", "true");
        ensureStarted();
        System.err.println("stand-in server on 127.0.0.1 ports " + System.getProperty("stub.server.ports", "443,8004"));
        Thread.currentThread().join();
    }

    private static void waitForOtherStart() {
        try {
            for (int i = 0; i < 600 && "starting".equals(System.getProperty(STARTED)); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void start() throws Exception {
        SSLContext ssl = sslContext(keystore());
        StandInStore store = new StandInStore(new String(
                Files.readAllBytes(new File(System.getProperty("stub.server.data", DATA)).toPath()),
                StandardCharsets.UTF_8));
        // The HTTP dispatcher threads inherit daemon status from the thread that starts them, so
        // the servers are started from a daemon thread and never keep a JVM alive.
        Throwable[] failure = new Throwable[1];
        List<HttpsServer> servers = new ArrayList<>();
        Thread starter = new Thread(() -> {
            try {
                // Another pair of ports (e.g. -Dstub.server.ports=10443,18004) is for manual runs only.
                for (String port : System.getProperty("stub.server.ports", "443,8004").split(",")) {
                    servers.add(serve(Integer.parseInt(port.trim()), ssl, store));
                }
            } catch (Throwable e) {
                failure[0] = e;
                servers.forEach(server -> server.stop(0));
            }
        }, "stand-in-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw new IOException("could not serve: " + failure[0], failure[0]);
        }
    }

    private static HttpsServer serve(int port, SSLContext ssl, StandInStore store) throws IOException {
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> handle(exchange, store));
        server.start();
        return server;
    }

    /** Makes the key pair with the JDK's keytool when the file is missing; tests trust the same file. */
    static File keystore() throws IOException, InterruptedException {
        File ks = new File(System.getProperty("stub.server.keystore", KEYSTORE)).getAbsoluteFile();
        if (ks.exists()) {
            return ks;
        }
        ks.getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append("dns:").append(host).append(',');
        }
        san.append("ip:127.0.0.1");
        File tmp = new File(ks.getParentFile(), ks.getName() + "." + ProcessHandle.current().pid());
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-alias", "stub", "-dname", "CN=stub", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            tmp.delete();
            throw new IOException("keytool failed: " + out);
        }
        Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        return ks;
    }

    private static SSLContext sslContext(File ks) throws Exception {
        KeyStore store = KeyStore.getInstance(ks, PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange exchange, StandInStore store) throws IOException {
        int status = 200;
        String json;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            if (System.getProperties().remove(FAIL_ONCE, exchange.getRequestURI().toString())) {
                throw new IOException("asked to fail once");
            }
            json = store.answer(exchange.getRequestURI().getPath(), params);
            if (json == null) {
                status = 404;
                json = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            json = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        if (Boolean.getBoolean("stub.server.log")) {
            System.err.println("stand-in: " + exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI() + " -> " + status);
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** Adds the fields of a form-encoded string (UTF-8); later fields win. */
    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }
}
