/*
 * Runs when the app is created and registers `FunRecordedModule` with Weex under the name
 * `FUN-Recorded` so scripts can call it. A registration failure is only logged.
 */
package com.ellelia.fun_recorded;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class FunRecordedProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        //初始化控件
        try {
            WXSDKEngine.registerModule("FUN-Recorded",FunRecordedModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
