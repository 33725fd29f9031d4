/*
 * Pairs a tab label with a drawable resource id; getHomeTabs builds a new array of three home tabs
 * on every call, in display order.
 */
package com.zaldara.adviceapp.models;

import com.zaldara.adviceapp.R;

public class ActionBarTab {
    public String title;
    public int icon;

    public ActionBarTab(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * Chats and Live Feed use the same feed icon.
     */
    public static ActionBarTab[] getHomeTabs() {
        return new ActionBarTab[]{
                new ActionBarTab("Chats", R.drawable.ic_tab_feed),
                new ActionBarTab("Live Feed", R.drawable.ic_tab_feed),
                new ActionBarTab("Leaderboard", R.drawable.ic_tab_people),
        };
    }
}
