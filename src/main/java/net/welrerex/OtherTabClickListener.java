/*
 * Tab listener that hands HomeTabClickListener the /category/zone page to load.
 */
package net.welrerex;

class OtherTabClickListener extends HomeTabClickListener {

    OtherTabClickListener(MainActivity activity) {
        super(activity, "/category/zone");
    }
}
