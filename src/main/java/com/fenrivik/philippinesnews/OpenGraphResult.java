/*
 * Immutable holder of the two Open Graph values, either of which may be null.
 */
package com.fenrivik.philippinesnews;

import android.text.TextUtils;

// Open Graph data of a page: og:image and og:description
public class OpenGraphResult {
    private final String image;
    private final String description;

    public OpenGraphResult(String image, String description) {
        this.image = image;
        this.description = description;
    }

    /**
     * True only when both values are null or empty, so a page with just an image still counts as
     * having data.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(image) && TextUtils.isEmpty(description);
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
