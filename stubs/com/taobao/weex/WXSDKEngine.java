package com.taobao.weex;

import android.content.Intent;

import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex engine: it keeps the registered modules by name, so that the host can
 * create a page's module from it.
 */
public class WXSDKEngine {

    private static final Map<String, Class<?>> modules = new HashMap<>();

    public static void registerModule(String moduleName, Class<?> moduleClass) throws WXException {
        modules.put(moduleName, moduleClass);
    }

    public static Class<?> getModule(String moduleName) {
        return modules.get(moduleName);
    }

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public abstract void destroy();
    }
}
