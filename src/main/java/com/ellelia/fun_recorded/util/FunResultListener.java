/*
 * Callback through which `FunUtil.setPPResult` hands a finished result back.
 */
package com.ellelia.fun_recorded.util;

public interface FunResultListener {
    void onCallBack(FunResultModel funResultModel);
}
