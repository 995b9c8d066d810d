/*
 * Shows every item of a BaseAdapter as a direct child of this LinearLayout, each at a fixed size
 * taken from dimension resources. An empty adapter shows a single centred grey message instead.
 * setAdapter stores the adapter and builds the children straight away.
 */
package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbetia.android.R;

public class LinearLayoutForGridView extends LinearLayout {

    private BaseAdapter adapter;

    public LinearLayoutForGridView(Context context) {
        super(context);
    }

    public LinearLayoutForGridView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Children are added without removing existing ones, so each call appends another full set.
     * The adapter must already be set.
     */
    public void bindLinearLayout(){
        int count = adapter.getCount();
        if(count == 0){
            TextView tv = new TextView(getContext());
            tv.setText(R.string.zengzhi_snapshot_empty);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF666666);
            tv.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.zengzhi_padding_left_size), 15, 15, 15);
            addView(tv);
        }else{

            for(int i=0; i<count; i++){
                // No convert view or parent is passed, so every item view is created fresh and
                // none is reused.
                View v = adapter.getView(i, null, null);
                addView(v, i, generateCustomParams());
            }
        }
    }

    private ViewGroup.LayoutParams generateCustomParams() {
        int resizeWidth=getResources().getDimensionPixelOffset(R.dimen.zengzhi_snapshot_width);
        int resizeHeight=getResources().getDimensionPixelOffset(R.dimen.zengzhi_snapshot_height);
        MarginLayoutParams layoutparams=new MarginLayoutParams(resizeWidth ,resizeHeight);
        // The margins are raw pixels, not dp, and there is no bottom margin.
        layoutparams.setMargins(15, 15, 15, 0);
        return layoutparams;
    }

    public BaseAdapter getAdpater() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adpater) {
        this.adapter = adpater;
        this.bindLinearLayout();
    }
}
