/*
 * Runs an HTTP server on the loopback address that answers each path from the shared ANSWERS map
 * and records every request in REQUESTS, so tests can set replies and then check what was asked.
 * Both collections are static and concurrent because the server's handler thread reads and writes
 * them while test threads change them.
 */
package by.FenriVex.pud.update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The update server the mod's checkers reach in a test, on 127.0.0.1. */
public final class LocalUpdateServer {

    /** Path -> "code body" it answers; any other path gets 404. */
    public static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    /** "path User-Agent" of each request. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private LocalUpdateServer() {}

    /** Starts it and returns its address, such as http://127.0.0.1:PORT. */
    public static String start() {
        try {
            // Port 0 lets the system pick a free port; the one actually bound is read back after
            // start.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ex -> {
                REQUESTS.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("User-Agent"));
                // The entry is split at its first space into a status and a body; the default "404
                // " gives "404" and an empty body. Every entry needs a space after its code,
                // because a[1] is read.
                String[] a = ANSWERS.getOrDefault(ex.getRequestURI().getPath(), "404 ").split(" ", 2);
                byte[] body = a[1].getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer that no body follows; 0 would mean a chunked
                // body.
                ex.sendResponseHeaders(Integer.parseInt(a[0]), body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            http.start();
            return "http://127.0.0.1:" + http.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
