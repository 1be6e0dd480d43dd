/*
 * Extracts the trimmed text of the first news title, loc and publication date elements from one
 * sitemap entry string. It does this by locating each opening tag and the matching closing tag
 * after it.
 */
package com.fenrivik.philippinesnews.Model;

public class SitemapParser {
    public static String ParseTitle(String str) {
        int start = str.indexOf("<news:title>");
        // 12 is the length of "<news:title>", so start + 12 is the first content character. The
        // closing tag is searched from start onward.
        String val = Utitlites.SubString(str, start + 12, str.indexOf("</news:title>",start));
        return val.trim();
    }


    public static String ParseLink(String str) {
        int start = str.indexOf("<loc>");
        String val = Utitlites.SubString(str, start + 5, str.indexOf("</loc>",start));
        return val.trim();
    }

    public static String ParsePubDate(String str) {
        int start = str.indexOf("<news:publication_date>");
        // 23 is the length of "<news:publication_date>", skipping the opening tag.
        String val = Utitlites.SubString(str, start + 23, str.indexOf("</news:publication_date>",start));
        return val.trim();
    }
}
