package com.telbetia.phone.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments (e.g. the user center's tab pages); it adds
 * nothing to FragmentActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
