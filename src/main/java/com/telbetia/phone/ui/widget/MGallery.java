package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * The ad banner gallery; adds stepping to the next picture (wrapping to the first) for the
 * timed slide show.
 */
@SuppressWarnings("deprecation")
public class MGallery extends Gallery {

    public MGallery(Context context) {
        super(context);
    }

    public MGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls to the next item, or back to the first one after the last.
     */
    public void moveToNext() {
        int count = getCount();
        if (count <= 1) {
            return;
        }
        int position = getSelectedItemPosition();
        if (position < count - 1) {
            // The same animated step as the right arrow key; it only works when the next item
            // is already laid out, otherwise jump to it.
            if (getChildAt(position + 1 - getFirstVisiblePosition()) == null
                    || !onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))) {
                setSelection(position + 1);
            }
        } else {
            setSelection(0);
        }
    }
}
