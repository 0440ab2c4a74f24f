// Stand-in for the dash camera's Wi-Fi server: "?custom=1&cmd=N" commands answered in XML from the
// camera's kept state, the SD card's files and thumbnails by GET, and the live picture stream at /live.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CameraServer {
    // each prefix is 25 characters (24 for the event folder), so the app's slices take the 20-character stem
    public static final String LOOP = "DCIM/CAM1/MOVIE/1_NORMAL/";
    public static final String EVENT = "DCIM/CAM1/MOVIE/2_EVENT/";
    public static final String PHOTO = "DCIM/CAM1/PHOTO/3_PHOTOS/";
    public static final String PARK = "DCIM/CAM1/PHOTO/4_PARKED/";
    private static final long CARD_BYTES = 32L << 30;
    private static final int[][] DEFAULTS = {{2001, 1}, {2002, 0}, {2003, 1}, {2007, 1}, {2011, 1}, {2023, 0},
            {2102, 1}, {2106, 1}, {2108, 2}, {3101, 0}, {3106, 1}, {3109, 1}};

    private final File sd;
    private final Map<Integer, Integer> settings = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;
    private volatile boolean running = true;
    private volatile int frame = 0;
    public final String mac;
    public final String pid;
    public final String product = "STANDIN_CAM";
    public final String version = "1.0.0.2";
    public volatile String ssid; // a test may set another to play a foreign device
    private String password = "12345678";
    private Duration clockOffset = Duration.ZERO;
    private int formatProgress = -1;
    private int initProgress = -1;
    private int upgradeProgress = -1;
    private File urgentLoop = null; // the loop clip that an urgent recording locks, while it runs
    private static final long URGENT_MS = 3000;

    private CameraServer(File sdRoot) {
        sd = sdRoot;
        int h = sdRoot.getAbsolutePath().hashCode();
        mac = String.format("02:1A:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
        pid = String.format("DVR%08X", h);
        ssid = "CAR-DVR-" + String.format("%04X", h & 0xFFFF);
        resetSettings();
    }

    public static CameraServer start(int port, File sdRoot) throws IOException {
        CameraServer c = new CameraServer(sdRoot);
        c.seed();
        c.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        c.server.createContext("/", c::handle);
        c.server.setExecutor(c.pool = Executors.newCachedThreadPool());
        c.server.start();
        System.out.println("camera stand-in on 127.0.0.1:" + port + ", SD card " + sdRoot);
        return c;
    }

    public void stop() {
        running = false;
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized String password() {
        return password;
    }

    public synchronized Integer setting(int cmd) {
        return settings.get(cmd);
    }

    private void resetSettings() {
        for (int[] d : DEFAULTS) {
            settings.put(d[0], d[1]);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = form(query, true);
            if ("1".equals(q.get("custom")) && q.containsKey("cmd")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String xml = command(Integer.parseInt(q.get("cmd")), q, query, body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else if ("/live".equals(ex.getRequestURI().getPath())) {
                live(ex);
            } else {
                file(ex, ex.getRequestURI().getPath().substring(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String command(int cmd, Map<String, String> q, String query, byte[] body, String type)
            throws IOException {
        String line = "cmd=" + cmd + " " + query.replaceAll("(old|new)str=[^&]*", "$1str=***");
        System.out.println("camera: " + line);
        received.add(line);
        String par = q.get("par");
        String str = q.get("str");
        try {
            switch (cmd) {
                case 3029:
                    return xml(cmd, 0, tag("SSID", ssid) + tag("PASSPHRASE", password));
                case 3016: {
                    File park = newest(PARK);
                    return xml(cmd, 0, sub(2103, recording()) + sub(3024, sdState()) + sub(1001, settings.get(2102))
                            + sub(1000, park == null ? 1 : 0) + (park == null ? "" : tag("FPATH", fpath(park))));
                }
                case 3005:
                    setClock(LocalDate.parse(str).atTime(now().toLocalTime()));
                    return xml(cmd, 0, "");
                case 3006:
                    setClock(now().toLocalDate().atTime(LocalTime.parse(str)));
                    return xml(cmd, 0, "");
                case 3012:
                    return xml(cmd, 0, tag("String", version) + tag("Product", product));
                case 3108:
                    return xml(cmd, 0, tag("Product", product) + tag("String", version) + tag("PID", pid) + tag("MAC", mac));
                case 3014: {
                    Integer v = settings.get(Integer.parseInt(par));
                    return v == null ? xml(cmd, -1, "") : xml(cmd, 0, sub(Integer.parseInt(par), v));
                }
                case 2103:
                    return xml(cmd, 0, tag("Value", recording()));
                case 2104:
                    return xml(cmd, 0, tag("Value", settings.get(2102)));
                case 2105:
                    return xml(cmd, 0, tag("Value", urgentLoop == null ? 0 : 1));
                case 3024:
                    return xml(cmd, 0, tag("Value", sdState()));
                case 3102:
                    return xml(cmd, 0, tag("FreeValue", sdState() == 0 ? 0 : Math.max(0, CARD_BYTES - used(sd)))
                            + tag("TotalValue", sdState() == 0 ? 0 : CARD_BYTES));
                case 8012:
                    return xml(cmd, 0, tag("Value", sdState() == 0 ? 0 : CARD_BYTES));
                case 3103: {
                    double load = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                            .getProcessCpuLoad();
                    return xml(cmd, 0, tag("Value", (int) Math.round(Math.max(0, load) * 1000)));
                }
                case 3104: {
                    Runtime r = Runtime.getRuntime();
                    return xml(cmd, 0, tag("Value", (int) ((r.totalMemory() - r.freeMemory()) * 1000 / r.maxMemory())));
                }
                case 3105:
                    if (!password.equals(q.get("oldstr"))) {
                        return xml(cmd, -23, "");
                    }
                    password = q.get("newstr");
                    return xml(cmd, 0, "");
                case 3010:
                    if (sdState() != 1) {
                        return xml(cmd, -1, "");
                    }
                    formatProgress = 0;
                    return xml(cmd, 0, "");
                case 3110:
                    if (formatProgress >= 0 && formatProgress < 100) {
                        formatProgress += 25;
                        if (formatProgress == 100) {
                            for (File f : media(LOOP, EVENT, PHOTO, PARK)) {
                                Files.delete(f.toPath());
                            }
                        }
                    }
                    return xml(cmd, formatProgress, "");
                case 3011:
                    resetSettings();
                    return xml(cmd, 0, "");
                case 3035:
                    settings.put(2001, 1);
                    formatProgress = initProgress = upgradeProgress = -1;
                    return xml(cmd, 0, "");
                case 2017: {
                    if (sdState() != 1) {
                        return xml(cmd, -1, "");
                    }
                    File f = newFile(PHOTO, ".JPG");
                    Files.write(f.toPath(), jpeg(picture(640, 360, frame)));
                    f.setLastModified(epoch(now()));
                    return xml(cmd, 0, "");
                }
                case 2101:
                case 2109: {
                    File loop = newest(LOOP);
                    if (sdState() != 1 || loop == null || urgentLoop != null) {
                        return xml(cmd, -1, "");
                    }
                    urgentLoop = loop;
                    pool.execute(this::endUrgent);
                    return xml(cmd, 0, "");
                }
                case 4003: {
                    File f = onCard(str.replace('\\', '/').replaceFirst("^A:", "").replaceFirst("^/", ""));
                    return xml(cmd, f.isFile() && f.delete() ? 0 : -1, "");
                }
                case 4101:
                    return xml(cmd, move(str, LOOP, EVENT), "");
                case 4102:
                    return xml(cmd, move(str, EVENT, LOOP), "");
                case 3015:
                    return list(media(LOOP, EVENT, PHOTO, PARK));
                case 4104:
                    return list(media(EVENT));
                case 5001:
                    return xml(cmd, upload(body, type), "");
                case 5003:
                    initProgress = 0;
                    return xml(cmd, 0, "");
                case 5004:
                    if (initProgress >= 0 && initProgress < 100) {
                        initProgress += 25;
                    }
                    return xml(cmd, initProgress, "");
                case 5002:
                    if (upgradeProgress >= 0 && upgradeProgress < 100) {
                        upgradeProgress += 20;
                    }
                    return xml(cmd, upgradeProgress, "");
                default:
                    if (!settings.containsKey(cmd)) {
                        return xml(cmd, -256, "");
                    }
                    settings.put(cmd, Integer.parseInt(par));
                    return xml(cmd, 0, "");
            }
        } catch (RuntimeException e) {
            return xml(cmd, -1, "");
        }
    }

    /** Ends the urgent recording after URGENT_MS: its clip is written into the event folder. */
    private void endUrgent() {
        try {
            Thread.sleep(URGENT_MS);
            synchronized (this) {
                new File(sd, EVENT).mkdirs();
                Files.copy(urgentLoop.toPath(), new File(sd, EVENT + urgentLoop.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("camera: urgent recording lost: " + e);
        } finally {
            synchronized (this) {
                urgentLoop = null;
            }
        }
    }

    private int recording() {
        return settings.get(2001) == 1 && sdState() == 1 ? 1 : 0;
    }

    /** 0 removed (no card folder), 1 inserted, 2 write-protected. */
    private int sdState() {
        return !sd.isDirectory() ? 0 : sd.canWrite() ? 1 : 2;
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    private void setClock(LocalDateTime t) {
        clockOffset = Duration.between(LocalDateTime.now(), t);
    }

    private static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private File onCard(String rel) throws IOException {
        File f = new File(sd, rel);
        if (!f.getCanonicalPath().startsWith(sd.getCanonicalPath() + File.separator)) {
            throw new IllegalArgumentException("outside the card: " + rel);
        }
        return f;
    }

    private int move(String name, String from, String to) throws IOException {
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        for (File f : media(from)) {
            if (f.getName().startsWith(stem + ".")) {
                new File(sd, to).mkdirs();
                Files.move(f.toPath(), new File(sd, to + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return 0;
            }
        }
        return -1;
    }

    private int upload(byte[] body, String type) throws IOException {
        byte[] dash = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        String headers = new String(body, 0, head, StandardCharsets.ISO_8859_1);
        int n = headers.indexOf("filename=\"");
        if (n < 0) {
            return -1;
        }
        String name = new File(headers.substring(n + 10, headers.indexOf('"', n + 10))).getName();
        int end = indexOf(body, dash, head + 4);
        Files.write(onCard(name).toPath(), java.util.Arrays.copyOfRange(body, head + 4, end - 2));
        System.out.println("camera: firmware saved as " + new File(sd, name));
        upgradeProgress = 0;
        return 0;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new IllegalArgumentException("bad multipart body");
    }

    private List<File> media(String... dirs) {
        List<File> out = new ArrayList<>();
        for (String d : dirs) {
            File[] fs = new File(sd, d).listFiles();
            for (File f : fs == null ? new File[0] : fs) {
                if (f.isFile() && f.getName().matches(".*\\.(MP4|avi|JPG)")) {
                    out.add(f);
                }
            }
        }
        out.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified())
                : b.getName().compareTo(a.getName()));
        return out;
    }

    private File newest(String dir) {
        List<File> fs = media(dir);
        return fs.isEmpty() ? null : fs.get(0);
    }

    private static long used(File dir) {
        long n = 0;
        File[] fs = dir.listFiles();
        for (File f : fs == null ? new File[0] : fs) {
            n += f.isDirectory() ? used(f) : f.length();
        }
        return n;
    }

    private String fpath(File f) {
        return "A:/" + sd.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private String list(List<File> files) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files) {
            String path = fpath(f);
            sb.append("<ALLFile><File>\n").append(tag("NAME", f.getName())).append(tag("FPATH", path))
                    .append(tag("SIZE", f.length())).append(tag("TIME", time.format(new Date(f.lastModified()))))
                    .append(tag("ATTR", path.contains("2_EVENT") ? 33 : 32))
                    .append(tag("THUMBNAIL", path.substring(0, path.lastIndexOf('.')) + ".JPEG"))
                    .append("</File>\n</ALLFile>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    private static String xml(int cmd, int status, String rest) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + sub(cmd, status) + rest + "</Function>\n";
    }

    private static String sub(int cmd, int status) {
        return tag("Cmd", cmd) + tag("Status", status);
    }

    private static String tag(String name, Object value) {
        String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">\n";
    }

    /** A new file named like the camera's: yyyy_MMdd_HHmmss_NNN from its clock and the next sequence number. */
    private File newFile(String dir, String ext) {
        int seq = 0;
        for (File f : media(LOOP, EVENT, PHOTO, PARK)) {
            String n = f.getName();
            if (n.matches("\\d{4}_\\d{4}_\\d{6}_\\d{3}\\..*")) {
                seq = Math.max(seq, Integer.parseInt(n.substring(17, 20)));
            }
        }
        new File(sd, dir).mkdirs();
        return new File(sd, dir + now().format(DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss")) + "_"
                + String.format("%03d", seq % 999 + 1) + ext);
    }

    /** Fills an empty card with a few loop and event videos (from yesterday and today) and two photos. */
    private void seed() throws IOException {
        String[] names = sd.list();
        if (names != null && names.length > 0) {
            return;
        }
        Object[][] plan = {{LOOP, 1500}, {EVENT, 1490}, {LOOP, 1480}, {LOOP, 3}, {LOOP, 2}, {PHOTO, 1}, {PHOTO, 0}};
        for (Object[] p : plan) {
            clockOffset = Duration.ofMinutes(-(Integer) p[1]);
            boolean photo = PHOTO.equals(p[0]);
            File f = newFile((String) p[0], photo ? ".JPG" : ".MP4");
            Files.write(f.toPath(), photo ? jpeg(picture(640, 360, f.getName().hashCode())) : video(f.getName()));
            f.setLastModified(epoch(now()));
        }
        new File(sd, PARK).mkdirs();
        clockOffset = Duration.ZERO;
    }

    /** Small MP4-named bytes: an ftyp box and a free box whose filler comes from the name. */
    private static byte[] video(String name) {
        byte[] b = new byte[48 * 1024];
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        int free = b.length - 24;
        byte[] box = {(byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free, 'f', 'r', 'e', 'e'};
        System.arraycopy(box, 0, b, 24, 8);
        for (int i = 32, h = name.hashCode(); i < b.length; i++) {
            b[i] = (byte) (h * i >>> 8);
        }
        return b;
    }

    private void file(HttpExchange ex, String rel) throws IOException {
        File f = onCard(rel);
        if (f.isFile()) {
            String type = rel.endsWith(".JPG") ? "image/jpeg" : rel.endsWith(".MP4") ? "video/mp4" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
            return;
        }
        if (rel.endsWith(".JPEG")) {
            String base = f.getPath().substring(0, f.getPath().length() - 5);
            for (String ext : new String[]{".MP4", ".avi", ".JPG"}) {
                File src = new File(base + ext);
                if (src.isFile()) {
                    send(ex, 200, "image/jpeg", jpeg(thumbnail(src)));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", ("no such file: " + rel).getBytes(StandardCharsets.UTF_8));
    }

    /** 160x90: a photo scaled down, or for a video a picture drawn from its name and size. */
    private static BufferedImage thumbnail(File src) throws IOException {
        BufferedImage t = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        if (src.getName().endsWith(".JPG")) {
            g.drawImage(ImageIO.read(src), 0, 0, 160, 90, null);
        } else {
            g.setColor(new Color(src.getName().hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 160, 90);
            g.setColor(Color.WHITE);
            g.fillPolygon(new int[]{65, 65, 100}, new int[]{25, 65, 45}, 3);
            g.fillRect(0, 84, (int) Math.min(160, src.length() / 1024), 6);
        }
        g.dispose();
        return t;
    }

    /** One picture of the camera's view: a sky and road whose bar moves with the frame number. */
    private static BufferedImage picture(int w, int h, int n) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(90, 140, 200));
        g.fillRect(0, 0, w, h / 2);
        g.setColor(new Color(60, 60, 60));
        g.fillRect(0, h / 2, w, h - h / 2);
        g.setColor(Color.WHITE);
        g.fillRect(Math.floorMod(n * 24, w), h * 3 / 4, 40, 8);
        for (int i = 0; i < 16; i++) {
            g.setColor(((n >> i) & 1) == 1 ? Color.YELLOW : Color.BLACK);
            g.fillRect(8 + i * 12, 8, 10, 10);
        }
        g.dispose();
        return img;
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** multipart/x-mixed-replace: one whole 640x360 JPEG per part, five a second, until the client goes. */
    private void live(HttpExchange ex) throws IOException {
        System.out.println("camera: live stream opened");
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (running) {
                byte[] jpg = jpeg(picture(640, 360, frame++));
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpg);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("camera: live stream closed");
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** key=value pairs split on '&'; decode turns %XX escapes back (a '+' stays a '+'). */
    static Map<String, String> form(String raw, boolean decode) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(i < 0 ? kv : kv.substring(0, i),
                    decode ? URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8) : v);
        }
        return m;
    }

    /** Args: [port=18254] [sd folder] [update catalogue folder]; also starts the stats (18255) and update (18256) stand-ins. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18254;
        File sd = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("dashcam-sd").toFile();
        File upd = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("dashcam-update").toFile();
        CameraServer cam = start(port, sd);
        if (!new File(upd, UpdateServer.CATALOGUE).exists()) {
            String pkg = cam.product + "_1.0.0.3.bin";
            Files.write(new File(upd, pkg).toPath(), video(pkg));
            Files.writeString(new File(upd, UpdateServer.CATALOGUE).toPath(), cam.product + " 1.0.0.3 " + pkg + "\n");
        }
        StatsServer.start(18255);
        UpdateServer.start(18256, upd);
    }
}
