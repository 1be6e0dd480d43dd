/*
 * Navigation drawer entry holding a title, an icon int and counter settings; only the title can be
 * read back, through getTitle.
 */
package com.fenrivik.philippinesnews.Model;

public class NavDrawerItem {
    private String title;
    private int icon;
    private boolean isCounterVisible = false;
    private String count = "0";

    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return this.title;
    }
}
