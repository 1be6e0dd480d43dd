/*
 * Public-field record for a topic: id, name, image URL, country and creation time.
 */
package com.fenrivik.philippinesnews.Model;

public class Topic {
    public int ID;
    public String TopicName;
    public String URLImage;
    public String CountryCode;
    public String TimeCreate;
}
