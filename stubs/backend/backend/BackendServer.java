/*
 * Stand-in for the app's server, the scrapper server, the newspapers' feeds and Google News, none of which can be
 * reached here. One small HTTP server (the JDK's HttpServer) answers them all from the data files in data/
 * (URLs in the data are written with {base}, replaced by the server's own address when answering).
 */
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers every request from one JDK HttpServer on a cached thread pool. handle parses the query
 * string and calls route, which tries the paths in a fixed order: the app's API paths, the
 * scrapper paths, Google News search and explore, /img/, the feed paths listed in feeds.json, and
 * then the article paths in articles.json. Anything left unmatched gets 404, and any exception
 * gets 500 with the exception text. Each answer rereads its data file, so a change to the data
 * shows up on the next request. The scrapper calls fetch the URL they are given over HTTP, which
 * for data URLs is this same server.
 */
public class BackendServer {
    private static final String GOOGLE_NEWS_SEARCH = "/rss/search";
    private static final String GOOGLE_NEWS_EXPLORE = "/news/rss/explore/section/q/";

    private final String baseUrl;
    private final HttpClient client = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private BackendServer(HttpServer server) {
        this.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server on the given port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        // several threads: the scrapper routes fetch this same server's pages
        BackendServer backend = new BackendServer(httpServer);
        httpServer.createContext("/", backend::handle);
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        return backend;
    }

    /** "http://localhost:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening at " + backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!route(exchange, path, query)) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private boolean route(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String country = query.getOrDefault("country", "");
        // the app's server (network.APIService)
        switch (path) {
            case "/api/countries":
                sendJson(exchange, json("countries.json"));
                return true;
            case "/api/sites":
                return sendJson(exchange, countryEntry("sites.json", country));
            case "/api/hotparams":
                JsonElement params = countryEntry("params.json", country);
                if (params == null) return false;
                send(exchange, 200, "text/plain; charset=utf-8", params.getAsString());
                return true;
            case "/api/admobkey":
                send(exchange, 200, "text/plain; charset=utf-8", data("admob.txt").trim());
                return true;
            case "/api/topics":
                sendJson(exchange, byCountry("topics.json", country));
                return true;
            case "/api/trends":
                return sendJson(exchange, countryEntry("trends.json", country));
            case "/api/fcmtopics":
                sendJson(exchange, byCountry("fcmtopics.json", country));
                return true;
            // the scrapper server
            case "/scrapper/links":
                answerLinks(exchange, query.getOrDefault("url", ""));
                return true;
            case "/scrapper/article":
                answerArticle(exchange, query.getOrDefault("url", ""));
                return true;
        }
        // Google News
        if (path.equals(GOOGLE_NEWS_SEARCH)) {
            sendXml(exchange, googleNews(query.getOrDefault("q", "")));
            return true;
        }
        if (path.startsWith(GOOGLE_NEWS_EXPLORE)) {
            // .../q/<words>/<words>[params]: the words are the first segment after q/
            String rest = path.substring(GOOGLE_NEWS_EXPLORE.length());
            int slash = rest.indexOf('/');
            sendXml(exchange, googleNews(slash == -1 ? rest : rest.substring(0, slash)));
            return true;
        }
        // images named in the data (flags, icons, article pictures)
        if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", image(path));
            return true;
        }
        // the newspapers' feeds and pages
        for (JsonElement feed : json("feeds.json").getAsJsonArray()) {
            if (feed.getAsJsonObject().get("path").getAsString().equals(path)) {
                answerFeed(exchange, feed.getAsJsonObject());
                return true;
            }
        }
        JsonObject article = findArticle(path);
        if (article != null) {
            send(exchange, 200, "text/html; charset=utf-8", articlePage(article));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- data

    private String data(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/data/" + name)) {
            if (in == null) throw new IOException("missing data file " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        }
    }

    private JsonElement json(String name) throws IOException {
        return JsonParser.parseString(data(name));
    }

    private JsonArray byCountry(String name, String countryCode) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement element : json(name).getAsJsonArray()) {
            if (element.getAsJsonObject().get("CountryCode").getAsString().equalsIgnoreCase(countryCode)) {
                result.add(element);
            }
        }
        return result;
    }

    private JsonElement countryEntry(String name, String countryCode) throws IOException {
        JsonObject all = json(name).getAsJsonObject();
        for (String key : all.keySet()) {
            if (key.equalsIgnoreCase(countryCode)) return all.get(key);
        }
        return null;
    }

    private JsonObject findArticle(String path) throws IOException {
        for (JsonElement element : json("articles.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("path").getAsString().equals(path)) return element.getAsJsonObject();
        }
        return null;
    }

    private String link(JsonObject article) {
        return baseUrl + article.get("path").getAsString().substring(1);
    }

    private static String text(JsonObject object, String name) {
        return object.get(name).getAsString();
    }

    // ---------------------------------------------------------------- feeds and pages

    private void answerFeed(HttpExchange exchange, JsonObject feed) throws IOException {
        StringBuilder items = new StringBuilder();
        String format = text(feed, "format");
        String title = esc(text(feed, "title"));
        String feedPath = text(feed, "path");
        String home = baseUrl + feedPath.substring(1, feedPath.indexOf('/', 1) + 1);
        for (JsonElement id : feed.getAsJsonArray("articles")) {
            JsonObject a = findArticle(id.getAsString());
            String published = text(a, "published");
            switch (format) {
                case "rss":
                    // Enclosures always claim type image/png and length 0, whatever image the data
                    // names.
                    items.append("<item><title>").append(esc(text(a, "title"))).append("</title>")
                            .append("<link>").append(esc(link(a))).append("</link>")
                            .append("<guid isPermaLink=\"true\">").append(esc(link(a))).append("</guid>")
                            .append("<pubDate>").append(rfc822(published)).append("</pubDate>")
                            .append("<description>").append(esc(text(a, "description"))).append("</description>")
                            .append("<enclosure url=\"").append(esc(text(a, "image"))).append("\" type=\"image/png\" length=\"0\"/>")
                            .append("</item>\n");
                    break;
                case "atom":
                    items.append("<entry><title>").append(esc(text(a, "title"))).append("</title>")
                            .append("<link rel=\"alternate\" type=\"text/html\" href=\"").append(esc(link(a))).append("\"/>")
                            .append("<link rel=\"enclosure\" type=\"image/png\" href=\"").append(esc(text(a, "image"))).append("\"/>")
                            .append("<id>").append(esc(link(a))).append("</id>")
                            .append("<published>").append(published).append("</published>")
                            .append("<updated>").append(published).append("</updated>")
                            .append("<summary>").append(esc(text(a, "description"))).append("</summary>")
                            .append("</entry>\n");
                    break;
                case "sitemap":
                    // Sitemap entries always state the language en and use the site name from the
                    // article data, whatever the feed.
                    items.append("<url><loc>").append(esc(link(a))).append("</loc>")
                            .append("<news:news><news:publication><news:name>").append(esc(text(a, "site")))
                            .append("</news:name><news:language>en</news:language></news:publication>")
                            .append("<news:publication_date>").append(published).append("</news:publication_date>")
                            .append("<news:title>").append(esc(text(a, "title"))).append("</news:title></news:news>")
                            .append("</url>\n");
                    break;
                default:
                    items.append("<li><a href=\"").append(esc(link(a))).append("\">").append(esc(text(a, "title")))
                            .append("</a><p>").append(esc(text(a, "description"))).append("</p></li>\n");
            }
        }
        switch (format) {
            case "rss":
                sendXml(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                        + "<title>" + title + "</title><link>" + esc(home) + "</link><description>" + title
                        + "</description>\n" + items + "</channel></rss>\n");
                break;
            case "atom":
                sendXml(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                        + "<title>" + title + "</title><link rel=\"self\" href=\"" + esc(baseUrl + feedPath.substring(1))
                        + "\"/><id>" + esc(home) + "</id>\n" + items + "</feed>\n");
                break;
            case "sitemap":
                sendXml(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\""
                        + " xmlns:news=\"http://www.google.com/schemas/sitemap-news/0.9\">\n" + items + "</urlset>\n");
                break;
            default:
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html lang=\"en\"><head>"
                        + "<meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><ul>\n" + items + "</ul></body></html>\n");
        }
    }

    private String articlePage(JsonObject a) {
        String path = text(a, "path");
        String home = baseUrl + path.substring(1, path.indexOf('/', 1) + 1);
        StringBuilder body = new StringBuilder();
        for (JsonElement paragraph : a.getAsJsonArray("body")) {
            body.append("<p>").append(esc(paragraph.getAsString())).append("</p>\n");
        }
        String title = esc(text(a, "title"));
        String site = esc(text(a, "site"));
        return "<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<title>" + title + " - " + site + "</title>\n"
                + "<meta property=\"og:title\" content=\"" + title + "\">\n"
                + "<meta property=\"og:site_name\" content=\"" + site + "\">\n"
                + "<meta property=\"og:description\" content=\"" + esc(text(a, "description")) + "\">\n"
                + "<meta property=\"og:image\" content=\"" + esc(text(a, "image")) + "\">\n"
                + "<meta property=\"article:published_time\" content=\"" + text(a, "published") + "\">\n"
                + "</head><body><header><a href=\"" + esc(home) + "\">" + site + "</a></header>\n"
                + "<article class=\"story\">\n<h1>" + title + "</h1>\n"
                + "<p><time datetime=\"" + text(a, "published") + "\">" + rfc822(text(a, "published")) + "</time></p>\n"
                + "<img src=\"" + esc(text(a, "image")) + "\" alt=\"\">\n"
                + body + "</article>\n"
                + "<footer>" + site + "</footer></body></html>\n";
    }

    // ---------------------------------------------------------------- Google News

    /** RSS of the stored items whose title or description holds every word of the query. */
    private String googleNews(String words) throws IOException {
        // The search has no index or ranking. Each query word must occur, case-insensitively, as a
        // substring of the title or the description, and matches keep file order. An empty or
        // blank query splits to one empty word, which every text contains, so it returns every
        // stored item.
        String[] wanted = words.trim().toLowerCase(Locale.ROOT).split("\\s+");
        StringBuilder items = new StringBuilder();
        for (JsonElement element : json("googlenews.json").getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String title = text(item, "title").toLowerCase(Locale.ROOT);
            String description = text(item, "description").toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : wanted) {
                if (!title.contains(word) && !description.contains(word)) {
                    match = false;
                }
            }
            if (match) {
                items.append("<item><title>").append(esc(text(item, "title"))).append("</title>")
                        .append("<link>").append(esc(text(item, "link"))).append("</link>")
                        .append("<guid isPermaLink=\"false\">").append(esc(text(item, "link"))).append("</guid>")
                        .append("<pubDate>").append(esc(text(item, "pubDate"))).append("</pubDate>")
                        .append("<description>").append(esc(text(item, "description"))).append("</description>")
                        .append("<source url=\"").append(esc(text(item, "sourceUrl"))).append("\">")
                        .append(esc(text(item, "source"))).append("</source></item>\n");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<rss version=\"2.0\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><generator>NFE/5.0</generator>"
                + "<title>\"" + esc(words) + "\" - Google News</title>"
                + "<link>" + esc(baseUrl + "rss/search?q=" + URLEncoder.encode(words, StandardCharsets.UTF_8)) + "</link>"
                + "<language>en-US</language><description>Google News</description>\n"
                + items + "</channel></rss>\n";
    }

    // ---------------------------------------------------------------- scrapper

    private String fetch(String url) throws IOException {
        try {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(20)).GET().build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode() + " for " + url);
            }
            return response.body();
        } catch (InterruptedException | IllegalArgumentException e) {
            throw new IOException(e.getMessage() + " for " + url, e);
        }
    }

    /** The scrapper's links call: the body of the page or feed at the URL. */
    private void answerLinks(HttpExchange exchange, String url) throws IOException {
        String body;
        try {
            body = fetch(url);
        } catch (IOException e) {
            send(exchange, 502, "text/plain; charset=utf-8", e.getMessage());
            return;
        }
        send(exchange, 200, "text/plain; charset=utf-8", body);
    }

    /** The scrapper's article call: title, site name, published time, excerpt and the article's content. */
    private void answerArticle(HttpExchange exchange, String url) throws IOException {
        Document document;
        try {
            document = Jsoup.parse(fetch(url), url);
        } catch (IOException e) {
            send(exchange, 502, "text/plain; charset=utf-8", e.getMessage());
            return;
        }
        JsonObject result = new JsonObject();
        String title = meta(document, "og:title");
        result.addProperty("title", title != null ? title : document.title());
        result.addProperty("siteName", meta(document, "og:site_name"));
        result.addProperty("publishedTime", meta(document, "article:published_time"));
        String excerpt = meta(document, "og:description");
        result.addProperty("excerpt", excerpt != null ? excerpt : meta(document, "description"));
        Element article = document.selectFirst("article");
        // the article's inner HTML in a bare <article> tag, as the app reads it
        result.addProperty("content", article != null ? "<article>" + article.html() + "</article>" : null);
        sendJson(exchange, result);
    }

    private static String meta(Document document, String name) {
        Element element = document.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return element != null ? element.attr("content") : null;
    }

    // ---------------------------------------------------------------- helpers

    private byte[] image(String path) throws IOException {
        // Every /img/ path gets a 16x16 PNG of one colour taken from the path's hash code,
        // whatever picture the name stands for. The same path always gives the same colour.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals == -1 ? pair : pair.substring(0, equals);
            String value = equals == -1 ? "" : pair.substring(equals + 1);
            query.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String rfc822(String isoDate) {
        return OffsetDateTime.parse(isoDate).format(DateTimeFormatter.RFC_1123_DATE_TIME);
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sends the JSON; false (nothing sent) when there is none, e.g. an unknown country. */
    private boolean sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        if (body == null) return false;
        send(exchange, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body));
        return true;
    }

    private void sendXml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/xml; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
