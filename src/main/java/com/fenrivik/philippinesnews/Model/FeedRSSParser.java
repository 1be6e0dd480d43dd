/*
 * Reads single fields out of the text of one feed item by plain string search, not by an XML
 * parser. Each public method tries a tag or an attribute and falls back to other tags when the
 * first is missing. ParseTag returns the first matching element's text without its CDATA wrapper.
 * ParseTagAttribute walks the elements of one tag until one looks like an image. Links and image
 * URLs have &amp; decoded; titles, dates and descriptions are returned undecoded.
 */
package com.fenrivik.philippinesnews.Model;

public class FeedRSSParser {
    // Text between <tag ...> and </tag>, CDATA removed; null when the tag is absent
    private static String ParseTag(String feed, String tag)
    {
        String returnString = null;
        int idxStart = 0;
        int idxEnd = -1;

        idxStart = feed.indexOf("<" + tag + ">");
        // Falls back to an opening tag that carries attributes, such as <guid
        // isPermaLink="false">.
        if (idxStart == -1)
            idxStart = feed.indexOf("<" + tag + " ");

        if ((idxStart != -1))
        {
            idxEnd = feed.indexOf(">", idxStart);

            // A self-closing <tag .../> yields null; otherwise the text starts after the '>' of
            // the opening tag.
            if (idxEnd != -1 && feed.charAt(idxEnd - 1) != '/')
            {
                idxStart = idxEnd;
                idxEnd = feed.indexOf("</" + tag + ">", idxStart);
                if (idxEnd != -1)
                {
                    returnString = Utitlites.SubString(feed, idxStart + 1, idxEnd).trim();

                    if(returnString.startsWith("<![CDATA["))
                        returnString = Utitlites.SubString(returnString, 9, returnString.length()-3).trim();
                }
            }
        }

        return returnString;
    }

    // Value of attribute attr of the first <tag ...> element, null when absent
    private static String ParseTagAttribute(String feed, String tag, String attr)
    {
        int idxStart = feed.indexOf("<" + tag + " ");
        while (idxStart != -1)
        {
            int idxEnd = feed.indexOf(">", idxStart);
            if (idxEnd == -1)
                break;
            String element = Utitlites.SubString(feed, idxStart, idxEnd + 1);
            String value = Utitlites.GetPropertyValue(element, attr);
            if (value != null && !value.isEmpty())
            {
                String type = Utitlites.GetPropertyValue(element, "type");
                String medium = Utitlites.GetPropertyValue(element, "medium");
                // An element counts only when it has no type or an image type, and no medium or
                // medium "image"; a video enclosure is skipped, and the search goes on to the next
                // element.
                if ((type == null || type.startsWith("image")) && (medium == null || medium.equals("image")))
                    return value.replace("&amp;", "&");
            }
            // The search resumes after the current element's '>', so each element is examined
            // once.
            idxStart = feed.indexOf("<" + tag + " ", idxEnd);
        }
        return null;
    }

    public static String ParseLink(String feed)
    {
        String returnString = ParseTag(feed, "link");
        if (returnString == null || returnString.isEmpty())
        {
            String guid = ParseTag(feed, "guid");
            // A guid becomes the link only when it starts with http, because some guids are plain
            // ids.
            if (guid != null && guid.startsWith("http"))
                returnString = guid;
        }
        if (returnString != null)
            returnString = returnString.replace("&amp;", "&");
        return returnString;
    }

    public static String ParserTitle(String feed)
    {
        return ParseTag(feed, "title");
    }

    public static String ParsePubDate(String feed)
    {
        String returnString = ParseTag(feed, "pubDate");
        // dc:date is used when there is no pubDate.
        if (returnString == null)
            returnString = ParseTag(feed, "dc:date");
        return returnString;
    }

    public static String ParseDescription(String feed)
    {
        String returnString = ParseTag(feed, "description");
        // content:encoded is used only when there is no description tag at all; an empty
        // description is still returned.
        if (returnString == null)
            returnString = ParseTag(feed, "content:encoded");
        return returnString;
    }

    // <enclosure url=".." type="image/..">, <media:content url=".."> or a sitemap's <image:loc>
    public static String ParseEnclosure(String feed)
    {
        String returnString = ParseTagAttribute(feed, "enclosure", "url");
        if (returnString == null)
            returnString = ParseTagAttribute(feed, "media:content", "url");
        if (returnString == null)
        {
            returnString = ParseTag(feed, "image:loc");
            if (returnString != null)
                returnString = returnString.replace("&amp;", "&");
        }
        return returnString;
    }

    public static String ParseThumbnail(String feed)
    {
        return ParseTagAttribute(feed, "media:thumbnail", "url");
    }
}
