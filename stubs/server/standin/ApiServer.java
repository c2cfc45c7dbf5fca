// Stand-in for the app's API server and the site behind it, which can't be had here: a small HTTP
// server on 127.0.0.1 (NanoHTTPD) that answers every LinksZTO endpoint under /api/, and serves the
// pages, offers, HLS playlists and images those answers point at. Every answer is computed from
// api-data.json beside it (or the data a test hands in) and the request.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import fi.iki.elonen.NanoHTTPD;

public class ApiServer extends NanoHTTPD {
    public static final int PAGE_SIZE = 6;

    private final JsonObject data;
    private final String base;
    private final byte[] placeholder;
    /** Paths of the requests served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile CountDownLatch held;

    public ApiServer() throws IOException {
        this(defaultData());
    }

    public ApiServer(JsonObject data) throws IOException {
        super("127.0.0.1", freePort());
        this.data = data;
        try (InputStream in = ApiServer.class.getResourceAsStream("placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        start(SOCKET_READ_TIMEOUT, true);
        base = "http://127.0.0.1:" + getListeningPort();
    }

    /** A port free now, kept so that the server starts on it again after a stop. */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static JsonObject defaultData() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The status fields the answer of "status" carries; a test may change them. */
    public JsonObject status() {
        return data.getAsJsonObject("status");
    }

    /** All the stand-in's data, for a test that needs an answer it does not give as it is. */
    public JsonObject data() {
        return data;
    }

    /** The base URL that ApiZTO takes. */
    public String apiUrl() {
        return base + "/api/";
    }

    public String url() {
        return base;
    }

    /** Holds the API answers back until release(), as a slow network would. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch gate = held;
        held = null;
        if (gate != null) gate.countDown();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        requests.add(uri);
        try {
            CountDownLatch gate = held;
            if (gate != null && uri.startsWith("/api/")) gate.await(10, TimeUnit.SECONDS);
            if (session.getMethod() == Method.POST) session.parseBody(new HashMap<>());
            @SuppressWarnings("deprecation") Map<String, String> params = session.getParms();
            if (uri.startsWith("/api/")) return json(api(uri.substring(5), params));
            if (uri.equals("/offers")) return json(offers());
            if (uri.startsWith("/anime/")) return page(animePage(uri.substring(7)));
            if (uri.equals("/search")) return page(searchPage(params.getOrDefault("q", "")));
            if (uri.startsWith("/watch/")) return page(watchPage(uri.substring(7)));
            if (uri.startsWith("/hls/")) return hls(uri.substring(5));
            if (uri.startsWith("/images/")) {
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(placeholder), placeholder.length);
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
        return notFound();
    }

    private JsonElement api(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "status": return statusAnswer();
            case "latest_episodes": return page(latest(), p);
            case "list_sub": return page(animes(a -> true), p);
            case "list_dub": return page(animes(a -> a.get("dub").getAsBoolean()), p);
            case "list_popular": return page(animes(a -> a.get("popular").getAsBoolean()), p);
            case "list_movies": return page(animes(a -> has(a, "types", 3)), p);
            case "list_ongoing": return page(animes(a -> a.get("status").getAsInt() == 1), p);
            case "list_completed": return page(animes(a -> a.get("status").getAsInt() == 2), p);
            case "animes_by_status": return page(animes(a -> a.get("status").getAsInt() == number(p, "status_id")), p);
            case "animes_by_type": return page(animes(a -> has(a, "types", number(p, "type_id"))), p);
            case "animes_by_year": return page(animes(a -> a.get("start_airing").getAsInt() == number(p, "year")), p);
            case "animes_by_genre": return page(animes(a -> has(a, "genres", number(p, "genre_id"))), p);
            case "anime": return found(anime(p.get("full_slug")), this::detail);
            case "episodes": return found(anime(p.get("full_slug")), this::episodes);
            case "episode": return found(anime(p.get("anime_full_slug")), a -> hosts(a, p.get("ep_full_slug")));
            case "server": return qualities(p.get("src"));
            case "list_genres": return answer(200, data.get("genres"));
            case "schedule": return schedule();
            case "search": return search(p.getOrDefault("keyword", ""));
            default: return answer(404, new JsonArray());
        }
    }

    private JsonObject statusAnswer() {
        JsonObject status = status().deepCopy();
        status.addProperty("offerslink", base + "/offers");
        status.addProperty("homelink", base);
        JsonArray ads = new JsonArray();
        for (JsonElement screen : data.getAsJsonArray("ads")) {
            for (String unit : new String[]{"applovin_%s_i", "applovin_%s_b", "applovin_%s_n", "tapdaq_%s_i"}) {
                JsonObject ad = new JsonObject();
                ad.addProperty("name", String.format(unit, screen.getAsString()));
                ad.addProperty("value", String.format(unit, screen.getAsString()) + "_unit");
                ad.addProperty("active", true);
                ads.add(ad);
            }
        }
        status.add("_ads", ads);
        for (JsonElement app : status.getAsJsonArray("_apps")) {
            app.getAsJsonObject().addProperty("icon", base + "/images/app/" + app.getAsJsonObject().get("id") + ".png");
        }
        return status;
    }

    private List<JsonObject> animes(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : data.getAsJsonArray("animes")) {
            if (filter.test(a.getAsJsonObject())) list.add(item(a.getAsJsonObject()));
        }
        return list;
    }

    private JsonObject anime(String slug) {
        for (JsonElement a : data.getAsJsonArray("animes")) {
            if (a.getAsJsonObject().get("full_slug").getAsString().equals(slug)) return a.getAsJsonObject();
        }
        return null;
    }

    private static boolean has(JsonObject anime, String list, int id) {
        for (JsonElement e : anime.getAsJsonArray(list)) if (e.getAsInt() == id) return true;
        return false;
    }

    private static int number(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private String poster(JsonObject anime) {
        return base + "/images/poster/" + anime.get("full_slug").getAsString() + ".png";
    }

    private JsonObject item(JsonObject anime) {
        JsonObject item = new JsonObject();
        item.add("full_slug", anime.get("full_slug"));
        item.add("name", anime.get("name"));
        item.addProperty("poster", poster(anime));
        return item;
    }

    private JsonArray named(String table, JsonArray ids) {
        JsonArray named = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement entry : data.getAsJsonArray(table)) {
                if (entry.getAsJsonObject().get("id").equals(id)) named.add(entry);
            }
        }
        return named;
    }

    /** One page of the list, echoing the page asked for; a status of 404 past the last page. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> p) {
        int page = number(p, "page");
        int from = (page - 1) * PAGE_SIZE;
        JsonObject answer = answer(page >= 1 && from < list.size() ? 200 : 404, new JsonArray());
        answer.addProperty("page", page);
        if (page >= 1) {
            for (JsonObject o : list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()))) {
                answer.getAsJsonArray("data").add(o);
            }
        }
        return answer;
    }

    private static JsonObject answer(int status, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject found(JsonObject anime, java.util.function.Function<JsonObject, JsonElement> data) {
        JsonElement answer = anime == null ? null : data.apply(anime);
        return answer == null ? answer(404, JsonNull.INSTANCE) : answer(200, answer);
    }

    private List<JsonObject> latest() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("latest")) {
            JsonObject anime = anime(e.getAsJsonArray().get(0).getAsString());
            String num = e.getAsJsonArray().get(1).getAsString();
            JsonObject item = item(anime);
            item.addProperty("id", list.size() + 1);
            item.addProperty("full_slug", anime.get("full_slug").getAsString() + "/episode-" + num);
            item.add("anime_id", anime.get("id"));
            item.add("anime_slug", anime.get("full_slug"));
            StringBuilder genres = new StringBuilder();
            for (JsonElement g : named("genres", anime.getAsJsonArray("genres"))) {
                genres.append(genres.length() > 0 ? ", " : "").append(g.getAsJsonObject().get("name").getAsString());
            }
            item.addProperty("genres", genres.toString());
            item.addProperty("ep_number", num);
            list.add(item);
        }
        return list;
    }

    private JsonObject detail(JsonObject anime) {
        JsonObject detail = item(anime);
        for (String field : new String[]{"id", "start_airing", "description", "alternate"}) detail.add(field, anime.get(field));
        detail.add("status", named("statuses", single(anime.get("status"))).get(0));
        detail.add("genres", named("genres", anime.getAsJsonArray("genres")));
        detail.add("types", named("types", anime.getAsJsonArray("types")));
        return detail;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray array = new JsonArray();
        array.add(e);
        return array;
    }

    private JsonArray episodes(JsonObject anime) {
        JsonArray episodes = new JsonArray();
        for (int n = 1; n <= anime.get("episodes").getAsInt(); n++) {
            JsonObject episode = new JsonObject();
            episode.addProperty("num", String.valueOf(n));
            episode.addProperty("ep_slug", "episode-" + n);
            episode.add("anime_slug", anime.get("full_slug"));
            episodes.add(episode);
        }
        return episodes;
    }

    /** The episode's hosts: a web page and a direct HLS stream; null for an unknown episode. */
    private JsonArray hosts(JsonObject anime, String epSlug) {
        if (episodeNumber(anime, epSlug) < 1) return null;
        String path = anime.get("full_slug").getAsString() + "/" + epSlug;
        JsonArray hosts = new JsonArray();
        hosts.add(host("Web", base + "/watch/" + path, "", true));
        hosts.add(host("Direct", path, base, false));
        return hosts;
    }

    private static int episodeNumber(JsonObject anime, String epSlug) {
        for (int n = 1; n <= anime.get("episodes").getAsInt(); n++) {
            if (("episode-" + n).equals(epSlug)) return n;
        }
        return 0;
    }

    /** The anime of the path "anime-slug/episode-n/...", or null when it names no episode. */
    private JsonObject episodeAnime(String[] parts) {
        JsonObject anime = anime(parts[0]);
        return anime != null && episodeNumber(anime, parts[1]) >= 1 ? anime : null;
    }

    private static JsonObject host(String name, String src, String hs, boolean web) {
        JsonObject host = new JsonObject();
        host.addProperty("name", name);
        host.addProperty("src", src);
        host.addProperty("hs", hs);
        host.addProperty("web", web);
        return host;
    }

    /** The qualities of a direct host's src ("anime-slug/episode-n"), each an HLS playlist. */
    private JsonObject qualities(String src) {
        String[] parts = src == null ? new String[0] : src.split("/");
        if (parts.length != 2 || episodeAnime(parts) == null) return answer(404, JsonNull.INSTANCE);
        JsonArray qualities = new JsonArray();
        for (JsonElement label : data.getAsJsonArray("qualities")) {
            JsonObject quality = new JsonObject();
            quality.add("label", label);
            quality.addProperty("file", base + "/hls/" + src + "/" + label.getAsString() + ".m3u8");
            qualities.add(quality);
        }
        return answer(200, qualities);
    }

    private JsonArray schedule() {
        JsonArray days = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("schedule")) {
            JsonArray entries = new JsonArray();
            for (JsonElement e : d.getAsJsonObject().getAsJsonArray("animes")) {
                JsonObject entry = item(anime(e.getAsJsonArray().get(0).getAsString()));
                entry.add("time", e.getAsJsonArray().get(1));
                entries.add(entry);
            }
            JsonObject day = new JsonObject();
            day.add("day", d.getAsJsonObject().get("day"));
            day.add("data", entries);
            days.add(day);
        }
        return days;
    }

    private List<JsonObject> matches(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("animes")) {
            JsonObject a = e.getAsJsonObject();
            String names = (a.get("name").getAsString() + " " + a.get("alternate").getAsString()).toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && names.contains(k)) found.add(a);
        }
        return found;
    }

    private JsonObject search(String keyword) {
        JsonArray data = new JsonArray();
        for (JsonObject a : matches(keyword)) data.add(item(a));
        JsonObject answer = answer(200, data);
        answer.addProperty("current_page", 1);
        answer.addProperty("total_pages", 1);
        return answer;
    }

    private JsonArray offers() {
        JsonArray offers = data.getAsJsonArray("offers").deepCopy();
        for (int i = 0; i < offers.size(); i++) {
            offers.get(i).getAsJsonObject().addProperty("network_icon", base + "/images/offer/" + i + ".png");
        }
        return offers;
    }

    /** A page whose fourth body script holds the page's data, as the site's pages do. */
    private static String scripted(String title, JsonObject pageData) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<script>var a = 1;</script><script>var b = 2;</script><script>var c = 3;</script>"
                + "<script>window.__DATA__ = " + new Gson().toJson(pageData) + ";</script></body></html>";
    }

    private String animePage(String slug) {
        JsonObject anime = anime(slug);
        if (anime == null) return null;
        JsonObject page = new JsonObject();
        page.add("name", anime.get("name"));
        JsonArray episodes = new JsonArray();
        for (JsonElement e : episodes(anime)) {
            JsonObject episode = new JsonObject();
            episode.add("num", e.getAsJsonObject().get("num"));
            episode.addProperty("slug", "/anime/" + slug + "/" + e.getAsJsonObject().get("ep_slug").getAsString());
            episodes.add(episode);
        }
        page.add("episodes", episodes);
        page.add("types", named("types", anime.getAsJsonArray("types")));
        return scripted(anime.get("name").getAsString(), page);
    }

    private String searchPage(String q) {
        JsonArray animes = new JsonArray();
        for (JsonObject a : matches(q)) {
            JsonObject found = new JsonObject();
            found.addProperty("slug", "/anime/" + a.get("full_slug").getAsString());
            found.add("name", a.get("name"));
            found.addProperty("image", base + "/images/poster/");
            found.addProperty("poster", a.get("full_slug").getAsString() + ".png");
            animes.add(found);
        }
        JsonObject page = new JsonObject();
        page.add("animes", animes);
        page.addProperty("query", q);
        return scripted("Search", page);
    }

    private String watchPage(String path) {
        String[] parts = path.split("/");
        JsonObject anime = parts.length == 2 ? episodeAnime(parts) : null;
        if (anime == null) return null;
        return "<html><body><h1>" + anime.get("name").getAsString() + " " + parts[1] + "</h1>"
                + "<video src=\"" + base + "/hls/" + path + "/720p.m3u8\" controls></video></body></html>";
    }

    /** "anime/episode-n/label.m3u8" is a playlist of two segments "anime/episode-n/label/k.ts". */
    private Response hls(String path) {
        String[] parts = path.split("/");
        if (parts.length < 3 || episodeAnime(parts) == null) return notFound();
        if (parts.length == 3 && parts[2].endsWith(".m3u8")) {
            String label = parts[2].substring(0, parts[2].length() - 5);
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int k = 0; k < 2; k++) playlist.append("#EXTINF:4.0,\n").append(label).append('/').append(k).append(".ts\n");
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString());
        }
        if (parts.length == 4 && parts[3].endsWith(".ts")) {
            // MPEG-TS null packets: a well-formed segment that carries no track.
            byte[] ts = new byte[188 * 8];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1F;
                ts[i + 2] = (byte) 0xFF;
                ts[i + 3] = 0x10;
                java.util.Arrays.fill(ts, i + 4, i + 188, (byte) 0xFF);
            }
            return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new ByteArrayInputStream(ts), ts.length);
        }
        return notFound();
    }

    private Response json(JsonElement body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", new Gson().toJson(body));
    }

    private Response page(String html) {
        return html == null ? notFound() : newFixedLengthResponse(Response.Status.OK, "text/html", html);
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }
}
