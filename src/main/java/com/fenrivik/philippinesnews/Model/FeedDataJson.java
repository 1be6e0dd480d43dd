package com.fenrivik.philippinesnews.Model;

/**
 * Plain holder for one item's title, publication date, description, link and image link as
 * strings. Each field is public and also reachable through a getter and setter, and the empty
 * constructor lets it be created blank and filled in.
 */
public class FeedDataJson {
    public String Title;
    public String PubDate;
    public String Description;
    public String Link;
    public String ImgLink;

    public FeedDataJson() {
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPubDate() {
        return PubDate;
    }

    public void setPubDate(String pubDate) {
        PubDate = pubDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImgLink() {
        return ImgLink;
    }

    public void setImgLink(String imgLink) {
        ImgLink = imgLink;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }
}
