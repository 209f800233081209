/*
 * Stand-in for the telemetry platform's servers (vcsa and scapi), which can't be had here. It is no part of the
 * service: it lets the acceptor relay to something real on this machine. Start it from the repository root with
 *
 *     java stubs/TelemetryPlatformStub.java 9091 9092 [DATA_DIR]
 *
 * It listens on each port given, prints a line for every request, and answers as the 002_api interfaces document:
 * server time, the data paths (201 or 400), manifests from DATA_DIR/manifests/<collectorId> with ETags, and
 * results from DATA_DIR/results/<objectId or deploymentId>.json. DATA_DIR defaults to stubs/data.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelemetryPlatformStub {
    private static final Pattern DATA_PATH = Pattern.compile("(/ph|/ph-stg)?/api/(hyper|dataapp)/send");
    private static final Pattern BATCH_PATH = Pattern.compile("/sc/api/collectors/([^/]*)/(instances/[^/]+/)?batch");
    private static final Pattern SERVER_TIME_PATH = Pattern.compile("(/ph|/ph-stg)?/api/v1/server_time");
    private static final Pattern MANIFEST_PATH = Pattern.compile("(/ph|/ph-stg)/api/v1/manifest");
    private static final Pattern RESULTS_PATH = Pattern.compile("(/ph|/ph-stg)/api/v1/results");

    private static Path dataDir = Path.of("stubs", "data");

    public static void main(String[] args) throws IOException {
        for (String arg : args) {
            if (!arg.matches("\\d+")) {
                dataDir = Path.of(arg);
            }
        }
        for (String arg : args) {
            if (arg.matches("\\d+")) {
                int port = Integer.parseInt(arg);
                HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
                server.createContext("/", exchange -> handle(port, exchange));
                server.start();
                System.out.println("Telemetry platform stand-in listening on port " + port + ", data in " + dataDir);
            }
        }
    }

    private static void handle(int port, HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            System.out.printf("[%d] %s %s query=%s Content-Type=%s Content-Encoding=%s body=%d bytes: %s%n", port,
                    method, path, query, exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Content-Encoding"), body.length,
                    new String(body, StandardCharsets.UTF_8));
            Map<String, String> params = parseQuery(query);

            Matcher batch = BATCH_PATH.matcher(path);
            if (SERVER_TIME_PATH.matcher(path).matches()) {
                send(exchange, 200, "text/plain", String.valueOf(System.currentTimeMillis()).getBytes());
            } else if (DATA_PATH.matcher(path).matches() || batch.matches()) {
                boolean getAllowed = path.endsWith("/hyper/send");
                String collectorId = batch.matches() ? batch.group(1) : params.get("_c");
                if (!method.equals("POST") && !(getAllowed && method.equals("GET"))) {
                    send(exchange, 405, null, new byte[0]);
                } else if (collectorId == null || collectorId.isEmpty()) {
                    badRequest(exchange, "The collector id is missing.");
                } else if (method.equals("POST") && body.length == 0) {
                    badRequest(exchange, "The payload is missing.");
                } else {
                    send(exchange, 201, null, new byte[0]);
                }
            } else if (MANIFEST_PATH.matcher(path).matches()) {
                manifest(exchange, params.get("collectorId"));
            } else if (RESULTS_PATH.matcher(path).matches()) {
                String id = params.getOrDefault("objectId", params.get("deploymentId"));
                if (id == null) {
                    badRequest(exchange, "Either deploymentId or objectId is required.");
                } else {
                    Path file = dataDir.resolve("results").resolve(id + ".json");
                    send(exchange, 200, "application/json", Files.exists(file) ? Files.readAllBytes(file) : "[]".getBytes());
                }
            } else {
                send(exchange, 404, null, new byte[0]);
            }
        }
    }

    /**
     * The manifest of the collector with an ETag of its bytes; 304 when If-None-Match names that ETag or is "*".
     */
    private static void manifest(HttpExchange exchange, String collectorId) throws IOException {
        if (collectorId == null) {
            badRequest(exchange, "The collectorId is missing.");
            return;
        }
        Path file = dataDir.resolve("manifests").resolve(collectorId);
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, null, new byte[0]);
            return;
        }
        byte[] manifest = Files.readAllBytes(file);
        String etag = "\"" + HexFormat.of().formatHex(sha256(manifest)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        boolean matches = ifNoneMatch != null && Arrays.stream(ifNoneMatch.split(","))
                .map(String::trim)
                .anyMatch(tag -> tag.equals("*") || tag.equals(etag) || tag.equals("W/" + etag));
        send(exchange, matches ? 304 : 200, "text/plain", matches ? new byte[0] : manifest);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                params.putIfAbsent(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void badRequest(HttpExchange exchange, String detail) throws IOException {
        String problem = "{\"title\":\"Bad Request\",\"status\":400,\"detail\":\"" + detail + "\"}";
        send(exchange, 400, "application/problem+json", problem.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
