// Stand-in for the app's content service (service.welmera.dk, the about text, YouTube oembed and
// thumbnails, the map tile servers), which can't be had here. A small HTTP server on
// 127.0.0.1:80 built on the JDK's com.sun.net.httpserver; it answers from the one data file
// stubs/service/data.json (or the file named by -Dcontent.data) and draws plain PNGs.
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON answers are the bare object or array (the app's JsonFetcher wraps the body under its own
 * root node itself); an unknown id answers 404, and {@link #setFailing(boolean)} makes every
 * answer a 500.
 */
public final class ContentService {

    public static final String DEFAULT_DATA = "stubs/service/data.json";
    public static final int PORT = 80;

    /** Answers "content-service" even while failing; used to recognise a stand-in on the port. */
    private static final String PING = "/__contentservice";
    private static final String PING_ANSWER = "content-service";

    private static final Pattern TILE = Pattern.compile("^(.*)/(\\d+)/(\\d+)/(\\d+)\\.png$");
    private static final Pattern HA_TILES = Pattern.compile("^/tiles/(-?\\d+)$");

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    /** True when another JVM's stand-in already holds the port. */
    private static boolean sExternal;
    private static volatile boolean sFailing;
    private static JSONObject sData;

    private ContentService() {
    }

    /**
     * Starts the server once per JVM. When port 80 is already held by a running stand-in (say,
     * another JVM's), it is reused and this just returns.
     *
     * @throws IllegalStateException when the data can't be read or the port is held by something else
     */
    public static synchronized void start() {
        if (sServer != null || sExternal)
            return;

        sData = loadData();

        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
        } catch (BindException e) {
            if (ping(null)) {
                sExternal = true;
                return;
            }
            throw new IllegalStateException("Port " + PORT + " is in use by something else", e);
        } catch (IOException e) {
            throw new IllegalStateException("Content service could not start", e);
        }

        sExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-service");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(sExecutor);
        server.createContext("/", ContentService::handle);

        // The server's dispatcher thread takes its daemon flag from the thread that starts it,
        // so start it from a daemon thread: the JVM may then exit without a stop().
        Thread starter = new Thread(server::start, "content-service-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sServer = server;
    }

    /** Stops a server this JVM started; a reused one of another JVM is left running. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
        }
        sExternal = false;
    }

    /**
     * When true every answer (but the ping) is HTTP 500. With a reused server of another JVM the
     * switch is passed on to it.
     */
    public static void setFailing(boolean failing) {
        sFailing = failing;
        boolean external;
        synchronized (ContentService.class) {
            external = sExternal;
        }
        if (external)
            ping(failing);
    }

    // -------------------------------------------------------------------------------------------
    // Data

    private static JSONObject loadData() {
        Path path = Paths.get(System.getProperty("content.data", DEFAULT_DATA));
        try {
            return new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Content service data not readable: " + path.toAbsolutePath(), e);
        }
    }

    private static List<JSONObject> list(JSONObject from, String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = from.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++)
            items.add(array.optJSONObject(i));
        return items;
    }

    private static List<JSONObject> list(String name) {
        return list(sData, name);
    }

    /** The entry of the named list whose "id" equals id (compared as text), or null. */
    private static JSONObject byId(String name, String id) {
        for (JSONObject item : list(name)) {
            if (item.optString("id").equals(id))
                return item;
        }
        return null;
    }

    private static String str(JSONObject m, String key) {
        return m.optString(key);
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject();
        for (String k : keys)
            put(out, k, from.opt(k));
        return out;
    }

    private static JSONObject put(JSONObject to, String key, Object value) {
        try {
            return to.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Requests

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** JSON in ASCII (\\uXXXX for the rest), so a client reading with its platform charset gets the Danish letters. */
    private static Answer json(Object value) {
        String text = value instanceof List ? new JSONArray((List<?>) value).toString() : value.toString();
        StringBuilder ascii = new StringBuilder();
        for (char c : text.toCharArray())
            ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return new Answer(200, "application/json; charset=utf-8", ascii.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static Answer error(int status, String message) {
        Answer answer = json(put(new JSONObject(), "error", message));
        return new Answer(status, answer.type, answer.body);
    }

    private static Answer notFound() {
        return error(404, "Ikke fundet");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (PING.equals(path)) {
                if (query.containsKey("failing"))
                    sFailing = Boolean.parseBoolean(query.get("failing"));
                answer = new Answer(200, "text/plain", PING_ANSWER.getBytes(StandardCharsets.US_ASCII));
            } else if (sFailing) {
                answer = error(500, "Tjenesten fejler (testindstilling)");
            } else {
                answer = route(path, query);
            }
        } catch (RuntimeException e) {
            answer = error(500, String.valueOf(e));
        }

        ex.getResponseHeaders().set("Content-Type", answer.type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head)
                out.write(answer.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq >= 0 ? part.substring(0, eq) : part;
            String v = eq >= 0 ? part.substring(eq + 1) : "";
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Answer route(String path, Map<String, String> q) {
        Matcher tile = TILE.matcher(path);
        if (tile.matches())
            return tile(tile.group(1));

        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        String first = seg[0];
        String arg = seg.length > 1 ? seg[1] : null;

        switch (first) {
            case "geos":          return seg.length == 1 ? geos(q) : notFound();
            case "tags":          return seg.length == 1 ? tags(q) : notFound();
            case "maps":          return seg.length == 1 ? json(list("maps")) : notFound();
            case "institutions":  return seg.length == 1 ? institutions(q) : notFound();
            case "oembed":        return seg.length == 1 ? oembed(q) : notFound();
            case "mapicon":       return byId("maps", arg) == null ? notFound() : png(arg, q, 580, 120);
            case "image":         return byId("images", arg) == null ? notFound() : png(arg, q, 256, 256);
            case "imagemeta":     return imageMeta(arg);
            case "pdfmeta":       return pdfMeta(arg);
            case "pdf":           return pdf(arg);
            case "geocontent":    return geoContent(arg);
            case "geotext":       return seg.length == 3 ? geoText(arg, seg[2]) : notFound();
            case "text":          return text(arg);
            case "vi":            return thumbnail(arg);
            default:              return notFound();
        }
    }

    /** /geos?source=HA,1001 : the geos of the given sources (all when no source is given). */
    private static Answer geos(Map<String, String> q) {
        List<String> sources = q.containsKey("source") ? Arrays.asList(q.get("source").split(",")) : null;
        List<Object> out = new ArrayList<>();
        for (JSONObject geo : list("geos")) {
            if (sources == null || sources.contains(str(geo, "source")))
                out.add(pick(geo, "id", "title", "lat", "lng", "source", "tagids"));
        }
        return json(out);
    }

    /** /tags?category=&parentid= : each given parameter must match. */
    private static Answer tags(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (JSONObject tag : list("tags")) {
            if (q.containsKey("category") && !q.get("category").equals(str(tag, "category")))
                continue;
            if (q.containsKey("parentid") && !q.get("parentid").equals(str(tag, "parentid")))
                continue;
            out.add(tag);
        }
        return json(out);
    }

    /** /institutions?type=n */
    private static Answer institutions(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (JSONObject inst : list("institutions")) {
            if (!q.containsKey("type") || q.get("type").equals(str(inst, "type")))
                out.add(inst);
        }
        return json(out);
    }

    private static Answer imageMeta(String id) {
        JSONObject image = byId("images", id);
        return image == null ? notFound() : json(pick(image, "id", "text", "credit", "year"));
    }

    private static Answer pdfMeta(String id) {
        JSONObject pdf = byId("pdfs", id);
        return pdf == null ? notFound() : json(pick(pdf, "id", "title"));
    }

    private static Answer geoContent(String id) {
        JSONObject geo = byId("geos", id);
        if (geo == null)
            return notFound();
        // The text list names each text by its ordering; the body comes from /geotext.
        JSONArray texts = new JSONArray();
        for (JSONObject t : list(geo, "texts"))
            texts.put(pick(t, "ordering", "headline"));
        return json(put(pick(geo, "id", "title", "intro", "license", "lat", "lng", "imageids", "exts", "pdfids"), "texts", texts));
    }

    private static Answer geoText(String geoId, String order) {
        JSONObject geo = byId("geos", geoId);
        if (geo == null)
            return notFound();
        for (JSONObject t : list(geo, "texts")) {
            if (str(t, "ordering").equals(order))
                return json(pick(t, "headline", "text"));
        }
        return notFound();
    }

    private static Answer text(String id) {
        JSONObject text = byId("texts", id);
        return text == null ? notFound() : json(pick(text, "id", "text"));
    }

    /** /oembed?url=http://www.youtube.com/watch?v=ID&format=json */
    private static Answer oembed(Map<String, String> q) {
        String url = q.getOrDefault("url", "");
        int v = url.indexOf("v=");
        String id = v >= 0 ? url.substring(v + 2).split("&")[0] : "";
        JSONObject video = byId("videos", id);
        if (video == null)
            return notFound();
        // The answer carries only title and thumbnail_url, unlike YouTube's oEmbed answer, which
        // also gives fields such as type, html, width, height and author_name.
        JSONObject out = pick(video, "title");
        put(out, "thumbnail_url", "http://i.ytimg.com/vi/" + id + "/hqdefault.jpg");
        return json(out);
    }

    /** /vi/ID/hqdefault.jpg : the video's thumbnail, drawn as a 480x360 PNG. */
    private static Answer thumbnail(String id) {
        // The body is a flat-coloured PNG sent as image/png even though the path ends in .jpg,
        // whereas YouTube serves a JPEG still from the video there.
        return byId("videos", id) == null ? notFound() : new Answer(200, "image/png", drawPng(480, 360, colour(id)));
    }

    /** Any .../{z}/{x}/{y}.png: a 256x256 tile; the base picks the colour (/tiles/<mapId> must be a known map). */
    private static Answer tile(String base) {
        Matcher ha = HA_TILES.matcher(base);
        if (ha.matches()) {
            return byId("maps", ha.group(1)) == null ? notFound() : new Answer(200, "image/png", drawPng(256, 256, colour(ha.group(1))));
        }
        // Any path ending in z/x/y.png gets a plain tile of one colour, whatever the zoom and
        // position, unlike a real tile server, which draws the map for that tile and rejects
        // coordinates outside the grid.
        return new Answer(200, "image/png", drawPng(256, 256, new Color(0xE8, 0xE4, 0xD8)));
    }

    private static Answer png(String id, Map<String, String> q, int defWidth, int defHeight) {
        int w, h;
        if (q.containsKey("any")) {
            w = h = size(q.get("any"), defWidth);
        } else {
            w = size(q.get("width"), defWidth);
            h = size(q.get("height"), defHeight);
        }
        return new Answer(200, "image/png", drawPng(w, h, colour(id)));
    }

    private static int size(String s, int def) {
        try {
            return Math.max(1, Math.min(2048, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Color colour(String id) {
        float hue = (Math.abs(id.hashCode()) * 0.618034f) % 1f;
        return Color.getHSBColor(hue, 0.5f, 0.85f);
    }

    private static byte[] drawPng(int width, int height, Color colour) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        Arrays.fill(row, colour.getRGB());
        for (int y = 0; y < height; y++)
            img.setRGB(0, y, width, 1, row, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** /pdf/<id>: a one-page PDF showing the title. */
    private static Answer pdf(String id) {
        JSONObject meta = byId("pdfs", id);
        if (meta == null)
            return notFound();
        String title = str(meta, "title").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 770 Td (" + title + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets)
            sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        return new Answer(200, "application/pdf", sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    // -------------------------------------------------------------------------------------------

    /**
     * Asks whatever holds the port whether it is a stand-in; when failing is not null, also sets
     * its failing switch.
     */
    private static boolean ping(Boolean failing) {
        try {
            String q = failing == null ? "" : "?failing=" + failing;
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + PING + q)
                .openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200
                    && PING_ANSWER.equals(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
