package com.ixvofen.orun;

import android.content.Intent;

import com.ixvofen.orun.ui.activity.GuideActivity;
import com.ixvofen.orun.ui.activity.StarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsTheApplicationThenStarActivityWithItsHomeScreen() {
        ShadowChoreographer.setPaused(true);
        assertTrue(RuntimeEnvironment.getApplication() instanceof ORunApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixvofen.orun");
        assertEquals(StarActivity.class.getName(), launch.getComponent().getClassName());

        StarActivity activity = Robolectric.buildActivity(StarActivity.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.vpPlanet));
        assertNotNull(activity.findViewById(R.id.iv_user));
        assertEquals(GuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
