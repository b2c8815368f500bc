// Stand-in for overscroll-decor's OverScrollDecoratorHelper (not served by the registry here). The
// library only adds an elastic bounce at the ends of a list or pager; the stand-in accepts the
// calls and leaves the view's own edge effect in place.
package me.everything.android.ui.overscroll;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
    }

    public static void setUpOverScroll(ViewPager viewPager) {
    }
}
