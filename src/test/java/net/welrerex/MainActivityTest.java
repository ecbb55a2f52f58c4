/*
 * Robolectric tests for net.welrerex.MainActivity: the swap from startup image to content, tab
 * icons and pages, drawer pages, pull to refresh and its indicator, back handling and downloads.
 * Most tests start the screen with Screens.start, which runs setup and then waits until the
 * startup and network threads are idle. The content and drawer therefore already exist when the
 * assertions run.
 */
package net.welrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The screen of the earlier version, net.welrerex.MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Root that the tabs and drawer items put before each page path; it equals
     * HomeTabClickListener.SITE.
     */
    private static final String PORTAL = "http://www.portal.example";

    private static MainActivity start() throws InterruptedException {
        return Screens.start(MainActivity.class).get();
    }

    /**
     * Finds a tab through its label in tabIconViews; touches and clicks go to the icon's parent
     * view.
     */
    private static View tab(MainActivity screen, String label) {
        return (View) ((ImageView) screen.tabIconViews.get(label)).getParent();
    }

    @Test
    public void startupImageGivesWayToTheContentAndTheDrawer() throws Exception {
        // Built without Screens.start, so the startup image can be checked before StartupThread's
        // pause ends.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen.rootLayout.getChildAt(0) instanceof ImageView);
        // settle waits out the pause and runs the posted StartupListener on the main looper.
        Screens.settle();
        assertSame(screen.contentLayout, screen.rootLayout.getChildAt(0));
        assertSame(screen.refreshLayout, screen.webView.getParent());
        assertEquals(PORTAL + "/", screen.webView.getUrl());
        // Drawer order matches DrawerItemClickListener's PAGES, because clicks are mapped to pages
        // by position.
        assertEquals(Arrays.asList("主页", "会员中心", "萌站推荐", "游戏推荐", "赞助我们", "用户留言", "客户端下载", "关于我们", "神秘领域"),
                Screens.drawerNames(screen));
    }

    @Test
    public void tabShowsItsSelectedIconWhilePressedAndLoadsItsPage() throws Exception {
        MainActivity screen = start();
        ImageView icon = (ImageView) screen.tabIconViews.get("全部");
        // ACTION_DOWN shows the selected icon, and the ACTION_UP below brings back the normal one.
        tab(screen, "全部").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(R.drawable.ic_tab_all_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tab(screen, "全部").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(R.drawable.ic_tab_all, shadowOf(icon.getDrawable()).getCreatedFromResId());

        String[] labels = {"全部", "全年龄", "其它", "推荐", "主页"};
        String[] pages = {"/?s=", "/category/all-age", "/category/zone", "/tag/game", "/"};
        // Each click loads the root plus that tab's page, for example the root plus /tag/game for
        // the recommend tab; home comes last and loads the root plus a slash.
        for (int i = 0; i < labels.length; i++) {
            tab(screen, labels[i]).performClick();
            assertEquals(PORTAL + pages[i], screen.webView.getUrl());
        }
        // The indicator is still on after the clicks, because no page-finished call or 100 percent
        // progress report arrived to clear it.
        assertTrue(screen.refreshLayout.isRefreshing());
    }

    @Test
    public void drawerItemsLoadTheirPortalPages() throws Exception {
        MainActivity screen = start();
        // Positions decide the page: the second item maps to PAGES[1], /membership, and the ninth
        // to PAGES[8], /mystery.
        Screens.clickDrawerItem(screen, "会员中心");
        assertEquals(PORTAL + "/membership", screen.webView.getUrl());
        Screens.clickDrawerItem(screen, "神秘领域");
        assertEquals(PORTAL + "/mystery", screen.webView.getUrl());
        Screens.clickDrawerItem(screen, "主页");
        assertEquals(PORTAL + "/", screen.webView.getUrl());
    }

    @Test
    public void pullToRefreshReloadsAndTheIndicatorStopsWhenThePageIsDone() throws Exception {
        MainActivity screen = start();
        // what the layout does once a pull is let go far enough
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.refreshLayout, "mListener").onRefresh();
        // The shadow records reloads and holds the clients the activity installed on the web view.
        ShadowWebView page = shadowOf(screen.webView);
        // RefreshListener.onRefresh reloaded exactly once.
        assertEquals(1, page.getReloadInvocations());
        screen.refreshLayout.setRefreshing(true);
        // Progress 60 leaves the indicator on; only the report of 100 that follows stops it.
        page.getWebChromeClient().onProgressChanged(screen.webView, 60);
        assertTrue(screen.refreshLayout.isRefreshing());
        page.getWebChromeClient().onProgressChanged(screen.webView, 100);
        assertFalse(screen.refreshLayout.isRefreshing());

        tab(screen, "推荐").performClick();
        // AppWebViewClient.onPageFinished also stops the indicator, so either signal ends a load.
        page.getWebViewClient().onPageFinished(screen.webView, PORTAL + "/tag/game");
        assertFalse(screen.refreshLayout.isRefreshing());
    }

    @Test
    public void backClosesTheDrawerThenWalksTheInAppHistoryThenLeaves() throws Exception {
        MainActivity screen = start();
        DrawerLayout drawerLayout = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawerLayout.openDrawer(Gravity.RIGHT, false);
        // The first back only closes the drawer.
        Screens.back(screen);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // Returning false keeps the navigation inside the web view, and the call raises
        // historyDepth to 1.
        assertFalse(shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, PORTAL + "/tag/game"));
        shadowOf(screen.webView).setCanGoBack(true);
        // With history present, this back calls goBack once and the screen stays open.
        Screens.back(screen);
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // canGoBack is still true, yet this back finishes the screen: one in-app navigation
        // allowed exactly one goBack.
        Screens.back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadOpensInAnOutsideApp() throws Exception {
        MainActivity screen = start();
        // WebDownloadListener turns the download into a started ACTION_VIEW intent carrying the
        // same URL.
        shadowOf(screen.webView).getDownloadListener().onDownloadStart(PORTAL + "/files/game.zip", "", "", "application/zip", 1024);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(PORTAL + "/files/game.zip", opened.getDataString());
    }
}
