/*
 * Stand-in for MLDonkey's core (the raw resource "mlnet"), which can't be had: the build copies
 * this Java source file into that resource, and the loader's stand-in runs it with
 * "java --source 17". It contacts nothing else. It works in $MLDONKEY_DIR, writes its log to the
 * -log_file file and its start-up lines to standard output, and serves MLDonkey's web interface
 * on 127.0.0.1:4080:
 *   /                          a plain page listing the downloads it was given
 *   /submit?q=dllink+LINK      takes a link; for ed2k://|file|NAME|SIZE|HASH|/ it first makes the
 *                              empty file temp/urn_ed2k_HASH (HASH in upper case) of SIZE bytes
 * Users: admin with an empty password, unless $MLDONKEY_DIR/users has lines "user:password".
 * A request without Basic auth counts as admin with no password; a mismatch answers 401.
 * On SIGTERM it logs that it stops and ends.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mlnet {
    private static final int CHUNK = 1 << 20;
    /** Pause after each chunk of zeros, so the file grows at about a phone's storage speed. */
    private static final int CHUNK_PAUSE_MS = 20;

    private static final List<String> downloads = new ArrayList<>();
    private static PrintWriter log;
    private static File dir;

    public static void main(String[] args) throws Exception {
        String logFile = "mlnet.log";
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("-log_file")) logFile = args[i + 1];
        String mlDir = System.getenv("MLDONKEY_DIR");
        dir = new File(mlDir != null ? mlDir : ".");
        dir.mkdirs();
        log = new PrintWriter(new FileWriter(logFile, true), true);

        say("MLDonkey stand-in starting in " + dir.getAbsolutePath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 4080), 0);
        server.createContext("/", mlnet::serve);
        server.start();
        say("HTTP interface listening on 127.0.0.1:4080");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log("Stopping MLDonkey stand-in");
            server.stop(0);
        }));
    }

    private static void say(String line) {
        System.out.println(line);
        log(line);
    }

    private static synchronized void log(String line) {
        log.println(line);
    }

    private static Map<String, String> users() throws IOException {
        Map<String, String> users = new HashMap<>();
        File f = new File(dir, "users");
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath())) {
                int colon = line.indexOf(':');
                if (colon > 0) users.put(line.substring(0, colon), line.substring(colon + 1));
            }
        } else {
            users.put("admin", "");
        }
        return users;
    }

    private static boolean authorized(HttpExchange ex) throws IOException {
        String user = "admin", pass = "";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String plain = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = plain.indexOf(':');
            user = colon < 0 ? plain : plain.substring(0, colon);
            pass = colon < 0 ? "" : plain.substring(colon + 1);
        }
        return pass.equals(users().get(user));
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            if (!authorized(ex)) {
                log("Refused a request: bad user or password");
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"MLDonkey\"");
                answer(ex, 401, "Unauthorized");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.equals("/submit") && query != null && query.startsWith("q=")) {
                String command = URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8);
                if (command.startsWith("dllink ")) {
                    answer(ex, 200, "Added link: " + dllink(command.substring(7).trim()));
                } else {
                    answer(ex, 200, "Unknown command: " + command);
                }
            } else if (path.equals("/")) {
                StringBuilder page = new StringBuilder("<html><body><h1>MLDonkey</h1><ul>");
                synchronized (downloads) {
                    for (String d : downloads) page.append("<li>").append(d).append("</li>");
                }
                answer(ex, 200, page.append("</ul></body></html>").toString());
            } else {
                answer(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            log("Error: " + e);
            answer(ex, 500, e.toString());
        }
    }

    private static String dllink(String link) throws IOException {
        String name = link;
        String[] parts = link.split("\\|");
        if (link.startsWith("ed2k://") && parts.length >= 5 && parts[1].equals("file")) {
            name = parts[2];
            long size = Long.parseLong(parts[3]);
            File temp = new File(dir, "temp/urn_ed2k_" + parts[4].toUpperCase());
            temp.getParentFile().mkdirs();
            log("Creating the empty file " + temp + " of " + size + " bytes for " + name);
            byte[] zeros = new byte[CHUNK];
            try (OutputStream out = new FileOutputStream(temp)) {
                for (long done = 0; done < size; done += CHUNK) {
                    out.write(zeros, 0, (int) Math.min(CHUNK, size - done));
                    out.flush();
                    try { Thread.sleep(CHUNK_PAUSE_MS); } catch (InterruptedException e) { }
                }
            }
        }
        log("Added download " + name + " from " + link);
        synchronized (downloads) {
            downloads.add(name);
        }
        return name;
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 && body.startsWith("<html>") ? "text/html" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
