/*
 * Stand-in for the sitehub server (portal., pass. and www.sitehub.example), which can't be reached
 * from here: a small HTTPS server on 127.0.0.1:443 with its own accounts (accounts.txt beside this
 * folder) and tokens, serving the static files under www/. The JVM that runs the app maps the three
 * host names to this machine and trusts this server's key (see pom.xml: hosts file, key store).
 */
package sitehub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class SitehubServer {
    static final Path DIR = Paths.get("stubs", "server");
    private static HttpsServer server;
    /** account -> {password, "1" once the pledge is accepted, else "0"} */
    private static final Map<String, String[]> accounts = new HashMap<>();
    /** issued token -> account */
    private static final Map<String, String> tokens = new HashMap<>();

    /** Starts the server once for this JVM; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        for (String line : Files.readAllLines(DIR.resolve("accounts.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !line.startsWith("#")) {
                accounts.put(fields[0], new String[]{fields[1], fields[2]});
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", SitehubServer::handle);
        server.start();
    }

    /** Stops the server, as if the device were offline; start() brings it back. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static synchronized String issueToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        if (path.equals("/auth/check-token")) {
            String token = form.get("token");
            if (token != null && tokens.containsKey(token)) {
                exchange.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/");
                send(exchange, 200, "application/json", "{\"success\":true}");
            } else {
                send(exchange, 200, "application/json", "{\"success\":false}");
            }
        } else if (path.equals("/auth/sitehub")) {
            String name = form.get("txtUserName");
            String[] account = name == null ? null : accounts.get(name);
            if (account == null || !account[0].equals(form.get("txtUserPassword"))) {
                send(exchange, 200, "application/json", "{\"success\":false,\"msg\":\"账号或密码错误\"}");
            } else if (!account[1].equals("1") && !"1".equals(form.get("agree"))) {
                send(exchange, 200, "application/json", "{\"success\":false,\"msg\":\"agree\"}");
            } else {
                account[1] = "1";
                send(exchange, 200, "application/json", "{\"success\":true,\"redirect\":"
                        + "\"https://portal.sitehub.example/android20210409/index.html?token=" + issueToken(name) + "\"}");
            }
        } else if (path.equals("/Auth/vvcodeImg")) {
            BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, 80, 30);
            graphics.setColor(Color.BLACK);
            graphics.drawString(String.format("%04d", new Random().nextInt(10000)), 20, 20);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            Path file = DIR.resolve("www" + path).normalize();
            if (Files.isDirectory(file)) {
                file = file.resolve("index.html");
            }
            if (file.startsWith(DIR.resolve("www")) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
