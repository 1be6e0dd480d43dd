package com.fenrivik.philippinesnews.Model;

/**
 * Plain field holder for one trend entry, with no behaviour.
 */
public class Trend {
    public String id;
    public String title;
    public String description;
    public String link;
    public String pubDate;
    public String imageURL;
}
