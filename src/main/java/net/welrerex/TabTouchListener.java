/*
 * Swaps a tab's image between two drawable resources as touches arrive. A press shows
 * selectedIcon, and a release or a cancel brings back normalIcon; any other action, such as a
 * move, leaves the current image as it is.
 */
package net.welrerex;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// Pressed: the tab shows its selected icon; released: the normal one again
class TabTouchListener implements View.OnTouchListener {

    private final ImageView icon;
    private final int selectedIcon;
    private final int normalIcon;

    TabTouchListener(Context context, ImageView icon, int selectedIcon, int normalIcon) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            icon.setImageResource(selectedIcon);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            icon.setImageResource(normalIcon);
        }
        // Returning false leaves the event unconsumed, so the tab view still handles the gesture
        // and its click listener runs after the release.
        return false;
    }
}
