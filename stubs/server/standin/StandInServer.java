// Stand-in for the app's servers: one small HTTP server that answers every endpoint the app calls, built
// from the editable data files in stubs/data. All the app's hosts point here through stubs/hosts; the
// request's Host header picks the service. Run on its own: see README ("The stand-in server").
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** A request as the services see it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String host, String path, Map<String, String> query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Response {
        final int status;
        final String type;
        final byte[] bytes;

        public Response(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Response text(String type, String text) {
            return new Response(200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Service {
        Response handle(Request request) throws IOException;
    }

    private final File dataDir;
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        final Schedules schedules = new Schedules(this);
        route("schedule.example/NLS.html", new Service() {
            public Response handle(Request r) throws IOException {
                return Response.text("text/xml", schedules.scheduleXml());
            }
        });
        route("schedule.example/NLS_Locations.html", new Service() {
            public Response handle(Request r) throws IOException {
                return Response.text("text/xml", schedules.locationsXml());
            }
        });
        routeContent();
    }

    private void routeContent() {
        final Feeds feeds = new Feeds(this);
        final Calendars calendars = new Calendars(this);
        for (String host : new String[]{"api.example", "nls-app.vendor.example"}) {
            route(host + "/feature/api/app/getNewsNew", r -> feeds.news(r.intParam("offset", 0), null, Feeds.NEWS_PAGE));
        }
        route("api.example/feature/api/app/getRssNews", r -> feeds.rssNews(r.body));
        route("nls-app.example/feature/api/app/getActiveRss", r -> feeds.rssCategories(r.intParam("offset", 0)));
        route("api.example/feature/api/app/getActiveApps", r -> feeds.apps());
        route("showtime.example/api/v1/movies/nowshowing", r -> feeds.movies());
        route("www.shop.example/api/post", r -> feeds.products(r.intParam("page", 1), r.intParam("limit", 3),
                r.intParam("is_bookable", 0) == 1));
        route("127.0.0.1/devserver.example/public_html/stock-app/api/v1/market-info", r -> feeds.stocks());
        route("127.0.0.1/vendor.example/public_html/stock-app/api/v1/reports", r -> feeds.stockReports());
        // Only offset is read, and no client credentials are checked, unlike SoundCloud's API,
        // which refuses unauthenticated calls.
        route("api.soundcloud.com/users/191154940/tracks.json", r -> feeds.tracks(r.intParam("offset", 0)));
        route("radio.example:8145/", r -> feeds.radio());
        // Only latlng is read, and no API key is checked, unlike Google's Geocoding API, which
        // denies requests without one.
        route("maps.googleapis.com/maps/api/geocode/json", r -> feeds.geocode(r.query.get("latlng")));
        route("nls.vendor.example/gcm/api/customer", r -> feeds.register(r.body));
        route("ads.partner.example/googlead/default.aspx", r -> feeds.settings("ads.properties"));
        route("api.vendor.example/dashboard_content/", r -> feeds.settings("dashboard.properties"));
        for (String host : new String[]{"calendar-api.example", "tithi.example"}) {
            route(host + "/tithi/api/v1/tithi", r -> calendars.days(r.query));
        }
        route("image", r -> feeds.image());
    }

    /** Registers a service for "host/path" (the path without its query). */
    void route(String hostAndPath, Service service) {
        services.put(hostAndPath, service);
    }

    public File file(String name) {
        return new File(dataDir, name);
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** The data lines of a file: comments (#) and blank lines left out. */
    public List<String> lines(String name) throws IOException {
        List<String> result = new ArrayList<String>();
        for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    /** Answers one request without the network (what the HTTP listener does for each exchange). */
    public Response answer(Request request) throws IOException {
        hits.merge(request.host + request.path, 1, Integer::sum);
        Service service = services.get(request.host + request.path);
        if (service == null && request.path.matches(".*\\.(png|jpg|gif)$")) {
            service = services.get("image");
        }
        return service == null ? Response.notFound() : service.handle(request);
    }

    /** How many requests "host/path" has had ("https://host/path": those over https). */
    public int hits(String hostAndPath) {
        Integer n = hits.get(hostAndPath);
        return n == null ? 0 : n;
    }

    /** Listens on 127.0.0.1 at the given ports. */
    public void start(int... ports) throws IOException {
        for (int port : ports) {
            listen(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50));
        }
    }

    /** Listens with TLS on 127.0.0.1 at the port, with the self-signed certificate in the keystore (PKCS12). */
    public void startHttps(int port, File keystore, String password) throws Exception {
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password.toCharArray());
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
        listen(server);
    }

    private void listen(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":(80|443)$", "");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), body);
            if (exchange instanceof com.sun.net.httpserver.HttpsExchange) {
                hits.merge("https://" + host + request.path, 1, Integer::sum);
            }
            Response response = answer(request);
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, response.bytes.length == 0 ? -1 : response.bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(response.bytes);
            out.close();
        } catch (Exception e) {
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String xmlEscape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Serves stubs/data on ports 80, 443 and 8145 of 127.0.0.1 until stopped. Argument: another data folder. */
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/data");
        StandInServer server = new StandInServer(data);
        server.start(80, 8145);
        server.startHttps(443, new File("stubs/standin.p12"), "standin");
        System.out.println("Stand-in server on 127.0.0.1:80, :443 and :8145, data from " + data.getAbsolutePath());
    }
}
