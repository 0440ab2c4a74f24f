// Stand-in for the usage statistics server: records each Product_Stats.do report (a form POST) and prints it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsServer {
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;

    public static StatsServer start(int port) throws IOException {
        StatsServer s = new StatsServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(s.pool = Executors.newCachedThreadPool());
        s.server.start();
        System.out.println("stats stand-in on 127.0.0.1:" + port);
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().endsWith("/Product_Stats.do") || !"POST".equals(ex.getRequestMethod())) {
                CameraServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // the app sends the values as they are, not URL-encoded
            Map<String, String> report = CameraServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false);
            int n;
            synchronized (this) {
                reports.add(report);
                n = reports.size();
            }
            System.out.println("stats: report " + n + " " + report);
            CameraServer.send(ex, 200, "application/json", ("{\"code\":0,\"msg\":\"ok\",\"count\":" + n + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Args: [port=18255] */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18255);
    }
}
