/*
 * Gson maps one news item onto these public fields through the capitalized JSON keys; the
 * publication date stays a raw string.
 */
package com.fenrivik.philippinesnews.Model;

import com.google.gson.annotations.SerializedName;

public class Article {
    @SerializedName("Title")
    public String title;
    @SerializedName("Description")
    public String description;
    @SerializedName("Link")
    public String link;
    @SerializedName("ImageLink")
    public String imageLink;
    @SerializedName("PubDate")
    public String pubDate;
}
