/*
 * Checks the unread-count badge on the navigation drawer rows: hidden at zero, shown as the number
 * up to 99, and capped as "99+" above that. Each of the three items is bound to its own freshly
 * created holder, and the badge view is read back from that holder.
 */
package in.weldato.teercounterapp.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.model.DrawerItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerAdapterTest {

    @Test
    public void badgeIsHiddenAtZeroAndCappedAbove99() {
        NavDrawerAdapter adapter = new NavDrawerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new DrawerItem("Chat", R.drawable.ic_chat, 0),
                new DrawerItem("Chat", R.drawable.ic_chat, 42),
                new DrawerItem("Chat", R.drawable.ic_chat, 150)));
        // The parent gives the row layout something to be inflated against.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView[] badges = new TextView[3];
        for (int i = 0; i < 3; i++) {
            // A new holder for each position keeps one binding from overwriting another, so all
            // three badges can be compared afterwards.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            badges[i] = (TextView) holder.itemView.findViewById(R.id.count);
        }
        assertEquals(View.GONE, badges[0].getVisibility());
        assertEquals("42", badges[1].getText().toString());
        // 150 is above the cap, so the badge stays visible and shows "99+".
        assertEquals(View.VISIBLE, badges[2].getVisibility());
        assertEquals("99+", badges[2].getText().toString());
    }
}
