/*
 * Hosts the app's main browser screen: a web view whose pages are served through a Sonic session,
 * with a pull-to-refresh wrapper, a tab bar of fixed site sections and a right-hand drawer built
 * from JSON fetched at startup. onCreate wires the views, then starts a chain of OkHttp requests:
 * the update check runs first, and its result leads either to an update dialog or to the news
 * check and news dialog. Network callbacks run off the UI thread and hand results back through
 * Handlers created on the UI thread, so dialogs and the drawer are only built there. A persisted
 * https flag decides the scheme that getProtocol prefixes to every site URL. The login flag, taken
 * from cookies when a page finishes, decides where one drawer entry goes.
 */
package net.welrerex.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.welrerex.R;
import net.welrerex.json.JDrawerItem;
import net.welrerex.json.Links;
import net.welrerex.util.SystemUtils;
import net.welrerex.util.ToastUtils;
import net.welrerex.util.VerticalSwipeRefreshLayout;
import net.welrerex.util.X5ObserWebView;
import net.welrerex.util.vassonic.SonicSessionClientImpl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends BaseActivity {

    private Drawer drawer;//侧滑菜单
    private AlertDialog exitDialog;//退出对话框
    private X5ObserWebView webView;

    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int FILECHOOSER_RESULTCODE_LOLLIPOP = 2;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> filePathCallback = null;
    private SecondaryDrawerItem httpsModeItem;

    /**
     * Fallback download address for the upgrade button; getUpdateStatus replaces it with the text
     * after "down:" when the server file has such a line.
     */
    private String updateUrl = "http://www.site04.example";

    //页面域名验证数组
    private ArrayList<String> inAppOpenDomain = new ArrayList<>();
    /**
     * loginStatus is recomputed from cookies on every finished page; https is loaded from
     * preferences in onCreate and flipped by the drawer's HTTPS item, and getProtocol reads it.
     */
    private boolean loginStatus = false,https =false;
    /**
     * Editor and reader both point at the same "MyApp" preferences file, which holds the https
     * flag and the two news keys.
     */
    private SharedPreferences.Editor pfEditor;
    private SharedPreferences pfReader;
    private float scale;

    /**
     * Filled from the server JSON before initDrawer runs; index 0 becomes the primary home entry
     * and the rest become secondary entries.
     */
    private ArrayList<JDrawerItem> drawerItems = new ArrayList<>();

    RadioGroup mainTab;
    RadioButton rb_main, rb_all, rb_age, rb_field, rb_recommended;
    VerticalSwipeRefreshLayout myRefreshLayout;
    AlertDialog newsDialog;
    AlertDialog updateDialog;

    HashMap<String, ImageView> bottomButtonImageMap = new HashMap<>();

    //主界面键盘监听器，原理：
    //实际上并不是监听键盘隐藏与否
    //而是根据根视图与webview的高度差来进行判断，差值超过内容视图顶部位置就是有键盘了
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            int heightDiff = webView.getRootView().getHeight() - webView.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
            if (heightDiff <= contentViewTop) {
                SystemUtils.hideSoftKeyBoard(context);
                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                SystemUtils.showSoftKeyBoard(context);
                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    private boolean keyboardListenersAttached = false;

    /**
     * Created in initWebView for the home URL and released in onDestroy; the web view client
     * routes resource requests and page-finish events through it.
     */
    private SonicSession sonicSession;

    /**
     * A null context is ignored. NEW_TASK together with CLEAR_TASK clears the target task first,
     * so this activity starts as the only one in it.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("幻天领域");
        setContentView(R.layout.activity_main);//载入布局

        // Hosts listed here are matched by checkShouldOpenInApp, either exactly or as a parent
        // domain; any other host is handed to an external app instead of loading in the web view.
        inAppOpenDomain.add("site01.example");
        inAppOpenDomain.add("site02.example");
        inAppOpenDomain.add("site03.example");
        inAppOpenDomain.add("site04.example");
        inAppOpenDomain.add("site05.example");
        inAppOpenDomain.add("site06.example");
        inAppOpenDomain.add("site07.example");
        inAppOpenDomain.add("site08.example");
        inAppOpenDomain.add("site09.example");
        inAppOpenDomain.add("site10.example");
        inAppOpenDomain.add("site11.example");
        inAppOpenDomain.add("site12.example");
        inAppOpenDomain.add("site13.example");
        inAppOpenDomain.add("site14.example");
        inAppOpenDomain.add("site15.example");
        inAppOpenDomain.add("site16.example");
        inAppOpenDomain.add("site17.example");
        inAppOpenDomain.add("site18.example");
        inAppOpenDomain.add("site19.example");
        inAppOpenDomain.add("site20.example");
        inAppOpenDomain.add("site21.example");
        inAppOpenDomain.add("site22.example");
        inAppOpenDomain.add("site23.example");
        inAppOpenDomain.add("site24.example");
        inAppOpenDomain.add("site25.example");
        inAppOpenDomain.add("site26.example");
        inAppOpenDomain.add("site27.example");
        inAppOpenDomain.add("site28.example");
        inAppOpenDomain.add("site29.example");
        inAppOpenDomain.add("site30.example");
        inAppOpenDomain.add("site31.example");
        inAppOpenDomain.add("site32.example");
        inAppOpenDomain.add("site33.example");
        inAppOpenDomain.add("site34.example");
        inAppOpenDomain.add("site35.example");
        inAppOpenDomain.add("site36.example");
        inAppOpenDomain.add("site37.example");
        inAppOpenDomain.add("site38.example");
        inAppOpenDomain.add("site39.example");
        inAppOpenDomain.add("site40.example");

        pfEditor = getSharedPreferences("MyApp", Context.MODE_PRIVATE).edit();
        pfReader = getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        // Restores the scheme choice from the last session, so getProtocol returns the same scheme
        // after a restart.
        https = pfReader.getBoolean("https", false);
        scale = getResources().getDisplayMetrics().density;

        //初始化控件

        myRefreshLayout = findViewById(R.id.refreshLayout);
        mainTab = findViewById(R.id.main_tab);
        rb_main = findViewById(R.id.rb_main);
        rb_all = findViewById(R.id.rb_all);
        rb_age = findViewById(R.id.rb_age);
        rb_field = findViewById(R.id.rb_field);
        rb_recommended = findViewById(R.id.rb_recommended);
        //设置刷新控件

        myRefreshLayout.setEnableHeaderTranslationContent(false);

        //打开APP自动刷新加载
        myRefreshLayout.autoRefresh();

        // Each tab loads one fixed section of the site with the current scheme; the keyboard is
        // hidden first so it does not stay over the new page.
        mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SystemUtils.hideSoftKeyBoard(context);
                switch (checkedId) {
                    case R.id.rb_main:
                        loadUrl(getProtocol() + "www.site04.example");
                        break;
                    case R.id.rb_all:
                        loadUrl(getProtocol() + "www.site04.example/?s=");
                        break;
                    case R.id.rb_age:
                        loadUrl(getProtocol() + "www.site04.example/category/all-age");
                        break;
                    case R.id.rb_field:
                        loadUrl(getProtocol() + "www.site04.example/category/zone");
                        break;
                    case R.id.rb_recommended:
                        loadUrl(getProtocol() + "www.site04.example/tag/game");
                        break;
                    default:
                        break;
                }
            }
        });

        // The exit dialog is built before anything can trigger onBackPressed, which only shows it
        // when it already exists.
        initExitDialog();//载入退出界面

        // Starts the update check; its handler then either shows the update dialog or moves on to
        // the news check, so both dialogs are never raised at once from here.
        getUpdateStatus();

        initWebView();

        // Queued on the view so the drawer request starts only after onCreate has returned and the
        // activity is fully set up.
        webView.post(new Runnable() {
            @Override
            public void run() {
                loadDrawerAndBottomFromServer();
            }
        });

    }

    protected void attachKeyboardListeners() {
        if (!keyboardListenersAttached) {
            keyboardListenersAttached = true;
        }
    }

    /**
     * Fetches the drawer definition with OkHttp and parses it with Gson on the callback thread. A
     * network failure shows a toast and closes the activity; bad JSON or an empty drawer list only
     * shows a toast, and in both cases no drawer is built. On success drawerItems is replaced and
     * a message makes the handler call initDrawer on the UI thread.
     */
    private void loadDrawerAndBottomFromServer(){

        // Created on the UI thread, so handleMessage, and with it initDrawer, runs on the main
        // thread even though the OkHttp callback does not. Message 0 means drawerItems is ready;
        // any other value means it failed.
        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    initDrawer();
                } else {
                    Toast.makeText(MainActivity.this, "侧边栏和底部按钮数据加载失败", Toast.LENGTH_LONG).show();
                }
            }

        };

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.site07.example/app/links.php")
                .build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //回调不在主线程，需切回主线程显示提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "侧边栏和底部按钮数据加载失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();

                try{
                    Links links = gson.fromJson(result,Links.class);
                    // The non-empty check is what allows initDrawer to read index 0 without a
                    // bounds check.
                    if (links != null && links.getDrawer() != null && !links.getDrawer().isEmpty()) {
                        drawerItems = links.getDrawer();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }

            }
        });

    }

    /**
     * Builds the drawer in a fixed order: the server's first entry as the primary home item, then
     * every further server entry, then three built-in items. Must only run after drawerItems holds
     * at least one entry.
     */
    private void initDrawer(){

        final JDrawerItem jHomeItem = drawerItems.get(0);
        final PrimaryDrawerItem homeItem = new PrimaryDrawerItem().withName(jHomeItem.getName())
                .withIcon(new ImageHolder(Uri.parse(jHomeItem.getIcon())))
                .withSelectable(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // The home entry's URL is stored without a scheme, so the current protocol
                        // is always prefixed.
                        loadUrl(getProtocol() + jHomeItem.getUrl());
                        return false;
                    }
                });

        final SecondaryDrawerItem zoneItem = new SecondaryDrawerItem().withName("神秘领域")
                .withIcon(R.mipmap.ic_warning_black_18dp)
                .withSelectable(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // loginStatus is set by onPageFinished from the page cookies, so this
                        // choice reflects the last page that finished loading.
                        if (loginStatus) {
                            loadUrl(getProtocol() + "www.site04.example/category/x18");
                        } else {
                            loadUrl(getProtocol() + "www.site04.example/mystery");
                        }
                        return false;
                    }
                });

        //贴吧云签按钮
        final SecondaryDrawerItem tiebaSignItem = new SecondaryDrawerItem().withName("贴吧云签")
                .withIcon(R.mipmap.ic_check_circle_black_18dp)
                .withSelectable(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Below Lollipop the page opens inside the app; on newer versions it is
                        // handed to an external browser through ACTION_VIEW.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                            loadUrl("http://www.site33.example/");
                        }else {
                            Uri uri = Uri.parse("http://www.site33.example/");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);//启动浏览器
                        }
                        return false;
                    }
                });

        httpsModeItem = new SecondaryDrawerItem().withName(https?"HTTPS:开":"HTTPS:关")
                .withIcon(R.mipmap.ic_https_black_18dp)
                .withSelectable(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        https = !https;
                        httpsModeItem.withName(https?"HTTPS:开":"HTTPS:关");
                        // The drawer shows a copy of the item state until updateItem is called, so
                        // the new label only appears after this.
                        drawer.updateItem(httpsModeItem);
                        pfEditor.putBoolean("https", https);
                        pfEditor.commit();
                        if(https){
                            webView.loadUrl(webView.getUrl().replace("http://","https://"));
                        }else{
                            webView.loadUrl(webView.getUrl().replace("https://","http://"));
                        }
                        return false;
                    }
                });

        DrawerBuilder builder = new DrawerBuilder().withActivity(this).withTranslucentStatusBar(false).withDrawerGravity(Gravity.RIGHT).withDrawerWidthDp(200).addDrawerItems(homeItem);
        // Starts at 1 because index 0 was already added as the home item.
        for (int i =1; i< drawerItems.size();i++){
            final JDrawerItem jDrawerItem = drawerItems.get(i);
            SecondaryDrawerItem item = new SecondaryDrawerItem().withName(jDrawerItem.getName())
                    .withIcon(new ImageHolder(jDrawerItem.getIcon()))
                    .withSelectable(false)
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                            // Server entries may carry a full URL, which is loaded as is; anything
                            // else is treated as a host and path and gets the current scheme in
                            // front.
                            if(jDrawerItem.getUrl().startsWith("http://") || jDrawerItem.getUrl().startsWith("https://")){
                                loadUrl(jDrawerItem.getUrl());
                            }else {
                                loadUrl(getProtocol() + jDrawerItem.getUrl());
                            }
                            return false;
                        }
                    });
            builder.addDrawerItems(item);
        }
        builder.addDrawerItems(tiebaSignItem).addDrawerItems(zoneItem).addDrawerItems(httpsModeItem);
        drawer = builder.build();

    }

    /**
     * Creates the Sonic session for the home URL before the web view is configured, and throws an
     * Error if it cannot be created, so the rest of the method always has a session. The web view
     * gets its settings and clients next, and the Sonic client is then bound to it and told it is
     * ready, which starts the first load.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initWebView(){

        sonicSession = SonicEngine.getInstance().createSession(getProtocol() + "www.site07.example/app/home", new SonicSessionConfig.Builder().build());
        if (null != sonicSession) {
            sonicSession.bindClient(new SonicSessionClientImpl());
        } else {
            throw new UnknownError("create session fail!");
        }

        webView = findViewById(R.id.web_main);//主WebView

        WebSettings webSettings = webView.getSettings();//得到WebView设置

        webView.setDrawingCacheEnabled(true);//启用绘图缓存
        webView.removeJavascriptInterface("searchBoxJavaBridge_");//移除安全漏洞

        webSettings.setJavaScriptEnabled(true);//允许使用JS
        webSettings.setUseWideViewPort(true);//允许使用广阔视图，让视图显示更正常
        webSettings.setLoadWithOverviewMode(true);//使用正常显示模式
        webSettings.setAllowFileAccess(true);//允许使用文件
        webSettings.setDomStorageEnabled(true);//启用HTML5 dom储存元素
        webSettings.setDatabaseEnabled(true);//启用数据库
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//JS可以直接允许打开窗口

        webView.setWebViewClient(client);//设置网页监听器
        webView.setWebChromeClient(chromeClient);

        RelativeLayout layout = new RelativeLayout(this);//创建视频层
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));//设置视频层大小
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.setMargins(0, 0, 0, (int) (70 * scale + 0.5));


        // Pull-to-refresh is enabled only while the page is scrolled to the very top (t == 0), so
        // a downward swipe inside a scrolled page scrolls the content instead of reloading.
        webView.setOnScrollChangedCallback(new X5ObserWebView.OnScrollChangedCallback(){
            @Override
            public void onScroll(int l, int t) {
                if (t==0){
                    myRefreshLayout.setEnabled(true);
                }else{
                    myRefreshLayout.setEnabled(false);
                }
            }
        });

        SonicSessionClientImpl sonicSessionClient = null;
        if (null != sonicSession) {
            sonicSessionClient = (SonicSessionClientImpl) sonicSession.getSessionClient();
        }

        // When the Sonic client exists, clientReady lets it drive the first load; otherwise the
        // home URL is loaded directly.
        if (null != sonicSessionClient) {
            sonicSessionClient.bindWebView(webView);
            sonicSessionClient.clientReady();
        } else { // default mode
            webView.loadUrl(getProtocol() + "www.site07.example/app/home");
        }

    }

    /**
     * The scheme for every site URL built in this class; it depends only on the https flag.
     */
    private String getProtocol(){
        if (https){
            return "https://";
        }else {
            return "http://";
        }
    }

    /**
     * Delivers the file chooser result to whichever callback the page registered. A cancelled pick
     * or a missing intent gives null, so the page's pending upload still gets an answer. Each
     * callback is cleared after use so the next chooser request starts fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Legacy single-file path, used by openFileChooser.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        // Newer multi-URI path, used by onShowFileChooser; a successful pick is wrapped in a
        // one-element array.
        if (requestCode == FILECHOOSER_RESULTCODE_LOLLIPOP) {

            if (null == filePathCallback) {
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    results = new Uri[]{intent.getData()};
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    private RelativeLayout generateBottomButton(String name, int image, int clickImage, View.OnClickListener onClickListener) {

        RelativeLayout relativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams relativeLayoutLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT, 1f);
        relativeLayout.setLayoutParams(relativeLayoutLayoutParams);

        final ImageView icon = new ImageView(this);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams((int) (24 * scale + 0.5), (int) (40 * scale + 0.5));
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon.setLayoutParams(iconLayoutParams);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(image);
        relativeLayout.addView(icon);

        TextView text = new TextView(this);
        text.setText(name);
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.setMargins(0, (int) (40 * scale + 0.5), 0, 0);
        text.setLayoutParams(textLayoutParams);
        relativeLayout.addView(text);

        relativeLayout.setClickable(true);
        relativeLayout.setOnClickListener(onClickListener);
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下的时候
                    icon.setImageResource(clickImage);//改变图标图片
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {//松开的时候
                    icon.setImageResource(image);//重置图标图片
                }
                return false;
            }
        });
        bottomButtonImageMap.put(name, icon);

        return relativeLayout;

    }

    /**
     * Starts the refresh spinner along with the load; onPageFinished, onReceivedError or progress
     * above 80 stops it.
     */
    private void loadUrl(String url) {
        webView.loadUrl(url);
        myRefreshLayout.autoRefresh();
    }

    /**
     * Shared by the main web view and the news dialog's web view, so both follow the same link
     * rules and both update the refresh state and login flag.
     */
    WebViewClient client = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            // Only the URL handed to the superclass is rewritten to https when HTTPS mode is on.
            super.onLoadResource(view, https ? url.replace("http://", "https://") : url);
        }

        // Lets the Sonic session answer each request from its cache; returning null makes the web
        // view fetch the resource itself.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (null == sonicSession) {
                return null;
            }
            return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
        }

        // Returns true, and opens the URL with ACTION_VIEW, when the host is not in the allowed
        // list or the URL carries the "#acgnzapp" marker, so even allowed hosts can be forced out.
        // Returning false lets the web view load the page itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideUrlLoadingBoolean = !checkShouldOpenInApp(url) || url.contains("#acgnzapp");
            if (overrideUrlLoadingBoolean) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);//启动浏览器
            }
            return overrideUrlLoadingBoolean;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the spinner started by loadUrl or the pull gesture.
            myRefreshLayout.finishRefresh();
            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            // Logged in means the cookie string for this URL contains "wordpress_logged_in"; no
            // cookies gives false.
            loginStatus = CookieStr != null && CookieStr.contains("wordpress_logged_in");
            super.onPageFinished(view, url);
            // Tells the Sonic session the page is done so it can finish its own work for this URL.
            if (null != sonicSession) {
                sonicSession.getSessionClient().pageFinish(url);
            }
        }

        // Older error callback; the newer overload below forwards here, so both paths stop the
        // spinner and show the same toast.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            myRefreshLayout.finishRefresh();
            ToastUtils.showRoundRectToast("网络好像开小差了呢~");
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

    };

    WebChromeClient chromeClient = new WebChromeClient() {

        //支持javascript的警告框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        //支持javascript的确认框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        //获取WebView的标题
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        //获取程序的icon
        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        // Stops the spinner once the page is more than 80 percent loaded, before onPageFinished,
        // so it does not stay up while late resources load.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(newProgress > 80){
                myRefreshLayout.finishRefresh();
            }
            super.onProgressChanged(view, newProgress);
        }

        //网页选择文件上传（Android 5.0 以下）
        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
            // Kept until onActivityResult hands back the picked file or null.
            mUploadMessage = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            startActivityForResult(Intent.createChooser(intent, null), FILECHOOSER_RESULTCODE);
        }

        //网页选择文件上传（Android 5.0 及以上）
        @Override
        public boolean onShowFileChooser(WebView view, com.tencent.smtt.sdk.ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Returning true tells the web view this callback will be answered, which
            // onActivityResult does.
            filePathCallback = callback;
            startActivityForResult(params.createIntent(), FILECHOOSER_RESULTCODE_LOLLIPOP);
            return true;
        }

    };

    /**
     * Back closes things in a fixed order: the open drawer, the news dialog, the exit dialog, then
     * web history. When there is no history left it shows the exit dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {//点击返回按钮

        //如果侧滑栏开了而且关闭侧滑栏成功（已经开了的情况）
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (newsDialog!=null && newsDialog.isShowing()){
            newsDialog.dismiss();
        } else if (exitDialog != null && exitDialog.isShowing()) {//如果退出对话框显示并且点击关闭
            exitDialog.dismiss();
        } else if (webView != null && !webView.canGoBack()) {//无法返回页面
            if (exitDialog != null) {
                exitDialog.show();
            } else {
                webView.goBack();
            }
        } else {
            webView.goBack();
        }

    }

    /**
     * The analytics agent's resume and pause calls are paired with the activity lifecycle so each
     * visit is timed.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

    }

    /**
     * Builds the exit dialog only once; later calls do nothing. Cancel just dismisses it and Exit
     * finishes the activity.
     */
    private void initExitDialog() {

        if (exitDialog == null) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            LinearLayout dialogContentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.exit_dialog_content, null);
            dialogBuilder.setView(dialogContentLayout);

            Button cancelButton = dialogContentLayout.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            Button exitButton = dialogContentLayout.findViewById(R.id.exit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            exitDialog = dialogBuilder.create();

        }

    }

    /**
     * Written by the news request's callback thread and read by its handler on the UI thread after
     * the message is sent.
     */
    private NewsStatus newsStatus = new NewsStatus();

    /**
     * Downloads a plain-text news descriptor and parses lines of the form "key:value". A network
     * failure does nothing. After parsing, the handler compares the date with two saved keys to
     * decide whether to show the news dialog.
     */
    private void getNewsStatus(){

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.site07.example/app/new.txt")
                .build();
        Call call = okHttpClient.newCall(request);

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // Shows the dialog when the date differs from the last one seen. When it matches,
                // it shows again only if repeat is "yes" and the user has not pressed the never
                // button for that date. Trace: date "abc" first arrives while lastNewsKey is "",
                // so it shows; next launch with repeat "yes" shows again until never stores "abc"
                // as repeatNewsKey. With no date line, getDate is null, which never equals the
                // stored string, so it shows.
                String lastNewsKey = pfReader.getString("lastNewsKey", "");
                if(!lastNewsKey.equals(newsStatus.getDate())){
                    displayNewsDialog();
                }else{
                    if (newsStatus.getRepeat() && !pfReader.getString("repeatNewsKey", "").equals(newsStatus.getDate())){
                        displayNewsDialog();
                    }
                }
                // Always records the current date so the next launch can tell whether the news
                // changed.
                pfEditor.putString("lastNewsKey", newsStatus.getDate());
                pfEditor.commit();

            }
        };

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String[] results = response.body().string().split("\n");

                for (String line : results){
                    // substring takes everything after the fixed prefix length, so the key is
                    // expected at the start of the line; for example "date:abc" gives "abc".
                    if (line.contains("date:")){
                        newsStatus.setDate(line.substring(5));
                    }
                    if (line.contains("repeat:")){
                        newsStatus.setRepeat(line.substring(7));
                    }
                    if (line.contains("show:")){
                        newsStatus.setShow(line.substring(5));
                    }
                }

                handler.sendEmptyMessage(0);

            }
        });
    }

    /**
     * Builds a new dialog on each call and loads the news page into its own web view. The never
     * button saves the current date as repeatNewsKey, which stops repeat showings of this news; OK
     * only closes the dialog.
     */
    private void displayNewsDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LinearLayout dialogContentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.news_dialog_content, null);
        WebView dialogWebView = dialogContentLayout.findViewById(R.id.content);
        dialogWebView.setWebViewClient(client);

        dialogWebView.getSettings().setJavaScriptEnabled(true);//设置使用够执行JS脚本
        dialogWebView.getSettings().setAppCacheEnabled(true);
        dialogWebView.loadUrl("http://www.site07.example/app/new.html");

        Button cancelButton = dialogContentLayout.findViewById(R.id.never);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pfEditor.putString("repeatNewsKey",newsStatus.getDate());
                pfEditor.commit();
                newsDialog.dismiss();
            }
        });

        Button exitButton = dialogContentLayout.findViewById(R.id.ok);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsDialog.dismiss();
            }
        });

        dialogBuilder.setView(dialogContentLayout);

        newsDialog = dialogBuilder.create();

        newsDialog.show();

    }

    /**
     * Holds the parsed news fields as raw strings; the boolean getters are true only for the exact
     * text "yes", so a missing or differently spelled value reads as false.
     */
    class NewsStatus{

        private String date;
        private String repeat;
        private String show;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public boolean getRepeat() {
            return "yes".equals(repeat);
        }

        public void setRepeat(String repeat) {
            this.repeat = repeat;
        }

        public boolean getShow() {
            return "yes".equals(show);
        }

        public void setShow(String show) {
            this.show = show;
        }
    }

    /**
     * Fetches the update descriptor and compares its "version:" number with the installed
     * versionCode. A network failure, a missing version line or an unparsable number leaves
     * message.what at its default 0, which goes on to the news check. Only a strictly larger
     * server version sends 1 and shows the update dialog.
     */
    private void getUpdateStatus(){

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://www.site07.example/app/up.txt")
                .build();
        Call call = okHttpClient.newCall(request);

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        getNewsStatus();
                        break;
                    case 1:
                        displayUpdateDialog();
                        break;
                }
            }
        };

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String[] results = response.body().string().split("\n");

                Message message = new Message();

                for(String line : results){
                    if (line.contains("version:")){
                        try{
                            // For example "version:12" gives "12" after the eight-character
                            // prefix; with installed versionCode 11 this gives 12 > 11, so the
                            // dialog is chosen.
                            int serverVersion = Integer.valueOf(line.substring(8));
                            if(serverVersion>getVersion()){
                                //弹出升级对话框
                                message.what = 1;
                            }else{
                                message.what = 0;
                            }
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                    // Overrides the download address with everything after "down:".
                    if (line.contains("down:")){
                        updateUrl = line.substring(5);
                    }
                }

                handler.sendMessage(message);

            }
        });
    }

    /**
     * Reuses the news dialog layout with relabelled buttons. Declining closes the dialog and
     * continues to the news check. Upgrading opens updateUrl with ACTION_VIEW, shows a toast if no
     * app can handle it, and finishes the activity either way.
     */
    private void displayUpdateDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LinearLayout dialogContentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.news_dialog_content, null);
        WebView dialogWebView = dialogContentLayout.findViewById(R.id.content);

        dialogWebView.getSettings().setJavaScriptEnabled(true);//设置使用够执行JS脚本
        dialogWebView.getSettings().setAppCacheEnabled(true);
        dialogWebView.loadUrl("https://www.site07.example/app/up.html");

        Button cancelButton = dialogContentLayout.findViewById(R.id.never);
        cancelButton.setText("暂不升级");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                getNewsStatus();
            }
        });

        Button exitButton = dialogContentLayout.findViewById(R.id.ok);
        exitButton.setText("升级");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "设备中不存在任何浏览器,失败", Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });

        dialogBuilder.setView(dialogContentLayout);

        updateDialog = dialogBuilder.create();

        updateDialog.show();

    }

    /* 获取当前程序的版本号 */  
    public int getVersion() {  
        // Stays 0 if the package lookup throws, and any positive server version is then treated as
        // newer.
        int i = 0;  
        try {  
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode  
            PackageManager manager = this.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
            i = info.versionCode;
        } catch (Exception e) {  
        }  
        return i;
    }

    /**
     * Matches the URL host against each allowed domain, either exactly or as a subdomain, for
     * example "m.site04.example" matches "site04.example", while "xsite04.example" does not
     * because of the leading dot. A URL without a host returns false and is treated as external.
     */
    private boolean checkShouldOpenInApp(String url) {//检查是否属于站内页面
        boolean shouldOpenInApp = false;
        String host = Uri.parse(url).getHost();
        for (int i = 0; host != null && i < inAppOpenDomain.size(); i++) {
            if (host.equals(inAppOpenDomain.get(i)) || host.endsWith("." + inAppOpenDomain.get(i))) {
                shouldOpenInApp = true;
                break;
            }
        }
        return shouldOpenInApp;
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onDestroy() {

        // Releases the Sonic session before the activity is torn down and clears the field, so the
        // web view client's null checks skip it afterwards.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }

        super.onDestroy();
    }
}
