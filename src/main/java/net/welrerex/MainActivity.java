/*
 * Builds the main screen entirely in code: a white root layout showing a startup image, and a
 * separate content layout holding a swipe-to-refresh WebView above a five-tab bottom bar and a
 * shadow separator. onCreate reads the display density first, because every pixel size is derived
 * from it. It then creates the refresh and content layouts before setupWebView and setupBottomBar
 * attach views to them. Tab clicks, drawer clicks, refreshes and web callbacks go to helper
 * listener classes that receive this activity. The back key consults the optional right-side
 * drawer and historyDepth to choose between closing the drawer, stepping back in the WebView, or
 * leaving.
 */
package net.welrerex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    private static int counter = 1;

    // Variables for UI interaction
    RelativeLayout rootLayout; // used as rootLayout, holds the startup image
    RelativeLayout contentLayout; // contains swipe-refresh element
    SwipeRefreshLayout refreshLayout; // contains webView at start-up
    WebView webView; // main view for displaying site content
    private LinearLayout bottomBar;
    /**
     * Set in onCreate; dp sizes become pixels as (int)(dp * density + 0.5), so 70dp at density 2.0
     * gives (int)140.5 = 140 px.
     */
    private float density;
    /**
     * Pages the back key may step back through; onBackPressed lowers it only while it is nonzero,
     * so this class alone never makes it negative.
     */
    int historyDepth = 0;
    private boolean unusedFlag = true;
    boolean readyFlag = true;
    /**
     * Stays null until setupDrawer runs, which is why onBackPressed checks for null before using
     * it.
     */
    private Drawer drawer;
    /**
     * Maps each tab label to its icon view; it is a raw map, so reads need a cast, and a repeated
     * label would replace the earlier icon.
     */
    HashMap tabIconViews = new HashMap();

    // labelString for text on a tab, iconNormal for pictures

    private RelativeLayout createTab(String labelString, int iconNormal, int iconSelected, View.OnClickListener tabListener) {
        // Creates a single tab-button
        RelativeLayout newButton = new RelativeLayout(this);

        // Every tab gets weight 1, so the five tabs in the horizontal bottom bar share its spare
        // width equally.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        newButton.setLayoutParams(buttonParams);

        ImageView newIcon = new ImageView(this);
        // The icon box is 24 by 40 dp and centred at the top of the tab; at density 1.5 that is
        // (int)36.5 = 36 by (int)60.5 = 60 px.
        RelativeLayout.LayoutParams newElementParams = new RelativeLayout.LayoutParams(
                (int)(24 * density + 0.5), (int)(40 * density + 0.5));
        newElementParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        newIcon.setLayoutParams(newElementParams);
        newIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        newIcon.setImageResource(iconNormal);
        newButton.addView(newIcon);

        TextView newLabelView = new TextView(this);
        newLabelView.setText(labelString);
        newLabelView.setTextSize(14);
        newLabelView.setGravity(Gravity.CENTER);
        // The label fills the tab, but its top margin equals the icon height, so the text sits
        // directly below the icon instead of over it.
        newElementParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        newElementParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        newElementParams.setMargins(0, (int)(40 * density + 0.5), 0, 0);
        newLabelView.setLayoutParams(newElementParams);
        newButton.addView(newLabelView);

        newButton.setClickable(true);
        newButton.setOnClickListener(tabListener);
        // The touch listener receives both icon resources so it can swap between the selected and
        // normal image for this tab's icon.
        newButton.setOnTouchListener(new TabTouchListener(this, newIcon, iconSelected, iconNormal));
        // Registered under its label so that code holding this activity can look up a tab's icon
        // by its text.
        tabIconViews.put(labelString, newIcon);
        return newButton;

    }

    /**
     * Builds a 200dp drawer on the right with nine non-selectable items, so a tap never leaves an
     * item highlighted; every tap goes to a DrawerItemClickListener bound to this activity.
     */
    final void setupDrawer() {

        PrimaryDrawerItem primaryMainPage = new PrimaryDrawerItem()
                .withName("主页").withIcon(R.drawable.ic_tab_home).withSelectable(false);
        SecondaryDrawerItem secondaryMembership = new SecondaryDrawerItem()
                .withName("会员中心").withIcon(R.drawable.ic_drawer_membership).withSelectable(false);
        SecondaryDrawerItem secondarySiteRecommendations = new SecondaryDrawerItem()
                .withName("萌站推荐").withIcon(R.drawable.ic_drawer_online_tv).withSelectable(false);
        SecondaryDrawerItem secondaryGames = new SecondaryDrawerItem()
                .withName("游戏推荐").withIcon(R.drawable.ic_drawer_games).withSelectable(false);
        SecondaryDrawerItem secondaryDonation = new SecondaryDrawerItem()
                .withName("赞助我们").withIcon(R.drawable.ic_drawer_donation).withSelectable(false);
        SecondaryDrawerItem secondaryHelpline = new SecondaryDrawerItem()
                .withName("用户留言").withIcon(R.drawable.ic_drawer_helpline).withSelectable(false);
        SecondaryDrawerItem secondaryClientDownload = new SecondaryDrawerItem()
                .withName("客户端下载").withIcon(R.drawable.ic_drawer_client).withSelectable(false);
        SecondaryDrawerItem secondaryAbout = new SecondaryDrawerItem()
                .withName("关于我们").withIcon(R.drawable.ic_drawer_about).withSelectable(false);
        SecondaryDrawerItem secondaryMysteryZone = new SecondaryDrawerItem()
                .withName("神秘领域").withIcon(R.drawable.ic_settings_addon).withSelectable(false);

        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withDrawerGravity(Gravity.RIGHT)
                .withDrawerWidthDp(200)
                .addDrawerItems(
                        primaryMainPage,
                        secondaryMembership,
                        secondarySiteRecommendations,
                        secondaryGames,
                        secondaryDonation,
                        secondaryHelpline,
                        secondaryClientDownload,
                        secondaryAbout,
                        secondaryMysteryZone
                )
                .withOnDrawerItemClickListener(
                        new DrawerItemClickListener(
                                this
                        )
                )
                .build();
    }

    /**
     * Turns on the refresh spinner before loading; this method does not turn it off again.
     */
    final void loadPage(String pageUrl) {
        refreshLayout.setRefreshing(true);
        webView.loadUrl(pageUrl);
    }

    // method used during startup

    private void setupWebView() {
        // Create elements

        webView = new WebView(this);
        // A fixed id lets the WebView be found with findViewById.
        webView.setId(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Navigation, chrome events and downloads are each routed to a helper that holds this
        // activity.
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new AppWebChromeClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));

        RelativeLayout.LayoutParams newElementParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The 70dp bottom margin equals the bottom bar height, so the page area ends where the bar
        // begins rather than being covered by it.
        newElementParams.setMargins(0, 0, 0, (int)(70 * density + 0.5));
        refreshLayout.setLayoutParams(newElementParams);

        // Post-processing

        webView.loadUrl("http://www.portal.example/");
        // The WebView goes inside refreshLayout before that is added to contentLayout, so
        // pull-to-refresh wraps the page; both layouts must already exist, which onCreate ensures.
        refreshLayout.addView(webView);
        contentLayout.addView(refreshLayout);

    }

    private void setupBottomBar() {
        // Inflated with a null parent, so the root's layout params from XML are not applied and
        // are set explicitly below.
        bottomBar = (LinearLayout) getLayoutInflater().inflate(R.layout.mainact_bottombar, null);

        RelativeLayout.LayoutParams newElementParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)(70 * this.density + 0.5));
        newElementParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(newElementParams);

        // String labelString, int iconNormal, int iconSelected, View.OnClickListener tabListener
        bottomBar.addView(createTab("主页", R.drawable.ic_tab_home, R.drawable.ic_tab_home_selected, new HomeTabClickListener(this)));
        // The order of these addView calls is the left-to-right order of the tabs on screen, and
        // each tab has its own click listener class.
        bottomBar.addView(createTab("全部", R.drawable.ic_tab_all, R.drawable.ic_tab_all_selected, new AllTabClickListener(this)));
        bottomBar.addView(createTab("全年龄", R.drawable.ic_tab_soft, R.drawable.ic_tab_soft_selected, new AgeTabClickListener(this)));
        bottomBar.addView(createTab("其它", R.drawable.ic_tab_other, R.drawable.ic_tab_other_selected, new OtherTabClickListener(this)));
        bottomBar.addView(createTab("推荐", R.drawable.ic_tab_recommend, R.drawable.ic_tab_recommend_selected, new RecommendTabClickListener(this)));

        // The 5dp shadow strip is bottom-aligned with a 70dp bottom margin, which places it
        // directly above the 70dp bar.
        RelativeLayout shadowSep = (RelativeLayout) getLayoutInflater().inflate(R.layout.mainact_shadowsep, null);
        RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)(5 * density + 0.5));
        sepParams.setMargins(0, 0, 0, (int)(70 * density + 0.5));
        sepParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowSep.setLayoutParams(sepParams);

        // The separator is added before the bar, so the bar is drawn later and lies on top
        // wherever the two meet.
        contentLayout.addView(shadowSep);
        contentLayout.addView(bottomBar);

    }

    // Handle the back key: close the drawer, go back in the page history, or leave

    @Override
    public void onBackPressed() {

        // An open drawer takes priority over page history; the null check covers the time before
        // setupDrawer has run.
        if ((drawer != null) && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (historyDepth == 0) {
            // With no counted history, the default back handling runs, which finishes the
            // activity.
            super.onBackPressed();
        } else {
            // Each press uses up one counted page; with historyDepth 2, two presses go back twice
            // and the third falls through to the default handling.
            historyDepth -= 1;
            webView.goBack();
        }
    }

    // Main entry of the whole app

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("幻天领域");

        // Setup layout and loading animation
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.WHITE);
        // Must be read before any sizing below, including the sizes computed inside setupWebView
        // and setupBottomBar.
        density = getResources().getDisplayMetrics().density;

        StartupListener dismissLauncher = new StartupListener(this);
        // The startup thread starts before the splash image is added and receives the
        // StartupListener built from this activity.
        StartupThread launcherThread = new StartupThread(this, dismissLauncher);
        launcherThread.start();


        ImageView startupImage = new ImageView(this);
        startupImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The splash image is 200dp wide with its natural height, centred in the white root.
        RelativeLayout.LayoutParams newElementParams = new RelativeLayout.LayoutParams(
                (int) (200 * density + 0.5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        newElementParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        startupImage.setLayoutParams(newElementParams);
        startupImage.setImageResource(R.drawable.ic_launcher_long);
        rootLayout.addView(startupImage);

        // Only the splash root becomes the content view; contentLayout is built below, but this
        // method does not attach it to any visible parent.
        setContentView(rootLayout);

        // refreshLayout and contentLayout must exist before setupWebView, which sizes
        // refreshLayout and adds it to contentLayout.
        refreshLayout = new SwipeRefreshLayout(this);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryMovie));

        contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupWebView();
        setupBottomBar();

        // Activate umeng services
        MobclickAgent.enableEncrypt(true);
        // Push is enabled and marked as started, and the update check is allowed on any network,
        // not only Wi-Fi.
        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        Log.i("DEBUG", UmengRegistrar.getRegistrationId(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairing analytics pause and resume with the lifecycle callbacks counts session time only
        // while this activity is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must mirror the onPause call so each pause has a matching resume.
        MobclickAgent.onResume(this);
    }
}
