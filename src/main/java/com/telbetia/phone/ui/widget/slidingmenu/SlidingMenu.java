package com.telbetia.phone.ui.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The sliding menu that a SlidingActivityBase screen holds (getSlidingMenu). Nothing in the app
 * implements SlidingActivityBase or calls a member of the menu yet; UserCenterNew only keeps a
 * field of this type, so the class holds no more than its place.
 */
public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
