/*
 * Checks that FunUtil.openRecord starts exactly the intent it is given and that a later openRecord
 * replaces the listener. setPPResult, a static call, must then reach only the newest listener,
 * with the same model object.
 */
package com.ellelia.fun_recorded.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunUtilTest {

    @Test
    public void resultReachesLatestListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(activity, Activity.class);
        List<FunResultModel> first = new ArrayList<>();
        List<FunResultModel> latest = new ArrayList<>();
        new FunUtil().openRecord(activity, intent, first::add);
        // The second call replaces the first listener rather than adding another.
        new FunUtil().openRecord(activity, intent, latest::add);
        assertSame(intent, shadowOf(activity).getNextStartedActivity());

        FunResultModel model = new FunResultModel();
        FunUtil.setPPResult(model);
        // An empty first list shows the earlier listener was dropped, not called too.
        assertTrue(first.isEmpty());
        assertEquals(1, latest.size());
        assertSame(model, latest.get(0));
    }
}
