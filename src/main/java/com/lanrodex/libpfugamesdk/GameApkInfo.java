/*
 * Holds one promoted game read from a JSON item, and sorts by its order value from low to high.
 */
package com.lanrodex.libpfugamesdk;

import org.json.JSONObject;

/**
 * 推广游戏信息: one item of the server's list, ordered by its own "order" field.
 */
public class GameApkInfo implements Comparable<GameApkInfo> {
    public int order;
    public String jumppkname;
    public String iconurl;
    public String jumpurl;
    public String shopurl;

    public GameApkInfo(JSONObject itemJsonData) {
        // Missing keys give 0 for order and the empty string for the text fields, as optInt and
        // optString do.
        order = itemJsonData.optInt("order");
        jumppkname = itemJsonData.optString("jumppkname");
        iconurl = itemJsonData.optString("iconurl");
        jumpurl = itemJsonData.optString("jumpurl");
        shopurl = itemJsonData.optString("shopurl");
    }

    @Override
    public int compareTo(GameApkInfo other) {
        // Integer.compare avoids the overflow that subtracting two orders could cause.
        return Integer.compare(order, other.order);
    }
}
