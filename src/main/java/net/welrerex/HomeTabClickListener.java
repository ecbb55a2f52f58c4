package net.welrerex;

import android.view.View;

// The home tab loads the portal's front page; the other tabs extend it with their own page
class HomeTabClickListener implements View.OnClickListener {

    static final String SITE = "http://www.portal.example";

    private final MainActivity activity;
    private final String page;

    HomeTabClickListener(MainActivity activity) {
        this(activity, "/");
    }

    HomeTabClickListener(MainActivity activity, String page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        activity.loadPage(SITE + page);
    }
}
