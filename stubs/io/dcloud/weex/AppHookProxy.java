package io.dcloud.weex;

import android.app.Application;

/**
 * Stand-in for the uni-app runtime's app-start hook: the runtime calls onCreate when the app starts.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
