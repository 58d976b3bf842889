package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for every server the app talks to (the app's API and verify hosts, the member (LCRM)
 * server, the time service, ...). One process, listening on this machine only:
 * - port 18080 (system property stub.port): the app's API (/api.php) and verify host (/verify.php);
 * - port 80 and, with the test certificate (target/stub-tls.p12), port 443: the hosts that the
 *   code names, which the JVM hosts file (stubs/hosts) points here.
 * Each request is answered by the handler registered for its order (or path), from the data file
 * stubs/server/data.xml, which is loaded into memory and changed by the orders that store things.
 * Payment gateways answer unpaid or declined.
 */
public class StubServer {
    /** A handler answers one order; it returns the reply body. */
    public interface Handler {
        String answer(Request r) throws Exception;
    }

    /** One request: its host, path and parameters (query and form body together). */
    public static class Request {
        public final String host, path, method, body;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(String host, String path, String method, String query, String body) {
            this.host = host;
            this.path = path;
            this.method = method;
            this.body = body;
            parse(query);
            if (body != null && !body.trim().startsWith("<")) parse(body);
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (Exception e) {
                    params.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    private static StubServer instance;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Data data;
    private final List<HttpServer> servers = new ArrayList<>();
    /** Every request served, newest last (tests read it). */
    public final List<Request> log = new ArrayList<>();
    /** Orders that answer with a server error (a test's switch for a failing server). */
    public final java.util.Set<String> failing = new java.util.HashSet<>();

    /** The areas' orders (stubserver.NAME.register(StubServer, Data)), beside the core ones. */
    private static final String[] AREAS = {"MemberOrders", "ArticleOrders", "AlbumPlaceOrders", "BookingOrders",
            "ShopOrders", "BranchOrders", "PaymentOrders", "HouseOrders", "CarOrders", "CouponOrders"};

    private StubServer(Data data) throws Exception {
        this.data = data;
        CoreOrders.register(this, data);
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getDeclaredMethod("register", StubServer.class, Data.class)
                        .invoke(null, this, data);
            } catch (ClassNotFoundException notYet) {
                // that area's orders are not served
            }
        }
    }

    public Data data() {
        return data;
    }

    /** Serves key with h; returns the handler it had before (null if none), which h may wrap. */
    public Handler on(String key, Handler h) {
        return handlers.put(key, h);
    }

    /** The handler registered for key (an area may wrap it), or null. */
    public Handler handler(String key) {
        return handlers.get(key);
    }

    /** Starts the servers once per JVM; a port already served by another process is left to it. */
    public static synchronized StubServer start() throws Exception {
        if (instance != null) return instance;
        StubServer s = new StubServer(Data.load(dataFile()));
        s.listen(Integer.getInteger("stub.port", 18080), false);
        s.listen(Integer.getInteger("stub.http.port", 80), false);
        s.listen(Integer.getInteger("stub.https.port", 443), true);
        instance = s;
        return s;
    }

    private static File dataFile() {
        File f = new File(System.getProperty("stub.data", "stubs/server/data.xml"));
        return f.exists() ? f : new File("../" + f.getPath());
    }

    private void listen(int port, boolean tls) throws Exception {
        HttpServer server;
        try {
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
            if (tls) {
                HttpsServer https = HttpsServer.create(address, 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server = https;
            } else {
                server = HttpServer.create(address, 50);
            }
        } catch (java.net.BindException e) {
            System.err.println("stub server: port " + port + " is already served: " + e.getMessage());
            return;
        }
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String file = System.getProperty("stub.tls", "target/stub-tls.p12");
        try (InputStream in = new FileInputStream(new File(file).exists() ? file : "../" + file)) {
            ks.load(in, "stubtls".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubtls".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            Request r = new Request(host, ex.getRequestURI().getPath(), ex.getRequestMethod(),
                    ex.getRequestURI().getRawQuery(), body.toString("UTF-8"));
            synchronized (this) {
                log.add(r);
            }
            if (r.path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(r.path));
                return;
            }
            String reply;
            int status = 200;
            Handler h = handler(r);
            if (failing.contains(r.get("order"))) {
                status = 500;
                reply = "server error";
            } else if (h == null) {
                status = 404;
                reply = "no stand-in for " + r.path + " order=" + r.get("order");
            } else {
                synchronized (data) {
                    reply = h.answer(r);
                }
            }
            send(ex, status, reply.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8",
                    reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The server's pictures (module icons, banners, goods): a solid square, its colour from its name. */
    private static byte[] image(String path) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The handler for a request: "verify:ORDER" on the verify path, else "HOST/PATH:ORDER" (an order of one
     *  host only), else "ORDER", else the host and path's, else the path's (any host). */
    private Handler handler(Request r) {
        String order = r.get("order");
        if (r.path.contains("verify") && handlers.containsKey("verify:" + order)) return handlers.get("verify:" + order);
        if (handlers.containsKey(r.host + r.path + ":" + order)) return handlers.get(r.host + r.path + ":" + order);
        if (!order.isEmpty() && handlers.containsKey(order)) return handlers.get(order);
        return handlers.getOrDefault(r.host + r.path, handlers.get(r.path));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers ready");
        Thread.currentThread().join();
    }

    // ---- XML -----------------------------------------------------------------------------------

    /** Escapes text for an XML element. */
    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** {@code <name>text</name>} for each pair (name, text, name, text, ...). */
    public static String el(String... pairs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            b.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
        return b.toString();
    }

    /** The reply document: {@code <r><order>inner</order></r>}. */
    public static String reply(String order, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><r><" + order + ">" + inner + "</" + order + "></r>";
    }

    /** The data file in memory: elements, changed by the orders that store things. */
    public static class Data {
        private final File file;
        public Document doc;

        Data(File file) throws Exception {
            this.file = file;
            reload();
        }

        static Data load(File f) throws Exception {
            return new Data(f);
        }

        /** Back to the data files' content (tests start from it): data.xml and the areas' data-*.xml. */
        public synchronized void reload() throws Exception {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            doc = factory.newDocumentBuilder().parse(file);
            File[] areas = file.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith("data-") && name.endsWith(".xml"));
            java.util.Arrays.sort(areas);
            for (File f : areas) {
                NodeList nl = factory.newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) doc.getDocumentElement().appendChild(doc.importNode(nl.item(i), true));
            }
        }

        /** The elements named tag under the elements named parent (under the root if parent is null). */
        public List<Element> all(String parent, String tag) {
            List<Element> r = new ArrayList<>();
            NodeList ps = parent == null ? null : doc.getElementsByTagName(parent);
            for (int k = 0; k < (ps == null ? 1 : ps.getLength()); k++) {
                NodeList nl = (ps == null ? doc.getDocumentElement() : (Element) ps.item(k)).getElementsByTagName(tag);
                for (int i = 0; i < nl.getLength(); i++) r.add((Element) nl.item(i));
            }
            return r;
        }

        public Element first(String tag) {
            NodeList nl = doc.getElementsByTagName(tag);
            return nl.getLength() == 0 ? null : (Element) nl.item(0);
        }

        /** The text of the first child element named tag of e ("" when there is none). */
        public static String text(Element e, String tag) {
            NodeList nl = e.getElementsByTagName(tag);
            return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
        }

        /** Sets (or adds) the child element tag of e to text. */
        public void set(Element e, String tag, String value) {
            NodeList nl = e.getElementsByTagName(tag);
            Element c = nl.getLength() > 0 ? (Element) nl.item(0) : (Element) e.appendChild(doc.createElement(tag));
            c.setTextContent(value);
        }

        /** A new record element under parent with the given children (tag, text, ...). */
        public Element add(String parent, String tag, String... pairs) {
            Element p = first(parent);
            if (p == null) p = (Element) doc.getDocumentElement().appendChild(doc.createElement(parent));
            Element e = (Element) p.appendChild(doc.createElement(tag));
            for (int i = 0; i + 1 < pairs.length; i += 2) set(e, pairs[i], pairs[i + 1]);
            return e;
        }

        /** The record under parent whose child key has the text value, or null. */
        public Element find(String parent, String tag, String key, String value) {
            for (Element e : all(parent, tag)) if (value.equals(text(e, key))) return e;
            return null;
        }

        /** The element's children as XML (what it holds, without its own tag). */
        public static String inner(Element e) {
            StringBuilder b = new StringBuilder();
            NodeList nl = e.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) write(nl.item(i), b);
            return b.toString();
        }

        private static void write(Node n, StringBuilder b) {
            if (n.getNodeType() == Node.TEXT_NODE) {
                String t = n.getTextContent();
                if (!t.trim().isEmpty()) b.append(esc(t));
            } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                b.append('<').append(n.getNodeName()).append('>');
                NodeList nl = n.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) write(nl.item(i), b);
                b.append("</").append(n.getNodeName()).append('>');
            }
        }
    }
}
