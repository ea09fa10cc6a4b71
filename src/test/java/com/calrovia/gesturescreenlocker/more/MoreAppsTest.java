/*
 * Checks the "More Apps" screen against a local AdsFeedServer. @Before starts the server, points
 * AdsData.adsBaseUrl at it and empties the cached ads list; @After stops it. The list arrives
 * asynchronously, so open() and the bad-feed test wait with short sleeps and idle calls before
 * checking anything. The tests cover reaching the screen from settings, reusing the cache after
 * the first load, opening an entry, feeds that fail, and the double-back exit.
 */
package com.calrovia.gesturescreenlocker.more;

import static com.calrovia.gesturescreenlocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.activity.MoreActivity;
import com.calrovia.gesturescreenlocker.activity.StartActivity;
import com.calrovia.gesturescreenlocker.util.AdsData;
import com.calrovia.gesturescreenlocker.util.Prefs;

import adsfeed.AdsFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    AdsFeedServer feed;

    @Before
    public void feed() throws Exception {
        feed = new AdsFeedServer();
        // AdsData keeps static state across tests; resetting it here makes each test start with no
        // cached list.
        AdsData.adsBaseUrl = feed.baseUrl();
        AdsData.setAds(new ArrayList<>());
    }

    @After
    public void stop() {
        feed.stop();
    }

    /** Opens MoreActivity and waits until the list from the feed is shown. */
    MoreActivity open() throws InterruptedException {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // At most 150 rounds of 20 ms, about three seconds: each sleep gives the load time, and
        // idle runs the main-thread work that adds the rows. It returns even if the list is still
        // empty, so the assertions then fail.
        for (int i = 0; i < 150 && list(more).getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return more;
    }

    static RecyclerView list(MoreActivity more) {
        return more.findViewById(R.id.morelist);
    }

    @Test
    public void backOnTheSettingsLeadsToTheListFromTheFeed() throws Exception {
        // With "enabledLock" set, back on StartActivity finishes it and opens MoreActivity; with
        // the lock off, SettingsTest shows back only warns.
        Prefs.putString(app(), "enabledLock", "yes");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        frames(start);
        start.onBackPressed();
        assertTrue(start.isFinishing());
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());

        MoreActivity more = open();
        assertEquals("More Apps(Ads)", more.getSupportActionBar().getTitle());
        RecyclerView list = list(more);
        // Two entries, numbered from 1, and the same two are now held in AdsData.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1", text(list.getChildAt(0), R.id.number));
        assertEquals("Photo Vault", text(list.getChildAt(0), R.id.name));
        assertEquals("Hide photos behind a PIN", text(list.getChildAt(0), R.id.desc));
        assertEquals("2", text(list.getChildAt(1), R.id.number));
        assertEquals("Night Clock", text(list.getChildAt(1), R.id.name));
        assertEquals(2, AdsData.getAds().size());

        // With the server stopped, a new MoreActivity still shows both entries, and the server has
        // answered only one request, so the cached list is reused.
        feed.stop();
        MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(2, list(again).getAdapter().getItemCount());
        assertEquals(1, feed.answered());
    }

    @Test
    public void anEntryOpensTheStoreAppOrElseTheWebPage() throws Exception {
        RecyclerView list = list(open());
        MoreActivity more = (MoreActivity) list.getContext();
        // With no app registered for it, the second entry's click starts a market: URI.
        list.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.nightclock", shadowOf(more).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.nightclock"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Once a browser is registered for the web address and checkActivities makes starts that
        // resolve to nothing fail, the same click falls back to the web page.
        shadowOf(more.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app()).checkActivities(true);
        list.getChildAt(1).performClick();
        assertEquals(web.getData(), shadowOf(more).getNextStartedActivity().getData());
    }

    @Test
    public void aBadFeedLeavesTheListEmpty() throws Exception {
        // Both a missing and a broken feed are tried against the same running server.
        for (String place : new String[]{"missing/", "broken/"}) {
            AdsData.adsBaseUrl = feed.baseUrl() + place;
            int before = feed.answered();
            MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
            // Waits up to 100 rounds of 20 ms until the server's answer count moves past its value
            // from before.
            for (int i = 0; i < 100 && feed.answered() == before; i++) {
                Thread.sleep(20);
            }
            // Twenty more rounds of sleep and idle let any result posted to the main thread be
            // handled before the checks.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                idle();
            }
            assertNull(list(more).getAdapter());
            assertFalse(more.isFinishing());
            assertTrue(AdsData.getAds().isEmpty());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MoreActivity more = open();
        more.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next back warns again instead of exiting.
        passTime(2100);
        // Clears the earlier toast so the next check can only see a new one.
        ShadowToast.reset();
        more.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        // 1000 ms is inside the window, so this back finishes the activity.
        passTime(1000);
        more.onBackPressed();
        assertTrue(more.isFinishing());
    }
}
