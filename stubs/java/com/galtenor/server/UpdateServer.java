// Stand-in for the maker's update server (a loopback HTTP server over a folder), used by the
// start command and the tests in place of the real one.
package com.galtenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's update server: a small HTTP server on loopback serving a folder.
 * GET /version?pkg=P&vercode=N answers, in .cfg form, an [update] entry worked out from the
 * folder's files: whole APKs named P-VERNAME-VERCODE.apk, patches named P-FROM-TO.patch (taken
 * when one leads from N to the newest APK), a file named "force" making the update forced; the
 * folder's own .cfg files follow as remote config. GET /files/NAME serves a file; any other path
 * is answered "ok" and only logged.
 */
public final class UpdateServer implements HttpHandler {
    private static final Pattern APK = Pattern.compile("(.+)-(.+)-(\\d+)\\.apk");
    private final HttpServer server;
    private final File folder;
    /**
     * Every request's path and query, in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        byte[] body;
        int code = 200;
        if (path.equals("/version")) {
            body = answer(params(query)).getBytes("UTF-8");
        } else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
            body = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
        } else if (path.startsWith("/files/")) {
            body = "not found".getBytes("UTF-8");
            code = 404;
        } else {
            body = "ok".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(Map<String, String> params) throws IOException {
        String pkg = params.get("pkg");
        int mine = Integer.parseInt(params.getOrDefault("vercode", "0"));
        File best = null;
        Matcher bestName = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = APK.matcher(file.getName());
            if (m.matches() && m.group(1).equals(pkg)
                    && (bestName == null || Integer.parseInt(m.group(3)) > Integer.parseInt(bestName.group(3)))) {
                best = file;
                bestName = m;
            }
        }
        StringBuilder out = new StringBuilder("[update]\n");
        if (best == null || Integer.parseInt(bestName.group(3)) <= mine) {
            out.append("vercode=").append(best == null ? mine : bestName.group(3)).append('\n');
        } else {
            File patch = new File(folder, pkg + "-" + mine + "-" + bestName.group(3) + ".patch");
            File offered = patch.isFile() ? patch : best;
            out.append("vercode=").append(bestName.group(3)).append("\nvername=").append(bestName.group(2))
                    .append("\nfile=").append(offered.getName()).append("\nurl=").append(url()).append("files/")
                    .append(offered.getName()).append("\nsize=").append(offered.length())
                    .append("\nmd5=").append(md5(offered)).append("\npatch=").append(patch.isFile() ? 1 : 0)
                    .append("\nnewsize=").append(best.length()).append("\nnewmd5=").append(md5(best))
                    .append("\nforce=").append(new File(folder, "force").exists() ? 1 : 0).append('\n');
        }
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".cfg")) {
                out.append(new String(Files.readAllBytes(file.toPath()), "UTF-8")).append('\n');
            }
        }
        return out.toString();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
