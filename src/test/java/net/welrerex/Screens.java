package net.welrerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.welrerex.json.JDrawerItem;
import net.welrerex.json.Links;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

/** Runs a screen against the site stand-in, as a device with the site behind its proxy would. */
public class Screens {

    /** Starts the site stand-in; the drawer's icon URIs read as empty, as on a device that has nothing there. */
    public static SiteServer startSite() throws Exception {
        SiteServer site = new SiteServer().start();
        for (JDrawerItem item : new Gson().fromJson(site.files.get("links.php"), Links.class).getDrawer()) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(Uri.parse(item.getIcon()), () -> new ByteArrayInputStream(new byte[0]));
        }
        return site;
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> screen) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller;
    }

    /** Runs the main looper until no request to the site and no startup pause has been under way for a while. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(40)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http") || t.getName().equals("StartupThread"));
            quiet = busy ? 0 : quiet + 1;
        }
    }

    public static List<String> drawerNames(Activity screen) {
        List<String> names = new ArrayList<>();
        RecyclerView list = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        FastAdapter<?> adapter = list == null ? null : (FastAdapter<?>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(String.valueOf(((Nameable<?>) adapter.getItem(i)).getName().getText()));
        }
        return names;
    }

    public static void clickDrawerItem(Activity screen, String name) {
        RecyclerView list = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        list.findViewHolderForAdapterPosition(drawerNames(screen).indexOf(name)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back key, then the frames that carry a closing drawer's slide to its end. */
    public static void back(Activity screen) {
        screen.onBackPressed();
        View drawerLayout = screen.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (drawerLayout != null) {
                drawerLayout.computeScroll();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts that the latest dialog shows, or none when it is not showing. */
    public static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView(), new ArrayList<>()) : new ArrayList<>();
    }

    public static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
