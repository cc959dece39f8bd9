package com.ixvofen.orun;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixvofen.orun.model.PlanetModel;
import com.ixvofen.orun.support.database.dbtask.PlanetDBTask;
import com.ixvofen.orun.ui.activity.GuideActivity;
import com.ixvofen.orun.ui.activity.StarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1, and the README's start command: the launcher intent starts ORunApplication, then
 * StarActivity, which shows the planets that the stand-in served.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherStartsTheAppWhichShowsTheGuideOnceLogsInAndShowsAndCachesThePlanets() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ORunApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixvofen.orun");
        assertEquals(StarActivity.class.getName(), launch.getComponent().getClassName());

        final StarActivity activity = launch().get();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPlanet);
        waitUntil(() -> ORunApplication.getCurrentUserId() > 0 && pager.getAdapter() != null
                && pager.getChildCount() > 0);

        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, PlanetDBTask.getPlanets().size());
        TextView name = (TextView) pager.getChildAt(0).findViewById(R.id.planet_name);
        TextView percent = (TextView) pager.getChildAt(0).findViewById(R.id.planet_percent);
        assertEquals(PlanetDBTask.getPlanets().get(0).name, name.getText().toString());
        StringBuilder shown = new StringBuilder("Home screen planets:");
        for (PlanetModel planet : PlanetDBTask.getPlanets()) {
            shown.append(' ').append(planet.name).append(planet.unlocked != 0 ? "" : " (locked)");
        }
        System.out.println(shown + "; first shows " + name.getText() + " " + percent.getText());

        StarActivity again = launch().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aDeviceWithNoTelephonyIdNorWifiAddressLogsInWithARandomId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo noAddress = ShadowWifiInfo.newInstance();
        shadowOf(noAddress).setMacAddress(null);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noAddress);
        launch();
        waitUntil(() -> ORunApplication.getCurrentUserId() > 0);
        String id = app.getSharedPreferences("myapp_imei", 0).getString("imei", "");
        assertEquals(id, UUID.fromString(id).toString());
    }
}
