// Stand-in for the app's SOAP book service, used by tests and the start command: a small HTTP
// server that answers the SOAP calls at /bookservice.asmx from the catalogue and its own state,
// and serves placeholder images for cover and icon addresses.
package bookservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BookService {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
            + SOAP_NS + "\"><soap:Body>";
    private static final String TAIL = "</soap:Body></soap:Envelope>";
    private static final byte[] PNG = png(48, 64, 0x4A7A9C);

    private final HttpServer server;
    private final ExecutorService pool;
    private final Library lib;

    private BookService(HttpServer server, ExecutorService pool, Library lib) {
        this.server = server;
        this.pool = pool;
        this.lib = lib;
    }

    /** Binds 127.0.0.1 on a free port, starts, and points the JVM's plain-HTTP proxy at it. */
    public static BookService start() throws IOException {
        Library lib = Library.load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "book-service");
            t.setDaemon(true);
            return t;
        });
        BookService service = new BookService(server, pool, lib);
        server.createContext("/", service::handle);
        server.setExecutor(pool);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and clears the two proxy properties. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // ---- state hooks for tests ----

    /** Saves a book or article for a registered user, as BookDetail / ArticleDetail do. */
    public void saveBookFor(String user, String id) {
        synchronized (lib) {
            lib.userOrFail(user).saved.putIfAbsent(id, Library.clock());
        }
    }

    /** Records a user's like or unlike of a book or article, as the Like call does. */
    public void likeBy(String user, String id, boolean like) {
        synchronized (lib) {
            lib.like(lib.userOrFail(user), id, like);
        }
    }

    /** Records a purchase that started at the given time (subscription 1 week, 2 month, 3 year, 0 for good). */
    public void purchase(String user, String bookId, int subscriptionSubType, LocalDateTime start) {
        synchronized (lib) {
            lib.buy(lib.userOrFail(user), bookId, subscriptionSubType, start.withNano(0));
        }
    }

    public void setPro(String user, boolean pro) {
        synchronized (lib) {
            lib.userOrFail(user).pro = pro;
        }
    }

    /** Marks a book or article as changed now, so UpdatedBook lists it. */
    public void touch(String id) {
        synchronized (lib) {
            lib.itemOrFail(id).modified = Library.clock();
        }
    }

    /** Changes a field of a book or article (its text, say) now, so UpdatedBook lists it. */
    public void edit(String id, String key, String value) {
        synchronized (lib) {
            lib.itemOrFail(id).c.addProperty(key, value);
            lib.itemOrFail(id).modified = Library.clock();
        }
    }

    /** Deletes a book or article now: it leaves every list and UpdatedBook reports it deleted. */
    public void remove(String id) {
        synchronized (lib) {
            lib.itemOrFail(id).deleted = Library.clock();
        }
    }

    /** The methods called so far, in order. */
    public List<String> calls() {
        synchronized (lib) {
            return new ArrayList<>(lib.calls);
        }
    }

    /** The properties of the last call of a method, or null when it was not called. */
    public Map<String, String> lastCall(String method) {
        synchronized (lib) {
            return lib.last.get(method);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            path = path == null ? "" : path.toLowerCase(Locale.ROOT);
            String verb = ex.getRequestMethod();
            if (verb.equals("POST") && path.endsWith("/bookservice.asmx")) {
                soap(ex, body);
            } else if ((verb.equals("GET") || verb.equals("HEAD")) && path.matches(".*\\.(png|jpe?g|gif)")) {
                send(ex, 200, "image/png", verb.equals("HEAD") ? null : PNG);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex, byte[] body) throws IOException {
        String method = null;
        Map<String, String> props = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element soapBody = null;
            for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
                if ("Body".equals(e.getLocalName())) soapBody = e;
            }
            Element call = soapBody == null ? null : firstElement(soapBody);
            if (call != null) {
                method = call.getLocalName();
                for (Element p = firstElement(call); p != null; p = nextElement(p)) {
                    props.put(p.getLocalName(), p.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, "soap:Client", "Bad request: " + e.getMessage());
            return;
        }
        if (method == null) {
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (action != null) {
                action = action.replace("\"", "").trim();
                method = action.substring(action.lastIndexOf('/') + 1);
            }
        }
        if (method == null || method.isEmpty()) {
            fault(ex, "soap:Client", "No method in the request");
            return;
        }
        String json;
        try {
            synchronized (lib) {
                json = lib.answer(method, props);
            }
        } catch (RuntimeException e) {
            fault(ex, "soap:Server", String.valueOf(e));
            return;
        }
        if (json == null) {
            fault(ex, "soap:Client", "Unknown method " + method);
            return;
        }
        String xml = HEAD + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(json) + "</" + method + "Result></" + method + "Response>" + TAIL;
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void fault(HttpExchange ex, String code, String text) throws IOException {
        String xml = HEAD + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault>" + TAIL;
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    /** A solid-colour RGB PNG, written by hand. */
    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
