// Stand-in for the app's content servers (news, RSS categories, apps, movies, shop, stocks, podcasts, radio,
// reverse geocoding, push registration, ad config, dashboard banner, images). Every answer is built from the
// files in stubs/data.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

class Feeds {
    static final int NEWS_PAGE = 10;
    static final int RSS_PAGE = 4;
    static final int RSS_NEWS_PAGE = 4;
    static final int TRACK_PAGE = 50;
    private final StandInServer server;
    final java.util.Set<String> registeredDevices = java.util.concurrent.ConcurrentHashMap.newKeySet();

    Feeds(StandInServer server) {
        this.server = server;
    }

    private JsonElement json(String name) throws IOException {
        return new JsonParser().parse(server.read(name));
    }

    private Properties properties(String name) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(server.file(name)), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    static StandInServer.Response json(JsonElement body) {
        return StandInServer.Response.text("application/json", new Gson().toJson(body));
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** A page of news items starting at offset, optionally of one RSS category. */
    StandInServer.Response news(int offset, Integer rssId, int pageSize) throws IOException {
        JsonArray all = new JsonArray();
        for (JsonElement e : json("news.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (rssId == null || item.get("rss_id").getAsInt() == rssId) {
                JsonObject date = new JsonObject();
                date.addProperty("date", item.remove("publish_date").getAsString());
                date.addProperty("timezone_type", 3);
                date.addProperty("timezone", "Asia/Kathmandu");
                item.add("publish_date", date);
                all.add(item);
            }
        }
        JsonObject o = status("success");
        o.add("news", page(all, offset, pageSize));
        o.addProperty("offset", Math.min(offset + pageSize, all.size()));
        o.addProperty("total", all.size());
        return json(o);
    }

    static JsonArray page(JsonArray all, int offset, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < Math.min(offset + size, all.size()); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    StandInServer.Response rssNews(String body) throws IOException {
        JsonObject request = new JsonParser().parse(body).getAsJsonObject();
        return news(request.get("offset").getAsInt(), request.get("rss_id").getAsInt(), RSS_NEWS_PAGE);
    }

    StandInServer.Response rssCategories(int offset) throws IOException {
        JsonArray all = json("rss.json").getAsJsonArray();
        JsonObject o = status("success");
        o.add("rss", page(all, offset, RSS_PAGE));
        o.addProperty("offset", Math.min(offset + RSS_PAGE, all.size()));
        o.addProperty("total", all.size());
        return json(o);
    }

    StandInServer.Response apps() throws IOException {
        JsonObject o = status("success");
        o.add("apps", json("apps.json"));
        return json(o);
    }

    StandInServer.Response movies() throws IOException {
        JsonObject o = status("success");
        o.addProperty("message", "");
        o.add("data", json("movies.json"));
        return json(o);
    }

    /** The shop's posts, page by page, only the bookable ones or only the others. */
    StandInServer.Response products(int page, int limit, boolean bookable) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement e : json("products.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("bookable").getAsBoolean() == bookable) {
                JsonObject self = new JsonObject();
                self.addProperty("href", p.get("image").getAsString());
                JsonObject links = new JsonObject();
                links.add("self", self);
                JsonObject image = new JsonObject();
                image.add("_links", links);
                JsonArray images = new JsonArray();
                images.add(image);
                JsonObject item = new JsonObject();
                item.add("name", p.get("name"));
                item.add("price", p.get("price"));
                item.add("images", images);
                items.add(item);
            }
        }
        JsonObject embedded = new JsonObject();
        embedded.add("items", page(items, (page - 1) * limit, limit));
        JsonObject posts = new JsonObject();
        posts.add("_embedded", embedded);
        JsonObject o = status("success");
        o.addProperty("message", "");
        o.add("posts", posts);
        return json(o);
    }

    StandInServer.Response stocks() throws IOException {
        JsonArray data = new JsonArray();
        for (String line : server.lines("stocks.csv")) {
            String[] f = line.split(",");
            JsonObject s = new JsonObject();
            s.addProperty("symbol", f[0]);
            s.addProperty("name", f[1]);
            s.addProperty("closing_price", Double.parseDouble(f[2]));
            s.addProperty("change", Double.parseDouble(f[3]));
            s.addProperty("change_percent", Double.parseDouble(f[4]));
            data.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(o);
    }

    StandInServer.Response stockReports() throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>Stock reports</h1><table>");
        for (String line : server.lines("stocks.csv")) {
            String[] f = line.split(",");
            html.append("<tr><td>").append(f[1]).append("</td><td>").append(f[2]).append("</td></tr>");
        }
        return StandInServer.Response.text("text/html", html.append("</table></body></html>").toString());
    }

    StandInServer.Response tracks(int offset) throws IOException {
        return json(page(json("podcasts.json").getAsJsonArray(), offset, TRACK_PAGE));
    }

    /** The nearest place of the table within about 5 km, in the shape of a reverse-geocoding answer. */
    StandInServer.Response geocode(String latlng) throws IOException {
        double lat = Double.parseDouble(latlng.split(",")[0]);
        double lng = Double.parseDouble(latlng.split(",")[1]);
        String[] best = null;
        double bestDistance = 0.05;
        for (String line : server.lines("places.csv")) {
            String[] f = line.split(",");
            double d = Math.hypot(Double.parseDouble(f[0]) - lat, Double.parseDouble(f[1]) - lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = f;
            }
        }
        JsonObject o = status(best == null ? "ZERO_RESULTS" : "OK");
        // At most one result, holding only address_components with one type each; the real
        // Geocoding API can return several results, each with formatted_address, geometry and
        // place_id as well.
        JsonArray results = new JsonArray();
        if (best != null) {
            String[] types = {"route", "sublocality", "locality", "administrative_area_level_2",
                    "administrative_area_level_1", "country", "postal_code"};
            JsonArray components = new JsonArray();
            for (int i = 0; i < types.length; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("long_name", best[i + 2]);
                JsonArray t = new JsonArray();
                t.add(types[i]);
                c.add("types", t);
                components.add(c);
            }
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            results.add(result);
        }
        o.add("results", results);
        return json(o);
    }

    /** Push registration: a device that sends its id is registered. */
    StandInServer.Response register(String body) {
        JsonObject request = new JsonParser().parse(body).getAsJsonObject();
        String id = request.has("regid") ? request.get("regid").getAsString() : "";
        if (id.isEmpty()) {
            return json(status("FAILED"));
        }
        registeredDevices.add(id);
        return json(status("SUCCESS"));
    }

    /** The ad config and the dashboard banner: the properties as a JSON object. */
    StandInServer.Response settings(String name) throws IOException {
        JsonObject o = new JsonObject();
        Properties settings = properties(name);
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            if (value.equals("true") || value.equals("false")) {
                o.addProperty(key, Boolean.parseBoolean(value));
            } else {
                o.addProperty(key, value);
            }
        }
        return json(o);
    }

    StandInServer.Response image() throws IOException {
        return new StandInServer.Response(200, "image/png", Files.readAllBytes(server.file("image.png").toPath()));
    }

    /** The live radio stream: a short run of silent MPEG frames. */
    StandInServer.Response radio() {
        // The stream ends after twenty frames, whereas a live stream keeps sending.
        byte[] frames = new byte[417 * 20];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
            frames[i + 3] = (byte) 0x64;
        }
        return new StandInServer.Response(200, "audio/mpeg", frames);
    }
}
