package net.welrerex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric, with the site stand-in: starts the launcher screen
 * (-Dscreen=old: the earlier screen, net.welrerex.MainActivity), lets the start's network work
 * finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.startSite();
        boolean old = "old".equals(System.getProperty("screen"));
        Class<? extends Activity> type = old ? MainActivity.class : net.welrerex.activity.MainActivity.class;
        Activity screen = Screens.start(type).get();
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : ""));
        System.out.println("title: " + screen.getTitle());
        System.out.println("url: " + (old ? ((MainActivity) screen).webView.getUrl()
                : ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.web_main)).getUrl()));
        System.out.println("tabs: " + Screens.texts(old ? ((MainActivity) screen).contentLayout : screen.findViewById(R.id.main_tab), new ArrayList<>()));
        System.out.println("drawer: " + Screens.drawerNames(screen));
        List<String> dialog = Screens.dialog();
        if (!dialog.isEmpty()) {
            System.out.println("dialog: " + dialog);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
