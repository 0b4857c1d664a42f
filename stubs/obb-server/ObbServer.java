/*
 * Stand-in for the obb check and download server, which is not to be had here. Needs only the JDK:
 *   java stubs/obb-server/ObbServer.java PORT [OBB_FILE [MIN_VERSION]]
 * POST /check reads a DownloadReq and answers DownloadBean's JSON: obbMd5 is OBB_FILE's MD5 (empty
 * when no file is given), obbPath this server's URL of the file, obbSize its bytes, and updatable
 * whether the request's version is at least MIN_VERSION. GET /obb serves the file, from the start
 * of a Range with 206, so that a partial download resumes. The app reaches this server as its HTTP
 * proxy (GlobalConst.SERVER stays as written), so requests are routed by their path alone.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObbServer {

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File obb = args.length > 1 ? new File(args[1]) : null;
        String minVersion = args.length > 2 ? args[2] : "0";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check", exchange -> {
            Matcher version = VERSION.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = String.format("{\"obbMd5\":\"%s\",\"obbPath\":\"http://%s/obb\",\"obbSize\":%d,\"updatable\":%b}",
                    obb == null ? "" : md5(obb), exchange.getRequestHeaders().getFirst("Host"),
                    obb == null ? 0 : obb.length(), version.find() && compare(version.group(1), minVersion) >= 0);
            System.out.println("check: " + answer);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/obb", exchange -> serve(exchange, obb));
        server.start();
        System.out.println("obb server on 127.0.0.1:" + port + (obb == null ? ", no obb file" : ", serving " + obb));
    }

    /** Sends the file whole, or from the first byte of a "bytes=N-" Range. */
    private static void serve(HttpExchange exchange, File obb) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        long from = range == null ? 0 : Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
        System.out.println("download from byte " + from);
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (obb.length() - 1) + "/" + obb.length());
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, obb.length() - from);
        try (InputStream in = new FileInputStream(obb); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(from);
            in.transferTo(out);
        }
    }

    private static String md5(File file) throws IOException {
        try (DigestInputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"))) {
            in.transferTo(OutputStream.nullOutputStream());
            return String.format("%032x", new BigInteger(1, in.getMessageDigest().digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int order = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }
}
