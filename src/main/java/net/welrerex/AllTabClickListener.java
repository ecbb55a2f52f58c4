/*
 * Tab listener that loads the portal root with an empty s query parameter.
 */
package net.welrerex;

class AllTabClickListener extends HomeTabClickListener {

    AllTabClickListener(MainActivity activity) {
        super(activity, "/?s=");
    }
}
