// Stand-in for the firmware update server: answers yzy_update_app.do from catalogue.txt in its folder
// (one line per package: "product version file [product the package is for]") and serves the package files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateServer {
    public static final String CATALOGUE = "catalogue.txt";
    private final File dir;
    private HttpServer server;
    private ExecutorService pool;

    private UpdateServer(File catalogueDir) {
        dir = catalogueDir;
    }

    public static UpdateServer start(int port, File catalogueDir) throws IOException {
        UpdateServer u = new UpdateServer(catalogueDir);
        u.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        u.server.createContext("/", u::handle);
        u.server.setExecutor(u.pool = Executors.newCachedThreadPool());
        u.server.start();
        System.out.println("update stand-in on 127.0.0.1:" + port + ", catalogue " + new File(catalogueDir, CATALOGUE));
        return u;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println("update: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.endsWith("/yzy_update_app.do")) {
                Map<String, String> q = CameraServer.form(ex.getRequestURI().getRawQuery(), true);
                String host = ex.getRequestHeaders().getFirst("Host");
                CameraServer.send(ex, 200, "application/json", answer(q.get("ProType"), host).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/packages/") && new File(dir, path.substring(10)).isFile()
                    && path.indexOf('/', 10) < 0) {
                CameraServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(dir, path.substring(10)).toPath()));
            } else {
                CameraServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The newest catalogue entry for the product, or code 1 without data when there is none. */
    private String answer(String product, String host) throws IOException {
        String[] best = null;
        File cat = new File(dir, CATALOGUE);
        for (String line : cat.isFile() ? Files.readAllLines(cat.toPath()) : java.util.List.<String>of()) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 3 && !f[0].startsWith("#") && f[0].equals(product)
                    && (best == null || compare(f[1], best[1]) > 0)) {
                best = f;
            }
        }
        if (best == null) {
            return "{\"code\":1,\"msg\":\"no package for " + json(product) + "\"}";
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"yzyProType\":\"" + json(best.length > 3 ? best[3] : best[0])
                + "\",\"yzyProVer\":\"" + json(best[1]) + "\",\"yzyProDownAddr\":\"http://" + json(host)
                + "/packages/" + json(best[2]) + "\"}}";
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String json(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Args: [port=18256] [catalogue folder=.] */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18256, new File(args.length > 1 ? args[1] : "."));
    }
}
