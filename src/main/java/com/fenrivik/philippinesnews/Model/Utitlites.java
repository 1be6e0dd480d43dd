package com.fenrivik.philippinesnews.Model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenrivik.philippinesnews.network.MyOkHttpClient;

import org.jsoup.Jsoup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utitlites {
    private static final String DATE_LONG_FORMAT = "yyyyMMddHHmmss";
    private static final long FEED_REFRESH_MILLIS = 30 * 60 * 1000L;     // a cached feed is stale after 30 minutes
    private static final long UPDATE_CHECK_MILLIS = 24 * 60 * 60 * 1000L; // the newspaper list is checked once a day
    private static final byte[] KEY = "fenrivik.newspapers".getBytes(StandardCharsets.UTF_8);

    // 2024-05-01 13:45:10 -> 20240501134510 (one day = 1000000)
    public static long ConvertDateToLong(Date date) {
        return Long.parseLong(new SimpleDateFormat(DATE_LONG_FORMAT, Locale.US).format(date));
    }

    public static String ConvertDateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static boolean IsOlderThan(Date currentDate, String dateLong, long millis) {
        try {
            Date lastDate = new SimpleDateFormat(DATE_LONG_FORMAT, Locale.US).parse(dateLong);
            return currentDate.getTime() - lastDate.getTime() > millis;
        } catch (Exception ex) {
            return true;
        }
    }

    // true when the data loaded at dateLong (yyyyMMddHHmmss) must be downloaded again
    public static boolean CompareTwoDateTime(Date currentDate, String dateLong) {
        return IsOlderThan(currentDate, dateLong, FEED_REFRESH_MILLIS);
    }

    // true when the last check (yyyyMMddHHmmss) is more than a day ago
    public static boolean CompareTwoDateTime_UpdateData_CheckAdmobKey(Date currentDate, String dateLong) {
        return IsOlderThan(currentDate, dateLong, UPDATE_CHECK_MILLIS);
    }

    // substring that never throws: "" when the range is not inside the text
    public static String SubString(String text, int start, int end) {
        if (text == null || end < 0)
            return "";
        if (start < 0)
            start = 0;
        if (end > text.length())
            end = text.length();
        if (start > end)
            return "";
        return text.substring(start, end);
    }

    private static byte[] Xor(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        return result;
    }

    // stored form of a URL: hex text (never holds "http")
    public static String EncryptionString(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : Xor(text.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static String DecryptionString(String text) {
        if (text == null || text.length() % 2 != 0)
            return text;
        try {
            byte[] data = new byte[text.length() / 2];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            return new String(Xor(data), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return text;
        }
    }

    // the last path segment of a link on the app's server: URL-safe Base64 of the XOR-ed URL; "" when not one
    public static String DecryptionString2(String text) {
        try {
            return new String(Xor(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }

    // scheme://host/ of a URL, "" when it is not one
    public static String getMainWebsite(String url) {
        try {
            URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost() + (u.getPort() != -1 ? ":" + u.getPort() : "") + "/";
        } catch (Exception ex) {
            return "";
        }
    }

    // a relative link of a feed made absolute against the feed's URL
    public static String GetFullURL(String link, String baseUrl) {
        if (link == null || link.startsWith("http://") || link.startsWith("https://"))
            return link;
        try {
            return new URL(new URL(baseUrl), link.trim()).toString();
        } catch (Exception ex) {
            return link;
        }
    }

    // first image URL (jpg, jpeg, png, gif, webp) written anywhere in the text, null when none
    public static String getAllImageLinks(String text) {
        if (text == null)
            return null;
        Matcher m = Pattern.compile("(?i)https?://[^\\s\"'<>]+?\\.(jpe?g|png|gif|webp)(\\?(?:(?!&(?:quot|#39|lt|gt);)[^\\s\"'<>])*)?(?=[\\s\"'<>\\])&]|$)").matcher(text);
        if (m.find())
            return m.group().replace("&amp;", "&");
        return null;
    }

    // src of the first <img> of an HTML (or HTML-escaped) description, null when none
    public static String GetImageUrl(String description) {
        if (description == null)
            return null;
        String html = description.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        Matcher m = Pattern.compile("(?i)<img[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(html);
        if (m.find())
            return m.group(1).replace("&amp;", "&");
        return null;
    }

    // value of attribute property in an element's text (<link rel="x" href="y" ...), null when absent
    public static String GetPropertyValue(String tag, String property) {
        if (tag == null)
            return null;
        Matcher m = Pattern.compile("(?i)(?:^|\\s)" + Pattern.quote(property) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>/]+))").matcher(tag);
        if (!m.find())
            return null;
        if (m.group(1) != null)
            return m.group(1);
        if (m.group(2) != null)
            return m.group(2);
        return m.group(3);
    }

    // title and description as plain text: tags removed, entities decoded (twice: feeds often escape their HTML)
    public static void FixTitleAndDescription(FeedData feedData) {
        if (feedData.getTitle() != null)
            feedData.setTitle(Jsoup.parse(Jsoup.parse(feedData.getTitle()).text()).text().trim());
        if (feedData.getDescription() != null)
            feedData.setDescription(Jsoup.parse(Jsoup.parse(feedData.getDescription()).text()).text().trim());
    }

    public static String convertStreamToString(InputStream is) {
        return convertStreamToString(is, "UTF-8");
    }

    public static String convertStreamToString(InputStream is, String charset) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception ex) {
            Log.e("MY_APP_TAG_ERROR", "convertStreamToString: " + ex.getMessage());
        }
        return sb.toString();
    }

    // encoding="..." of the <?xml ...?> declaration, null when none
    public static String getEncodingOfXMLFile(String xml) {
        if (xml == null)
            return null;
        int idxStart = xml.indexOf("<?xml");
        if (idxStart == -1)
            return null;
        int idxEnd = xml.indexOf("?>", idxStart);
        if (idxEnd == -1)
            return null;
        return GetPropertyValue(SubString(xml, idxStart + 5, idxEnd), "encoding");
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // true when the URL serves an RSS, RDF, Atom feed or a sitemap
    public static boolean checkFeedContent(Context context, String url) {
        try {
            String content = new MyOkHttpClient().DownloadFeed(url, "utf-8");
            if (content == null)
                return false;
            return content.contains("<rss") || content.contains("<rdf:RDF") || content.contains("<feed") || content.contains("<urlset");
        } catch (Exception ex) {
            Log.e("MY_APP_TAG_ERROR", "checkFeedContent: " + ex.getMessage());
            return false;
        }
    }
}
