package net.welrerex;

// Swaps the startup image for the content (web view, shadow separator, bottom bar) and sets up the drawer
class StartupListener implements Runnable {

    private final MainActivity activity;

    StartupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.rootLayout.removeAllViews();
        activity.rootLayout.addView(activity.contentLayout);
        activity.setupDrawer();
    }
}
