// Stand-in for the app's two content hosts (static.ringtone-app.example and media.ringtones.example):
// an HTTP/1.1 server on 127.0.0.1 that serves the files of one folder by the request's path, for
// any host. Point a JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** A running server for the files under root; port 0 takes any free port. */
    public static ContentServer start(File root, int port) throws IOException {
        ContentServer s = new ContentServer(root, port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A proxied request names an absolute URI; only its path counts.
            String path = exchange.getRequestURI().getPath();
            File file = path == null ? null : new File(root, path).getCanonicalFile();
            String method = exchange.getRequestMethod();
            if (file == null || !file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            long length = file.length(), start = 0, end = length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type
                    : file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = end - start + 1;
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(start);
                byte[] buffer = new byte[8192];
                for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Usage: ContentServer folder [port]; prints the port and serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <folder> [port]");
            System.exit(2);
        }
        ContentServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.port());
    }
}
