// Stand-in for the search-by-image service, which cannot be reached here: a small working server on
// 127.0.0.1 that reads the multipart upload and answers with a link to a results page on itself,
// computed from the uploaded image's size and digest; with no image it answers with no link.
package searchbyimage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class SearchByImageServer {
    private final HttpServer server;

    private SearchByImageServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on 127.0.0.1 at a port chosen by the system.
     */
    public static SearchByImageServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SearchByImageServer searchServer = new SearchByImageServer(server);
        server.createContext("/searchbyimage/upload", searchServer::upload);
        server.createContext("/search", searchServer::results);
        server.start();
        return searchServer;
    }

    public String uploadUrl() {
        return base() + "/searchbyimage/upload";
    }

    /**
     * The results page of an uploaded image.
     */
    public String resultLink(byte[] image) throws IOException {
        StringBuilder digest = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(image)) {
                digest.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return base() + "/search?size=" + image.length + "&digest=" + digest;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] image = imagePart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
        if (image == null || image.length == 0) {
            answer(exchange, "<HTML><BODY>No image was received.</BODY></HTML>");
        } else {
            answer(exchange, "<HTML><BODY>The results are <A HREF=\"" + resultLink(image) + "\">here</A>.</BODY></HTML>");
        }
    }

    private void results(HttpExchange exchange) throws IOException {
        answer(exchange, "<HTML><BODY>Pages with matching images (" + exchange.getRequestURI().getQuery() + ")</BODY></HTML>");
    }

    /**
     * The bytes of the "encoded_image" part of a multipart/form-data body, or null.
     */
    private static byte[] imagePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String delimiter = "\r\n--" + contentType.substring(at + "boundary=".length());
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"encoded_image\"")) {
                return part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
