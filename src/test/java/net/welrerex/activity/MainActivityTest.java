/*
 * Robolectric tests for net.welrerex.activity.MainActivity, run against SiteServer, which serves
 * links.php, up.txt and new.txt from its files map. Each test gets a new server, started before it
 * and stopped after it. Screens.start waits until the OkHttp and startup threads go quiet, so
 * network results have landed before the assertions run. Tests change the served files, or shut
 * the HTTP side down, to drive the failure, update and news paths. They call the activity's
 * client, chromeClient and myRefreshLayout fields directly.
 */
package net.welrerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welrerex.R;
import net.welrerex.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import site.SiteServer;

/**
 * Several tests start the screen more than once; state such as shared preferences carries over
 * between those starts within one test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Button labels of the news dialog, in display order, as Screens.dialog reads them.
     */
    private static final List<String> NEWS = Arrays.asList("不再提示", "确定");

    private SiteServer site;

    /**
     * A new server for each test, so files changed by one test do not reach the next.
     */
    @Before
    public void startSite() throws Exception {
        site = Screens.startSite();
    }

    @After
    public void stopSite() throws Exception {
        site.stop();
    }

    private static MainActivity start() throws InterruptedException {
        return Screens.start(MainActivity.class).get();
    }

    private static WebView web(MainActivity screen) {
        return screen.findViewById(R.id.web_main);
    }

    /**
     * Reads from the application, so it sees starts made by the screen or its clients; returns
     * null when nothing is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Clicks a button in the newest dialog, then waits for any network work the click starts.
     */
    private static void clickInDialog(int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Screens.settle();
    }

    @Test
    public void startOpensHomeAndBuildsTheDrawerFromLinks() throws Exception {
        MainActivity screen = start();
        assertEquals("幻天领域", screen.getTitle());
        assertEquals("http://www.site07.example/app/home", web(screen).getUrl());
        // The home page is still loading after settle, so the indicator stays on.
        assertTrue(screen.myRefreshLayout.isRefreshing());
        // Names follow links.php in order, with the HTTPS toggle last; its label ends in 关 while
        // HTTPS is off.
        assertEquals(Arrays.asList("首页", "动画", "论坛", "贴吧云签", "神秘领域", "HTTPS:关"), Screens.drawerNames(screen));
    }

    @Test
    public void tabsLoadTheirPages() throws Exception {
        MainActivity screen = start();
        int[] tabs = {R.id.rb_all, R.id.rb_age, R.id.rb_field, R.id.rb_recommended, R.id.rb_main};
        // The main tab's page is empty, so it loads the bare tab host, while the other tabs add
        // their paths.
        String[] pages = {"/?s=", "/category/all-age", "/category/zone", "/tag/game", ""};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            assertEquals("http://www.site04.example" + pages[i], web(screen).getUrl());
        }
    }

    @Test
    public void drawerItemsLoadTheirPages() throws Exception {
        MainActivity screen = start();
        Screens.clickDrawerItem(screen, "动画");
        assertEquals("http://www.site04.example/category/anime", web(screen).getUrl());
        Screens.clickDrawerItem(screen, "论坛");
        assertEquals("http://www.site05.example/bbs", web(screen).getUrl());
        Screens.clickDrawerItem(screen, "首页");
        assertEquals("http://www.site07.example/app/home", web(screen).getUrl());
        Screens.clickDrawerItem(screen, "贴吧云签");
        // This drawer item is not loaded in the web view; its URL goes to a started outside
        // activity.
        assertEquals("http://www.site33.example/", nextStarted().getDataString());
    }

    @Test
    public void mysteryAreaFollowsTheLoginCookieOnceThePageIsFinished() throws Exception {
        MainActivity screen = start();
        // With no login cookie, the item loads the plain /mystery page.
        Screens.clickDrawerItem(screen, "神秘领域");
        assertEquals("http://www.site04.example/mystery", web(screen).getUrl());
        // A cookie named with the wordpress_logged_in_ prefix on the tab host; the screen acts on
        // it only after onPageFinished runs.
        CookieManager.getInstance().setCookie("http://www.site04.example/", "wordpress_logged_in_1=reader");
        // onPageFinished also clears the indicator.
        screen.client.onPageFinished(web(screen), "http://www.site04.example/mystery");
        assertFalse(screen.myRefreshLayout.isRefreshing());
        // Once the cookie has been seen, the same item loads /category/x18 instead.
        Screens.clickDrawerItem(screen, "神秘领域");
        assertEquals("http://www.site04.example/category/x18", web(screen).getUrl());
    }

    @Test
    public void httpsToggleReloadsUnderTheOtherSchemeAndSurvivesARestart() throws Exception {
        MainActivity screen = start();
        // Toggling reloads the current home page under https.
        Screens.clickDrawerItem(screen, "HTTPS:关");
        assertEquals("https://www.site07.example/app/home", web(screen).getUrl());
        // Later tab loads keep the chosen scheme.
        screen.findViewById(R.id.rb_all).performClick();
        assertEquals("https://www.site04.example/?s=", web(screen).getUrl());

        // A second start in the same test reads the stored choice, so it opens under https right
        // away.
        MainActivity restarted = start();
        assertEquals("https://www.site07.example/app/home", web(restarted).getUrl());
        Screens.clickDrawerItem(restarted, "HTTPS:开");
        assertEquals("http://www.site07.example/app/home", web(restarted).getUrl());
        assertEquals("HTTPS:关", Screens.drawerNames(restarted).get(5));
        // The lookup's default is true, so reading false proves the value was stored and is not
        // just missing.
        assertFalse(restarted.getSharedPreferences("MyApp", 0).getBoolean("https", true));
    }

    @Test
    public void failedLinksShowAToastAndCloseTheScreen() throws Exception {
        // With the HTTP server down, the links request fails: a toast shows and the screen
        // finishes.
        site.http.shutdown();
        MainActivity screen = start();
        assertEquals("侧边栏和底部按钮数据加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyLinksShowTheToastAndKeepTheScreen() throws Exception {
        // An empty body and an empty drawer list both show the same toast, but the screen stays
        // open.
        for (String links : Arrays.asList("", "{\"drawer\":[]}")) {
            site.files.put("links.php", links);
            // Reset so each round sees only its own toast.
            ShadowToast.reset();
            MainActivity screen = start();
            assertEquals("侧边栏和底部按钮数据加载失败", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Serves a version line of 2, which the screen treats as newer and answers with the update
        // dialog.
        site.files.put("up.txt", "version:2\ndown:http://www.site07.example/app/welrerex.apk\n");
        start();
        assertEquals(Arrays.asList("暂不升级", "升级"), Screens.dialog());
        // Declining the update leads straight on to the news dialog.
        clickInDialog(R.id.never);
        assertEquals(NEWS, Screens.dialog());

        // Declining does not stick: the next start offers the update again.
        MainActivity again = start();
        clickInDialog(R.id.ok);
        // Accepting opens the download URL from up.txt outside the app, and the screen finishes.
        assertEquals("http://www.site07.example/app/welrerex.apk", nextStarted().getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void newsShowsForANewDateAndRepeatsOnlyWhenAskedAndNotDeclined() throws Exception {
        start(); // up.txt names this version: straight to the news
        assertEquals(NEWS, Screens.dialog());
        // Confirming marks this news as seen, so the next start shows no dialog.
        clickInDialog(R.id.ok);
        start();
        assertEquals(List.of(), Screens.dialog());

        // A new date in new.txt brings the news back, with repeat and show both set to yes.
        site.files.put("new.txt", "date:2026-12-01\nrepeat:yes\nshow:yes\n");
        start();
        assertEquals(NEWS, Screens.dialog());
        // The never button stops even repeating news from showing on later starts.
        clickInDialog(R.id.never);
        start();
        assertEquals(List.of(), Screens.dialog());
    }

    @Test
    public void navigationKeepsSitePagesInTheAppAndSendsOthersOut() throws Exception {
        MainActivity screen = start();
        // Pages on the site's hosts stay in the web view: the call returns false and nothing is
        // started.
        assertFalse(screen.client.shouldOverrideUrlLoading(web(screen), "http://www.site12.example/page"));
        assertNull(nextStarted());
        // Any other host returns true and opens outside the app.
        assertTrue(screen.client.shouldOverrideUrlLoading(web(screen), "http://www.elsewhere.example/"));
        assertEquals("http://www.elsewhere.example/", nextStarted().getDataString());
        // Naming a site host only in the query string still sends the link out.
        assertTrue(screen.client.shouldOverrideUrlLoading(web(screen), "http://www.elsewhere.example/?from=www.site04.example"));
        // A site URL carrying the #acgnzapp fragment is also sent out to another app.
        assertTrue(screen.client.shouldOverrideUrlLoading(web(screen), "http://www.site04.example/#acgnzapp"));
        assertEquals("http://www.site04.example/#acgnzapp", nextStarted().getDataString());
    }

    @Test
    public void loadErrorAndProgressStopTheIndicator() throws Exception {
        MainActivity screen = start();
        // A load error shows the network toast and stops the indicator.
        screen.client.onReceivedError(web(screen), -2, "offline", "http://www.site07.example/app/home");
        assertEquals("网络好像开小差了呢~", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.myRefreshLayout.isRefreshing());
        // A tab click turns the indicator back on.
        screen.findViewById(R.id.rb_all).performClick();
        // Progress 80 keeps the indicator running and 81 stops it, so the cutoff lies just above
        // 80.
        screen.chromeClient.onProgressChanged(web(screen), 80);
        assertTrue(screen.myRefreshLayout.isRefreshing());
        screen.chromeClient.onProgressChanged(web(screen), 81);
        assertFalse(screen.myRefreshLayout.isRefreshing());
    }

    @Test
    public void backClosesTheDrawerThenTheDialogsThenAsksBeforeLeavingOrGoesBack() throws Exception {
        MainActivity screen = start(); // the news dialog shows
        DrawerLayout drawerLayout = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        drawerLayout.openDrawer(Gravity.RIGHT, false);
        // Back acts on the drawer first and leaves the news dialog showing.
        Screens.back(screen);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertEquals(NEWS, Screens.dialog());
        // The next back closes the open dialog.
        Screens.back(screen);
        assertEquals(List.of(), Screens.dialog());
        // With nothing open and no history, back asks before leaving, with cancel and exit
        // buttons.
        Screens.back(screen);
        assertEquals(Arrays.asList("取消", "退出"), Screens.dialog());
        // Back also dismisses that exit dialog.
        Screens.back(screen);
        assertEquals(List.of(), Screens.dialog());

        // The X5 view wraps a platform WebView, whose shadow controls canGoBack.
        shadowOf((android.webkit.WebView) web(screen).getView()).setCanGoBack(true);
        // With history present, back goes back in the page and shows no dialog.
        Screens.back(screen);
        assertEquals(1, shadowOf((android.webkit.WebView) web(screen).getView()).getGoBackInvocations());
        shadowOf((android.webkit.WebView) web(screen).getView()).setCanGoBack(false);
        Screens.back(screen);
        // Cancel keeps the screen open; exit finishes it.
        clickInDialog(R.id.cancel);
        assertFalse(screen.isFinishing());
        Screens.back(screen);
        clickInDialog(R.id.exit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refreshIsEnabledOnlyAtTheTopOfThePage() throws Exception {
        MainActivity screen = start();
        // Leaving the top of the page disables pull to refresh, and scrolling back to 0 enables it
        // again.
        web(screen).getView().scrollTo(0, 200);
        assertFalse(screen.myRefreshLayout.isEnabled());
        web(screen).getView().scrollTo(0, 0);
        assertTrue(screen.myRefreshLayout.isEnabled());
    }

    @Test
    public void pickedFileOrNoneReachesThePage() throws Exception {
        MainActivity screen = start();
        List<Object> received = new ArrayList<>();
        Uri picked = Uri.parse("content://files/picture.png");
        // The chooser entry that takes FileChooserParams; the params build an intent that picks
        // images.
        screen.chromeClient.onShowFileChooser(web(screen), received::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The activity starts the chooser for a result, and the returned data URI reaches the
        // callback as a one-element array.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, ((Uri[]) received.get(0))[0]);

        // The single-URI openFileChooser entry; a cancelled result passes null to the callback.
        screen.chromeClient.openFileChooser(received::add, "*/*", "");
        chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // The list holds the earlier array, then the null.
        assertEquals(Arrays.asList(received.get(0), null), received);
    }

    @Test
    public void lifecycleReachesAnalyticsAndEndsTheSonicSession() throws Exception {
        ActivityController<MainActivity> controller = Screens.start(MainActivity.class);
        // launch starts this activity's class from the given context.
        MainActivity.launch(controller.get());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Debug mode makes Umeng log, which shows that pause and resume reached it.
        MobclickAgent.setDebugMode(true);
        ShadowLog.clear();
        controller.pause();
        assertTrue(analyticsLogged());
        ShadowLog.clear();
        controller.resume();
        assertTrue(analyticsLogged());
        controller.pause().stop().destroy();
        // Destroy ends the Sonic session and leaves the sonicSession field null.
        assertNull(ReflectionHelpers.getField(controller.get(), "sonicSession"));
    }

    /** Whether Umeng's analytics, in debug mode, logs within a few seconds: it works on a thread of its own. */
    private static boolean analyticsLogged() throws InterruptedException {
        // Polls every 50 ms for up to 5 s and returns true on the first log whose tag contains
        // umeng or equals MobclickAgent.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (ShadowLog.getLogs().stream().anyMatch(log -> log.tag.contains("umeng") || log.tag.equals("MobclickAgent"))) {
                return true;
            }
        }
        // No such log appeared before the time ran out.
        return false;
    }
}
