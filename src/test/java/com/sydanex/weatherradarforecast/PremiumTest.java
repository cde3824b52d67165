/*
 * Checks ActivityPremium while the billing service reports the store unavailable: the price label
 * shows the error, and tapping subscribe leaves the user unsubscribed and the screen open. A
 * second test shows the premium row in ActivitySettings starting ActivityPremium.
 */
package com.sydanex.weatherradarforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sydanex.weatherradarforecast.common.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subscription offer, over the billing stand-in that always answers unavailable. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final AppPreference prefs = new AppPreference(RuntimeEnvironment.getApplication());

    @Test
    public void unavailableStoreIsShownAndSubscribingBuysNothing() {
        ActivityPremium activity = Robolectric.buildActivity(ActivityPremium.class).setup().get();
        // idle lets the billing answer reach the screen before the price text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.err_store_unavailable),
                ((TextView) activity.findViewById(R.id.tv_premium_price)).getText().toString());
        activity.findViewById(R.id.btn_premium_subscribe).performClick();
        // Runs whatever the subscribe click posted, so the checks below see its full effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isSubscribed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsPremiumRowOpensTheOffer() {
        // Set before opening, as the radar screen leads only subscribers to settings.
        prefs.setSubscribed(true);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.tv_inflate_premium).performClick();
        assertEquals(ActivityPremium.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
