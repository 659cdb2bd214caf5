package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the Weex engine's page instance: it holds the page's context.
 */
public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
