/*
 * Gson target for the drawer list; getDrawer returns null when the JSON has no drawer key.
 */
package net.welrerex.json;

import java.util.ArrayList;

//links.php 的数据：{"drawer":[{"name":…,"icon":…,"url":…},…]}
public class Links {

    private ArrayList<JDrawerItem> drawer;

    public ArrayList<JDrawerItem> getDrawer() {
        return drawer;
    }
}
