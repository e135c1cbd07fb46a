/*
 * Stand-in for the publisher's server (the *.example hosts the app calls); the real server can't be
 * had here. It runs on the JDK's com.sun.net.httpserver on 127.0.0.1:80 and :443 (TLS with the
 * keytool-made target/stub.jks; the .example hosts reach it through -Djdk.net.hosts.file=stubs/hosts)
 * and works from its data in stubs/data:
 *   journals/<channel>/<archive>/   one unzipped journal + journal.json (list fields it can't compute)
 *   journals/<channel>/parameters.json  (optional) the "parameters" array of the list
 *   journals/<channel>/subscriptions.json  (optional) the "Subscriptions" object of the list
 *   banners/<channel>/              banner.json + images (the banner zip), and info.json
 *                                   {"banner_id","name"} (not zipped; name = the zip's name)
 * Users are kept in memory; feedback, subscription reports, banner events and every request line
 * are recorded in the public lists below, which tests read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each request in handle, which first logs it in REQUESTS and then picks a reply by its
 * path. Depending on the path, it checks form-encoded logins, registrations and reports against
 * the shared collections or adds them there, builds journal lists from the data folders, or draws
 * PNG covers of the size asked for. It zips a folder only once and then caches it by its absolute
 * path, so a resumed Range download gets the same bytes as before. Copies of this class made by
 * other class loaders reach the system loader's copy by reflection, both for the shared state and
 * for ensureStarted, which binds the ports once per JVM.
 */
public final class StubServer {

    public static final String JOURNAL_HOST = "http://api.digimag.example";
    public static final String BANNER_HOST = "http://go.digimag.example";

    /** Form fields of each feedback POST. */
    public static List<Map<String, String>> FEEDBACK;
    /** Form fields of each subscription report. */
    public static List<Map<String, String>> SUBSCRIPTIONS;
    /** JSON body of each banner events POST. */
    public static List<String> BANNER_EVENTS;
    /** "METHOD path [Range]" of every request. */
    public static List<String> REQUESTS;
    /** Registered users: mail -> password. */
    public static Map<String, String> USERS;
    /** A test sets N >= 0 to have the next full archive transfer break off after N bytes. */
    public static AtomicLong CUT_ARCHIVE_AFTER;
    /** Paths a test has the server drop the connection on, with no answer, as a failing server does. */
    public static Set<String> DROPPED;

    /**
     * Robolectric loads test classes again in its own class loaders; all of them use the state and
     * the one server of the copy the system class loader holds.
     */
    private static final Class<?> ROOT;
    private static boolean started;
    private static final Map<String, byte[]> ZIPS = new ConcurrentHashMap<>();

    static {
        Class<?> root = StubServer.class;
        try {
            root = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
        ROOT = root;
        if (root == StubServer.class) {
            FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());
            SUBSCRIPTIONS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
            BANNER_EVENTS = Collections.synchronizedList(new ArrayList<String>());
            REQUESTS = Collections.synchronizedList(new ArrayList<String>());
            USERS = new ConcurrentHashMap<>();
            CUT_ARCHIVE_AFTER = new AtomicLong(-1);
            DROPPED = ConcurrentHashMap.newKeySet();
        } else {
            try {
                FEEDBACK = shared("FEEDBACK");
                SUBSCRIPTIONS = shared("SUBSCRIPTIONS");
                BANNER_EVENTS = shared("BANNER_EVENTS");
                REQUESTS = shared("REQUESTS");
                USERS = shared("USERS");
                CUT_ARCHIVE_AFTER = shared("CUT_ARCHIVE_AFTER");
                DROPPED = shared("DROPPED");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String field) throws ReflectiveOperationException {
        return (T) ROOT.getField(field).get(null);
    }

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static void ensureStarted() {
        if (ROOT != StubServer.class) {
            try {
                ROOT.getMethod("ensureStarted").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        synchronized (StubServer.class) {
            if (started) {
                return;
            }
            try {
                HttpServer http = bind(false);
                HttpsServer https = (HttpsServer) bind(true);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                http.start();
                https.start();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            started = true;
        }
    }

    /** Another build's test JVM may hold the port for a while: wait for it (up to 3 minutes). */
    private static HttpServer bind(boolean tls) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", tls ? 443 : 80);
        long deadline = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                HttpServer server = tls ? HttpsServer.create(address, 50) : HttpServer.create(address, 50);
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static File data(String path) {
        return new File(System.getProperty("stubserver.data", "stubs/data"), path);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        REQUESTS.add(method + " " + path + (range == null ? "" : " " + range));
        boolean cut = false;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (DROPPED.contains(path)) {
                throw new IOException("cut");
            } else if (path.endsWith("/api/v2/ping")) {
                ex.sendResponseHeaders(200, -1);
            } else if (path.equals("/editorscripts/magazinelist2.php")) {
                send(ex, 200, journalList(query).getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.startsWith("/docs/") && parts.length == 4) {
                sendArchive(ex, journalZip(parts[2], parts[3].replace(".zip", "")), range);
            } else if (path.startsWith("/thumbnails/") && parts.length == 4) {
                String[] size = parts[3].replace(".png", "").split("x");
                send(ex, 200, png(parts[2], Integer.parseInt(size[0]), Integer.parseInt(size[1])), "image/png");
            } else if (path.equals("/editorscripts/magazinelistiosbyuser.php")) {
                text(ex, login(form(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/editorscripts/registerscript.php")) {
                text(ex, register(form(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/editorscripts/passwordrestorescript.php")) {
                String mail = form(new String(body, StandardCharsets.UTF_8)).get("username");
                text(ex, USERS.containsKey(String.valueOf(mail)) ? "1" : "-32");
            } else if (path.equals("/api/v2/client/feedback")) {
                FEEDBACK.add(form(new String(body, StandardCharsets.UTF_8)));
                text(ex, "1");
            } else if (path.equals("/editorscripts/subscription.php")) {
                SUBSCRIPTIONS.add(form(new String(body, StandardCharsets.UTF_8)));
                text(ex, "1");
            } else if (path.equals("/api/v2/client/banners/event")) {
                BANNER_EVENTS.add(new String(body, StandardCharsets.UTF_8));
                text(ex, "1");
            } else if (path.equals("/api/v2/client/banners/next")) {
                String info = bannerInfo(query.get("channel"));
                if (info == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    send(ex, 200, info.getBytes(StandardCharsets.UTF_8), "application/json");
                }
            } else if (path.startsWith("/api/v2/client/banners/") && parts.length == 7 && path.endsWith(".zip")) {
                sendArchive(ex, zip(data("banners/" + parts[5]), "info.json"), range);
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (IOException | RuntimeException e) {
            cut = "cut".equals(e.getMessage());
            if (!cut) {
                e.printStackTrace();
            }
            throw e;
        } finally {
            // a cut transfer is not closed here: the server then drops the connection unfinished
            if (!cut) {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void text(HttpExchange ex, String answer) throws IOException {
        send(ex, 200, (answer + "\n").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    /** Whole archive (exact length), "Range: bytes=N-" gives 206 with the rest. */
    private static void sendArchive(HttpExchange ex, byte[] zip, String range) throws IOException {
        if (zip == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= zip.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
            ex.sendResponseHeaders(206, zip.length - from);
        } else {
            long cut = CUT_ARCHIVE_AFTER.getAndSet(-1);
            if (cut >= 0) {
                // chunked, so that the client sees a broken transfer (not a short complete one)
                ex.sendResponseHeaders(200, 0);
                OutputStream out = ex.getResponseBody();
                out.write(zip, 0, (int) Math.min(cut, zip.length - 1));
                out.flush();
                throw new IOException("cut");
            }
            ex.sendResponseHeaders(200, zip.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(zip, from, zip.length - from);
        }
    }

    private static String journalList(Map<String, String> query) throws IOException {
        String channel = query.get("channel");
        boolean onlyPublished = "1".equals(query.get("published"));
        JsonObject root = new JsonObject();
        JsonArray map = new JsonArray();
        File channelDir = data("journals/" + channel);
        List<JsonObject> journals = new ArrayList<>();
        File[] folders = channelDir.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                File description = new File(folder, "journal.json");
                if (!description.isFile()) {
                    continue;
                }
                JsonObject journal = JsonParser.parseString(read(description)).getAsJsonObject();
                if (onlyPublished && journal.has("published") && !journal.get("published").getAsBoolean()) {
                    continue;
                }
                String name = folder.getName();
                journal.addProperty("url", JOURNAL_HOST + "/docs/" + channel + "/" + name + ".zip");
                journal.addProperty("preview_image_url", JOURNAL_HOST + "/thumbnails/" + name + "/400x562.png");
                journal.addProperty("filesize", journalZip(channel, name).length);
                journals.add(journal);
            }
        }
        // newest first (sorting=1 by publication, sorting=2 by submission)
        String key = "2".equals(query.get("sorting")) ? "submitted_date" : "published_date";
        journals.sort((a, b) -> field(b, key).compareTo(field(a, key)));
        journals.forEach(map::add);
        root.add("map", map);
        File parameters = new File(channelDir, "parameters.json");
        if (parameters.isFile()) {
            root.add("parameters", JsonParser.parseString(read(parameters)));
        }
        File subscriptions = new File(channelDir, "subscriptions.json");
        if (subscriptions.isFile()) {
            root.add("Subscriptions", JsonParser.parseString(read(subscriptions)));
        }
        return root.toString();
    }

    private static String field(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static byte[] journalZip(String channel, String name) throws IOException {
        File folder = data("journals/" + channel + "/" + name);
        return new File(folder, "journal.json").isFile() ? zip(folder, "journal.json") : null;
    }

    /** The folder's files at the zip root, in a fixed order and with fixed times (same length on every call). */
    private static byte[] zip(File folder, String skip) throws IOException {
        if (!folder.isDirectory()) {
            return null;
        }
        String key = folder.getAbsolutePath();
        byte[] cached = ZIPS.get(key);
        if (cached != null) {
            return cached;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "", skip);
        }
        ZIPS.put(key, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix, String skip) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            if (name.equals(skip)) {
                continue;
            }
            ZipEntry entry = new ZipEntry(file.isDirectory() ? name + "/" : name);
            entry.setTime(1420070400000L);
            zip.putNextEntry(entry);
            if (file.isDirectory()) {
                zip.closeEntry();
                addToZip(zip, file, name + "/", skip);
            } else {
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * A plain placeholder of the asked size: a white cover with one solid block, its colour taken
     * from the journal's name.
     */
    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.7f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean block = x >= width / 8 && x < width * 7 / 8 && y >= height / 8 && y < height * 7 / 8;
                image.setRGB(x, y, block ? rgb : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String login(Map<String, String> form) {
        String user = form.get("username");
        String password = form.get("password");
        if (user == null || user.isEmpty()) {
            return "-1";
        }
        if (password == null || password.isEmpty()) {
            return "-2";
        }
        if (!USERS.containsKey(user)) {
            return "-4";
        }
        if (!password.equals(USERS.get(user))) {
            return "-2";
        }
        return "1\n" + JOURNAL_HOST + "/editorscripts/magazinelist2.php?channel=" + firstChannel();
    }

    private static String register(Map<String, String> form) {
        String mail = form.get("username");
        String password = form.get("password");
        if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "-34";
        }
        if (password == null || password.isEmpty()) {
            return "-2";
        }
        return USERS.putIfAbsent(mail, password) == null ? "1" : "-1";
    }

    /** The channel a logged-in user reads: the first one that holds journals. */
    private static String firstChannel() {
        String[] channels = data("journals").list();
        Arrays.sort(channels);
        return channels[0];
    }

    private static String bannerInfo(String channel) throws IOException {
        File info = data("banners/" + channel + "/info.json");
        if (channel == null || !info.isFile()) {
            return null;
        }
        JsonObject read = JsonParser.parseString(read(info)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("banner_id", read.get("banner_id").getAsString());
        answer.addProperty("banner_url", BANNER_HOST + "/api/v2/client/banners/" + channel + "/"
                + read.get("name").getAsString() + ".zip");
        answer.addProperty("events_url", BANNER_HOST + "/api/v2/client/banners/event");
        return answer.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return result;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
