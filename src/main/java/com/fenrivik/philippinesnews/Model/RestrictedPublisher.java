/*
 * Plain holder for a publisher's id and name, with only getters and setters.
 */
package com.fenrivik.philippinesnews.Model;

public class RestrictedPublisher {
    private int id;
    private String publisherName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }
}
