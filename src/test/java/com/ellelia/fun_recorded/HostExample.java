/*
 * Drives the module end to end as a uni-app host would, with input taken from system properties.
 * It sets the module up like the unit tests, then calls open with the -Doptions JSON and prints
 * each callback payload. If open asked for permissions, it answers every one alike according to
 * -Dgrant. If a recorder was then started, it either cancels it (-Drecord=false) or runs it and
 * replays its result.
 */
package com.ellelia.fun_recorded;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.zhaoss.weixinrecorded.activity.RecordedActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the uni-app host: starts the app, opens a page with the "FUN-Recorded" module and calls
 * open with -Doptions, answering the permission dialog (-Dgrant) and the recorder (-Drecord).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        new FunRecordedProxy().onCreate(application);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FunRecordedModule module = (FunRecordedModule) WXSDKEngine.getModule("FUN-Recorded").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(page);

        module.open(JSON.parseObject(System.getProperty("options", "{}")), data -> System.out.println("callback: " + data));

        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The request is null when open asked for no permissions.
        if (asked != null) {
            // The permission dialog was started for a result: the host answers it instead.
            shadowOf(page).getNextStartedActivityForResult();
            // Anything but the exact text "false", an unset property included, is taken as a
            // grant.
            boolean grant = !"false".equals(System.getProperty("grant"));
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                // Granting on the application as well lets later permission checks by the module
                // see the grant.
                shadowOf(application).grantPermissions(asked.requestedPermissions);
            }
            module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }

        // Null when nothing was started, as after a refusal or an error answer.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("host: starting " + started.intent.getComponent().getClassName() + " " + started.intent.getExtras());
            if ("false".equals(System.getProperty("record"))) {
                // A cancel is replayed with RESULT_CANCELED and no data, and the recorder never
                // runs.
                module.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
                return;
            }
            RecordedActivity recorder = Robolectric.buildActivity(RecordedActivity.class, started.intent).setup().get();
            module.onActivityResult(started.requestCode, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        }
    }
}
