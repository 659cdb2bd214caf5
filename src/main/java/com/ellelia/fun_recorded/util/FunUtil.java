/*
 * Starts an activity and keeps its listener in a static field. `setPPResult` later passes a result
 * to the most recently stored listener, and drops it if no listener is stored.
 */
package com.ellelia.fun_recorded.util;

import android.content.Context;
import android.content.Intent;

public class FunUtil {

    private static  FunResultListener funResultListener;


    public static void setPPResult( FunResultModel funResultModel) {
        if (funResultListener != null) {
            funResultListener.onCallBack(funResultModel);
        }
    }


    public void openRecord( Context mContext, Intent intent,FunResultListener funResultListener) {
        mContext.startActivity(intent);
        // Each call replaces the previous listener, so only the latest caller receives results.
        FunUtil.funResultListener=funResultListener;
    }


}
