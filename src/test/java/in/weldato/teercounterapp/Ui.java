/*
 * Test helper that taps a visible RecyclerView row the way a finger does, by sending it a
 * touch-down and a touch-up event.
 */
package in.weldato.teercounterapp;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public final class Ui {

    /** Taps the row at position (on screen) the way a finger does: down, then up. */
    public static void tap(RecyclerView list, int position) {
        // getChildAt counts attached children, so position is the row's place on screen, not its
        // adapter position. Both events hit the row's centre, 50 ms apart.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
