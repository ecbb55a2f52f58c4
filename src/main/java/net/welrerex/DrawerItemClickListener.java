package net.welrerex;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

// Each drawer item, in the order setupDrawer adds them, loads its page on the portal
class DrawerItemClickListener implements Drawer.OnDrawerItemClickListener {

    private static final String[] PAGES = {
            "/", "/membership", "/online-tv", "/games", "/donation", "/helpline", "/client", "/about", "/mystery"
    };

    private final MainActivity activity;

    DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        activity.loadPage(HomeTabClickListener.SITE + PAGES[position]);
        return false;
    }
}
