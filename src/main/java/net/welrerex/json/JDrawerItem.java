/*
 * Holds one drawer entry's name, icon and url, with getters only; Gson fills the fields.
 */
package net.welrerex.json;

//侧滑菜单的一项
public class JDrawerItem {

    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
