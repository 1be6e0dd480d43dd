package com.fenrivik.philippinesnews;

// Answer of OpenGraphParser, called on the UI thread
public interface OpenGraphCallback {
    void onPostResponse(OpenGraphResult result);

    void onError(String error);
}
