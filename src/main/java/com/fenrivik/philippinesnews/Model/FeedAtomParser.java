/*
 * Pulls single fields out of the raw text of one Atom entry by plain string searching, not an XML
 * parser. Each static method scans the text for its own tag, so callers can pass the same entry to
 * each of them in any order. ParseTitle, ParseDescription and ParsePubDate return a string or
 * null. ParseLink writes its results into the FeedData it is given. CDATA-wrapped text is
 * unwrapped by dropping the nine-character opening marker and the three-character closing marker.
 */
package com.fenrivik.philippinesnews.Model;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedAtomParser {
    /**
     * Reads only the first title. It searches for "<title" without the bracket so attributes are
     * skipped by jumping to the next '>'. Returns null when any of the three markers is missing.
     */
    public static String ParseTitle(String feed)
    {
        String returnString = null;
        int idxStart = 0;
        int idxEnd = -1;

        idxStart = feed.indexOf("<title");

        if ((idxStart != -1))
        {
            idxEnd = feed.indexOf(">", idxStart);

            if (idxEnd != -1)
            {
                idxStart = idxEnd;
                idxEnd = feed.indexOf("</title>", idxStart);
                if (idxEnd > idxStart)
                {
                    returnString = Utitlites.SubString(feed, idxStart + 1, idxEnd);
                    returnString = returnString.trim();

                    // Example: "<![CDATA[Hi]]>" has length 14, so the slice from 9 to 11 leaves
                    // "Hi".
                    if(returnString.startsWith("<![CDATA["))
                        returnString = Utitlites.SubString(returnString, 9, returnString.length()-3);
                }
            }
        }

        return returnString;
    }

    /**
     * Prefers the first content element and falls back to the first summary element only when
     * content gave no result.
     */
    public static String ParseDescription(String feed)
    {
        String returnString = null;
        int idxStart = 0;
        int idxEnd = -1;

        idxStart = feed.indexOf("<content");

        if ((idxStart != -1))
        {
            idxEnd = feed.indexOf('>', idxStart);

            if (idxEnd != -1)
            {
                idxStart = idxEnd;
                idxEnd = feed.indexOf("</content>", idxStart);
                if (idxEnd != -1)
                {
                    returnString = Utitlites.SubString(feed, idxStart + 1, idxEnd).trim();

                    if(returnString.startsWith("<![CDATA["))
                        returnString = Utitlites.SubString(returnString, 9, returnString.length()-3);
                }
            }
        }

        if(returnString == null) {
            idxStart = feed.indexOf("<summary");
            if ((idxStart != -1)) {
                idxEnd = feed.indexOf(">", idxStart);
                if (idxEnd != -1) {
                    idxStart = idxEnd;
                    idxEnd = feed.indexOf("</summary>");
                    if (idxEnd != -1) {
                        returnString = Utitlites.SubString(feed, idxStart + 1, idxEnd);
                        if (returnString.startsWith("<![CDATA["))
                            returnString = Utitlites.SubString(returnString, 9, returnString.length() - 3);
                    }
                }
            }
        }
        return returnString;
    }

    /**
     * Sets the item's link and image link from its link elements; fields stay unchanged when
     * nothing qualifies.
     */
    public static void ParseLink(String feed, com.fenrivik.philippinesnews.Model.FeedData feedItem ) {
        String returnString = null;
        int idxStart = 0;
        int idxEnd = -1;
        boolean isLinkFound = false;
        // Decoding ampersand entities first keeps query strings in the extracted URLs usable.
        feed = feed.replace("&amp;","&");

        while ((idxStart = feed.indexOf("<link")) != -1) {
            idxEnd = feed.indexOf("</link>", idxStart);
            // Self-closing link elements have no closing tag, so their end is the next "/>".
            if(idxEnd == -1) {
                idxEnd = feed.indexOf("/>", idxStart);
                if(idxEnd == -1)
                    break;
            }

            String link = Utitlites.SubString(feed, idxStart, idxEnd);

            String href = Utitlites.GetPropertyValue(link, "href");
            if (href != null) {
                String rel = Utitlites.GetPropertyValue(link, "rel");
                // A rel containing alternate, or no rel at all, sets the article link, and a later
                // qualifying element overwrites an earlier one. An enclosure becomes the image
                // only when its type starts with "image/".
                if (rel != null && rel.contains("alternate")) {
                    isLinkFound = true;
                    returnString = href.replace("\\", "").replace("\"", "");
                    feedItem.setLink(returnString);
                } else if (rel != null && rel.equals("enclosure")) {
                    String type = Utitlites.GetPropertyValue(link, "type");
                    if (type != null && type.startsWith("image/")) {
                        returnString = href.replace("\"", "");
                        feedItem.setLinkImage(returnString);
                    }
                } else if (rel == null){
                    isLinkFound = true;
                    returnString = href.replace("\\", "").replace("\"", "");
                    feedItem.setLink(returnString);
                }
            }

            // isLinkFound is never reset, so once any element sets the link, later passes skip
            // this fallback.
            if (!isLinkFound) {
                //Link Not Found using Property Value then check using Regex
                final String regex = "\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(feed);

                // Scans all remaining text. URLs containing .png, .jpg or .gif become the image
                // link. The first other URL becomes the link and ends the scan.
                while (m.find()) {
                    String url = m.group(1).replaceAll("^[\"']|[\"']$", "");
                    String lowerUrl = url.toLowerCase();
                    if (lowerUrl.contains(".png") || lowerUrl.contains(".jpg") || lowerUrl.contains(".gif"))
                        feedItem.setLinkImage(url);
                    else {
                        returnString = url.replace("\"", "");
                        feedItem.setLink(returnString);
                        break;
                    }
                }
            }

            // Cuts the text two characters past the end marker so the next indexOf finds the
            // following link element.
            feed = feed.substring(idxEnd+2);
            if(feed != null && feed.contains("&amp;"))
                feed = feed.replace("&amp;","&");
        }
    }

    public static String ParsePubDate(String feed)
    {
        String returnString = null;
        int idxStart = 0;
        int idxEnd = -1;

        idxStart = feed.indexOf("<published>");

        if ((idxStart != -1))
        {
            idxEnd = feed.indexOf("</published>", idxStart);

            if (idxEnd != -1)
            {
                // 11 is the length of "<published>", so the slice starts at the date text.
                idxStart += 11;
                returnString = Utitlites.SubString(feed, idxStart, idxEnd);
                if(returnString.startsWith("<![CDATA["))
                    returnString = Utitlites.SubString(returnString, 9, returnString.length()-3);
            }
        }

        // A missing date ends up in the catch block and falls back to the current time
        try
        {
            // Drops everything from the first opening parenthesis, so "10:00 (local)" becomes
            // "10:00 ".
            returnString = returnString.replaceAll("\\(.*", "");
        }
        catch (Exception ex) {
            Log.e("MY_APP_TAG_ERROR", ex.getMessage());
            // Formats with the device's default locale, which may differ from the form of parsed
            // dates.
            returnString = DateFormat.getDateTimeInstance().format(new Date());
        }

        return returnString;
    }
}
