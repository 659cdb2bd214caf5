/*
 * Exposes an `open` method to Weex JavaScript that records video or takes a photo through
 * `RecordedActivity` and reports the outcome as JSON. `open` stores the caller's options and
 * callback in fields, then checks camera, audio and storage permissions. If they are granted it
 * launches the recorder at once; otherwise the launch waits for `onRequestPermissionsResult`.
 * `openCamera` fills in defaults before starting the activity for a result. `onActivityResult`
 * turns the returned extras into the JSON reply. Both later steps read the fields set by `open`,
 * so `open` must run first.
 */
package com.ellelia.fun_recorded;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ellelia.fun_recorded.util.FunResultListener;
import com.ellelia.fun_recorded.util.FunResultModel;
import com.ellelia.fun_recorded.util.FunUtil;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.zhaoss.weixinrecorded.activity.RecordedActivity;

import java.util.Arrays;
import java.util.List;

public class FunRecordedModule extends WXSDKEngine.DestroyableModule implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Durations are whole seconds here. `openCamera` converts them to float milliseconds for the
     * intent.
     */
    public Integer maxDuration;
    public Integer minDuration;
    /**
     * Kept in the range 1 to 3; any other value becomes 3 in `openCamera`.
     */
    public Integer features;
    public Integer mediaQuality;
    public String folder;
    public String tip;
    public String speedColor;
    /**
     * Set by each `open` call and used by every later reply path, so a second `open` replaces the
     * callback of the first.
     */
    public JSCallback mycallback;
    /**
     * One code serves three purposes: the permission request, the activity launch, and the result
     * code `onActivityResult` expects for a finished capture.
     */
    private static final int CAMERA_REQUEST_CODE =1002;//自定义请求码



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes belong to other modules and are left alone.
        if (requestCode != CAMERA_REQUEST_CODE) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // A result counts only when the result code is 1002 as well, so the
        // recorder activity must finish with 1002. Any other result code, including RESULT_OK, is
        // reported as a cancel.
        if (resultCode==CAMERA_REQUEST_CODE){
            jsonObject.put("result", "success");
            // `type` and `path` are copied before `type` is checked, so a failed capture still
            // reports them.
            jsonObject.put("type", data.getStringExtra("type"));
            jsonObject.put("path", data.getStringExtra("path"));

            // The message depends on the returned type. A type other than video or photo turns the
            // reply into a fail and uses the `info` extra as the message.
            if ("video".equals(data.getStringExtra("type"))){
                jsonObject.put("message", "录影成功");
            }else if ("photo".equals(data.getStringExtra("type"))){
                jsonObject.put("message", "拍照成功");
            }else{
                jsonObject.put("message", data.getStringExtra("info"));
                jsonObject.put("result", "fail");
            }
            if (!data.getStringExtra("image").equals("")){
                jsonObject.put("image", "file://" +data.getStringExtra("image"));
            }
        }else {
            jsonObject.put("result", "cancel");
            jsonObject.put("message", "用户取消");
        }
        mycallback.invoke(jsonObject);

    }

    private void openCamera() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // Defaults are 10 s maximum and 2 s minimum. A maximum below the minimum is raised to
            // match it; for example, min 5 and max 3 yields max 5.
            if (maxDuration == null) {
                maxDuration = 10;
            }
            if (minDuration == null) {
                minDuration = 2;
            }
            if (maxDuration < minDuration) {
                maxDuration = minDuration;
            }
            if (features == null || features < 1 || features > 3) {
                features = 3;
            }
            if (TextUtils.isEmpty(folder)) {
                folder = "com.ellelia.fun_recorded";
            }
            // Below Lollipop this overrides any requested mode with 1, even a valid 2 or 3.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                features = 1;
            }
            Intent intent = new Intent();
            // For example, maxDuration 10 is sent as 10000.0F and minDuration 2 as 2000.0F.
            intent.putExtra("maxDuration", maxDuration * 1000.0F);
            intent.putExtra("minDuration", minDuration * 1000.0F);
            intent.putExtra("type", features);
            intent.putExtra("folder", folder);
            intent.setClass(mWXSDKInstance.getContext(), RecordedActivity.class);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,CAMERA_REQUEST_CODE);
        } else {
            // Without an Activity there is nothing to launch from, so the error goes straight to
            // the callback.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "ERROR");
            jsonObject.put("message", "功能异常，请重试！");
            mycallback.invoke(jsonObject);
        }

    }

    /**
     * Runs on the UI thread because it may show the permission dialog or start an activity.
     * Missing option keys come back null from fastjson, and `openCamera` replaces them with
     * defaults.
     */
    @JSMethod(uiThread = true)
    public void open(JSONObject options, JSCallback callback) {
          // The callback is stored before the context check so the error branch can still reply.
          mycallback = callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            maxDuration = options.getInteger("maxDuration");
            minDuration = options.getInteger("minDuration");
            features = options.getInteger("features");
            folder = options.getString("folder");
            // When permissions are missing, the request has already been fired and the camera is
            // opened later from `onRequestPermissionsResult`.
            if (getPermissions()){
                openCamera();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "ERROR");
            jsonObject.put("message", "功能异常-01，请重试！");
            mycallback.invoke(jsonObject);
        }

    }

    /**
     * Starts the given activity through `FunUtil` and forwards the `type` and `path` of whatever
     * `FunUtil.setPPResult` later delivers to the stored callback.
     */
    private void startItemActivity(Context context, Class aClass) {
        FunUtil funUtil = new FunUtil();
        funUtil.openRecord(context, new Intent(context, aClass), new FunResultListener() {
            @Override
            public void onCallBack(FunResultModel funResultModel) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", funResultModel.type);
                jsonObject.put("path", funResultModel.path);
                mycallback.invoke(jsonObject);
            }
        });
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        return hasPermission(context, Arrays.asList(permissions));
    }

    /**
     * On M and later, each permission must be granted. If a permission maps to an app op, that op
     * must also be allowed according to `noteProxyOp`. Below M, or for an empty list, the result
     * is true.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull List<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(context, perm)==PackageManager.PERMISSION_DENIED){
                    return false;
                }
                String op = AppOpsManagerCompat.permissionToOp(perm);
                if (TextUtils.isEmpty(op)) {
                    continue;
                }
                int result = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName());
                if (result != AppOpsManagerCompat.MODE_ALLOWED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Returns true only when all three permissions are already granted. Otherwise it starts the
     * system request and returns false, so the caller must not open the camera yet.
     */
    private boolean getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    return true;
                } else {
                    // The order of this array fixes the indices 0 to 2 that
                    // `onRequestPermissionsResult` checks.
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                    return false;
                }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // The length check comes first, so an empty result, such as from a dismissed request,
            // falls through to the permission reply.
            if ((grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED)&& (grantResults[1] == PackageManager.PERMISSION_GRANTED)&& (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                openCamera();
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", "permission");
                jsonObject.put("message", "请到设置-应用权限管理中开启应用:相机[拍照录像]/录音权限，才可正常使用！");
                mycallback.invoke(jsonObject);
            }
        }
    }

    /**
     * The module holds no resources of its own, so there is nothing to release here.
     */
    @Override
    public void destroy() {
    }

}
