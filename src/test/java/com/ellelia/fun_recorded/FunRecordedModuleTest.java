/*
 * Unit tests for the "FUN-Recorded" module, run under Robolectric, covering its options,
 * permissions and recorder results. setUp runs the app-start hook, builds a plain page activity
 * and creates the module from the class the hook registered, in the way a host would. Each test
 * calls open with a JSON options object, then feeds permission or activity results back into the
 * module. It checks the extras of the started recorder intent and the JSON objects the module
 * hands to the shared callback.
 */
package com.ellelia.fun_recorded;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.zhaoss.weixinrecorded.activity.RecordedActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunRecordedModuleTest {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Every payload the module passes to the callback, in arrival order; tests read the newest
     * entry or check that none arrived.
     */
    private final List<JSONObject> results = new ArrayList<>();
    /**
     * Casts each payload to JSONObject, so the tests expect the module to answer only with JSON
     * objects.
     */
    private final JSCallback callback = data -> results.add((JSONObject) data);
    private Application application;
    private Activity page;
    private FunRecordedModule module;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Running the app-start hook is what registers the module under "FUN-Recorded"; without it
        // getModule returns null and the cast below fails.
        new FunRecordedProxy().onCreate(application);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = (FunRecordedModule) WXSDKEngine.getModule("FUN-Recorded").newInstance();
        // The module takes its context from this instance; nonActivityContextGivesError swaps in
        // an Application context to reach the error path.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    /**
     * Grants all three permissions first, so open goes straight to the recorder. It returns the
     * next intent started for a result; grants stay in place for later calls in the same test.
     */
    private ShadowActivity.IntentForResult openGranted(String options) {
        shadowOf(application).grantPermissions(PERMISSIONS);
        module.open(JSON.parseObject(options), callback);
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /**
     * Durations arrive as milliseconds in float extras and are compared exactly (delta 0); the
     * option 5 becomes 5000.0.
     */
    private void assertExtras(Intent intent, float max, float min, int type, String folder) {
        assertEquals(max, intent.getFloatExtra("maxDuration", 0), 0);
        assertEquals(min, intent.getFloatExtra("minDuration", 0), 0);
        assertEquals(type, intent.getIntExtra("type", 0));
        assertEquals(folder, intent.getStringExtra("folder"));
    }

    /**
     * Replays the result under request code 1002 and returns the newest payload; if the module
     * sent nothing, results.get(-1) throws.
     */
    private JSONObject result(int resultCode, Intent data) {
        module.onActivityResult(1002, resultCode, data);
        return results.get(results.size() - 1);
    }

    @Test
    public void appStartRegistersModule() {
        assertEquals(FunRecordedModule.class, WXSDKEngine.getModule("FUN-Recorded"));
    }

    @Test
    public void openWithPermissionsStartsRecorder() {
        ShadowActivity.IntentForResult started = openGranted("{\"maxDuration\":5,\"minDuration\":1,\"features\":2,\"folder\":\"demo\"}");
        assertEquals(RecordedActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1002, started.requestCode);
        assertExtras(started.intent, 5000.0F, 1000.0F, 2, "demo");
        assertTrue(results.isEmpty());
    }

    @Test
    public void openFillsDefaultsRaisesMaxAndFallsBackFeatures() {
        // "{}" gets defaults of 10000 ms max, 2000 ms min, type 3 and the package name as folder.
        // In the second call max 1 s is below min 3 s, so max is raised to 3000. Features 0 and
        // features 9 both fall back to 3, and an empty folder also takes the default.
        assertExtras(openGranted("{}").intent, 10000.0F, 2000.0F, 3, "com.ellelia.fun_recorded");
        assertExtras(openGranted("{\"maxDuration\":1,\"minDuration\":3,\"features\":0,\"folder\":\"\"}").intent, 3000.0F, 3000.0F, 3, "com.ellelia.fun_recorded");
        assertEquals(3, openGranted("{\"features\":9}").intent.getIntExtra("type", 0));
    }

    @Test
    public void missingPermissionsAreRequestedThenOpenRecorder() {
        module.open(new JSONObject(), callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        assertEquals(1002, asked.requestCode);
        // The permission request is itself started for a result, as an intent with no component,
        // which shows the recorder was not started yet.
        assertNull(shadowOf(page).getNextStartedActivityForResult().intent.getComponent());

        module.onRequestPermissionsResult(1002, PERMISSIONS, new int[]{GRANTED, GRANTED, GRANTED});
        assertEquals(RecordedActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(results.isEmpty());
    }

    @Test
    public void deniedOrShortGrantGivesPermission() {
        module.open(new JSONObject(), callback);
        // Drops the permission dialog's intent so that the final check sees no recorder start.
        shadowOf(page).getNextStartedActivityForResult();
        module.onRequestPermissionsResult(1002, PERMISSIONS, new int[]{GRANTED, GRANTED, DENIED});
        // A result array shorter than the permission list counts as a refusal, just as an explicit
        // denial does.
        module.onRequestPermissionsResult(1002, PERMISSIONS, new int[]{GRANTED, GRANTED});
        assertEquals(2, results.size());
        for (JSONObject result : results) {
            assertEquals("permission", result.getString("result"));
        }
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void recorderResultIsHandedToCallback() {
        Intent intent = openGranted("{\"folder\":\"demo\"}").intent;
        // Building the recorder runs its onCreate. That writes an empty video and cover under the
        // "demo" folder and finishes with code 1002, so its result is ready to replay.
        RecordedActivity recorder = Robolectric.buildActivity(RecordedActivity.class, intent).setup().get();
        JSONObject result = result(shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertEquals("success", result.getString("result"));
        assertEquals("video", result.getString("type"));
        assertEquals("录影成功", result.getString("message"));
        assertTrue(new File(result.getString("path")).getParent().endsWith("demo"));
        // The cover's absolute path is expected back as a file URI.
        assertTrue(result.getString("image").startsWith("file:///"));
    }

    @Test
    public void recorderResultBranches() {
        module.open(new JSONObject(), callback);
        // Only code 1002 counts as a finished capture. An empty "image" extra leaves the key out
        // of the payload.
        JSONObject photo = result(1002, new Intent().putExtra("type", "photo").putExtra("path", "/a.jpg").putExtra("image", ""));
        assertEquals("success", photo.getString("result"));
        assertEquals("拍照成功", photo.getString("message"));
        assertEquals("/a.jpg", photo.getString("path"));
        assertFalse(photo.containsKey("image"));

        // Without a "type" extra the result is "fail", carrying the "info" text as its message.
        JSONObject unknown = result(1002, new Intent().putExtra("info", "no camera").putExtra("image", ""));
        assertEquals("fail", unknown.getString("result"));
        assertEquals("no camera", unknown.getString("message"));

        // RESULT_OK is not 1002, so this reads as a cancel even though a type is present.
        JSONObject cancel = result(Activity.RESULT_OK, new Intent().putExtra("type", "photo"));
        assertEquals("cancel", cancel.getString("result"));
        assertEquals("用户取消", cancel.getString("message"));
    }

    @Test
    public void nonActivityContextGivesError() {
        module.mWXSDKInstance = new WXSDKInstance(application);
        module.open(new JSONObject(), callback);
        assertEquals("ERROR", results.get(0).getString("result"));
    }

    @Test
    public void hasPermissionNeedsEveryGrant() {
        shadowOf(application).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        // Two of three granted is not enough; hasPermission needs each one.
        assertFalse(FunRecordedModule.hasPermission(page, PERMISSIONS));
        shadowOf(application).grantPermissions(PERMISSIONS[2]);
        assertTrue(FunRecordedModule.hasPermission(page, PERMISSIONS));
    }
}
