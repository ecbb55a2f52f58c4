/*
 * Tab listener that loads the portal's /category/all-age page.
 */
package net.welrerex;

class AgeTabClickListener extends HomeTabClickListener {

    AgeTabClickListener(MainActivity activity) {
        super(activity, "/category/all-age");
    }
}
