/*
 * Checks three small rules: PreferenceStore's three-minute spacing between ads, DateUtils' check
 * for all-digit text, and DateUtils' date formatting.
 */
package in.weldato.teercounterapp.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Test
    public void anAdIsDueOnlyAfterThreeMinutes() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // The test writes the last ad time straight into the preference file the store reads.
        // commit() makes each write land before shouldShowAd is called.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TeerCounterPref", 0);
        // With no time stored yet, an ad is due.
        assertTrue(store.shouldShowAd());
        long now = System.currentTimeMillis();
        // One second short of three minutes is not yet due; one second past it is.
        prefs.edit().putLong("last_ad_time", now - 3 * 60 * 1000 + 1000).commit();
        assertFalse(store.shouldShowAd());
        prefs.edit().putLong("last_ad_time", now - 3 * 60 * 1000 - 1000).commit();
        assertTrue(store.shouldShowAd());
    }

    @Test
    public void onlyNonEmptyDigitTextsAreValid() {
        assertTrue(DateUtils.isValid("9876543210"));
        assertFalse(DateUtils.isValid(""));
        assertFalse(DateUtils.isValid("98765x"));
        // A leading plus sign counts as a non-digit.
        assertFalse(DateUtils.isValid("+919876"));
    }

    @Test
    public void datesAreMadeReadableAndOtherTextsKept() {
        // A yyyy-MM-dd text becomes a two-digit day, a short month name and the year. Any other
        // text comes back unchanged.
        assertEquals("05 Dec 2026", DateUtils.formatDate("2026-12-05"));
        assertEquals("tomorrow", DateUtils.formatDate("tomorrow"));
    }
}
