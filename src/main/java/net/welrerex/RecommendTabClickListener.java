/*
 * Tab listener that hands HomeTabClickListener the /tag/game page to load.
 */
package net.welrerex;

class RecommendTabClickListener extends HomeTabClickListener {

    RecommendTabClickListener(MainActivity activity) {
        super(activity, "/tag/game");
    }
}
