package com.telbetia.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: Robolectric's own shadows of TabHost, TabSpec, TabActivity and ActivityGroup keep tabs
 * in a list and never start a tab's activity. These empty shadows take their place (robolectric.properties),
 * so Android's real TabHost and LocalActivityManager run and start each tab's screen inside its parent,
 * as on a device.
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Screen {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Screen {
    }

    /**
     * A tab's screen has its parent as on a device. LocalActivityManager starts it through
     * ActivityThread.startActivityNow(parent, ...), whose attach() sets Activity.mParent; but
     * Robolectric's ShadowActivity answers getParent() from a field of its own (set only by its
     * setParent) and its finish() only marks the screen finished. Here getParent() answers mParent, and
     * finish() goes to the parent's finishFromChild when there is one, as Activity.finish does.
     */
    @Implements(Activity.class)
    public static class Screen extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }

        @Implementation
        @Override
        protected void finish() {
            Activity parent = getParent();
            if (parent != null) {
                parent.finishFromChild(realActivity);
            } else {
                super.finish();
            }
        }
    }

    /** No app here is an SDK sandbox's; the real check asks a package service the host lacks. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
