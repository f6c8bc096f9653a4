/*
 * GridView that passes only down, up and cancel touches to the normal grid handling and reports
 * every other action, such as moves, as unhandled, so dragging doesn't scroll it through
 * onTouchEvent.
 */
package ru.brasatia.dontfall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

@SuppressWarnings("unused")
public class MyGrid extends GridView {
    private boolean expanded = false;

    private Bitmap background;

    public MyGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Only down, up and cancel events reach the grid; everything else (e.g. moves) is swallowed
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                return super.onTouchEvent(ev);
            }
        }
        // Returning false tells the caller the event was not consumed.
        return false;
    }

    /**
     * expanded is private and never assigned, so this always returns false.
     */
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void smoothScrollBy(int distance, int duration) {
        super.smoothScrollBy(distance, duration);
    }
}
