/*
 * Checks how ChatRoomAdapter.formatTimestamp shows a stored timestamp: time only for today, day
 * and short month name plus time for other days, and empty text for input it cannot parse.
 */
package in.weldato.teercounterapp.adapter;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomAdapterTest {

    @Test
    public void timeOnlyForTodayDatedOtherwiseEmptyForBadText() {
        new ChatRoomAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        Calendar day = Calendar.getInstance();
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd");
        // stored times are shifted by 12 h 30 min, so midnight shows as 12:30 PM the same day
        assertEquals("12:30 PM", ChatRoomAdapter.formatTimestamp(stored.format(day.getTime()) + " 00:00:00"));
        // Two days back, the date is shown as well: day, short month name, then ", 12:30 PM".
        day.add(Calendar.DATE, -2);
        assertEquals(new SimpleDateFormat("dd LLL").format(day.getTime()) + ", 12:30 PM",
                ChatRoomAdapter.formatTimestamp(stored.format(day.getTime()) + " 00:00:00"));
        // the same day of month a year ago is dated too
        day.add(Calendar.DATE, 2);
        // The two days were added back first, so only the year differs and the day of month
        // matches today's.
        day.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("dd LLL").format(day.getTime()) + ", 12:30 PM",
                ChatRoomAdapter.formatTimestamp(stored.format(day.getTime()) + " 00:00:00"));
        // Text that is not a timestamp gives an empty string rather than an exception.
        assertEquals("", ChatRoomAdapter.formatTimestamp("yesterday"));
    }
}
