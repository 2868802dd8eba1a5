/*
 * Tests the access gate in Utils by writing the preference keys trial_counter and bought directly.
 * With neither key set nothing passes. A counter from 0 to 9 grants access, and reaching 10 ends
 * it. bought grants access even after the trial has ended. setUp hands Utils this test's
 * preferences and tearDown clears that reference, so every test reads only its own store.
 */
package com.veltazo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsAccessTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Utils keeps the first preferences it sees; point it at this test's application
        Utils.setPreferences(prefs);
    }

    @After
    public void tearDown() {
        // the next test's application gets its own preferences again
        Utils.setPreferences(null);
    }

    @Test
    public void nothingPassesTheGateByDefault() {
        assertFalse(PremiumStatus.INSTANCE.isGranted());
        assertFalse(Utils.hasAccess(context));
        assertFalse(Utils.isPremium(context));
        assertFalse(Utils.isTrialActive(context));

        // counting photos does not start a trial that was never started
        Utils.incrementTrialCounter(context);
        assertFalse(Utils.hasAccess(context));
    }

    @Test
    public void trialGrantsAccessForTenPhotos() {
        // A counter of 0 stands for a trial just started; with bought unset, any access here comes
        // from the trial alone.
        prefs.edit().putInt("trial_counter", 0).apply();
        assertTrue(Utils.hasAccess(context));
        assertTrue(Utils.isTrialActive(context));
        assertFalse(Utils.isPremium(context));

        prefs.edit().putInt("trial_counter", 9).apply();
        assertTrue(Utils.hasAccess(context));

        // The counter goes from 9 to 10, one past the last trial photo, so access ends here.
        Utils.incrementTrialCounter(context);
        assertFalse(Utils.hasAccess(context));
        assertFalse(Utils.isTrialActive(context));

        // an expired trial stays expired
        Utils.incrementTrialCounter(context);
        assertFalse(Utils.hasAccess(context));
    }

    @Test
    public void purchaseGrantsAccessAfterTheTrial() {
        // A counter of 10 is an expired trial, so the access seen here can only come from bought.
        prefs.edit().putInt("trial_counter", 10).putBoolean("bought", true).apply();
        assertTrue(Utils.hasAccess(context));
        assertTrue(Utils.isPremium(context));
    }
}
