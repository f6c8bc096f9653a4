/*
 * Top bar that inflates bar_screen, shows a count and a time in the app's font, and asks
 * MainActivity to show its dialog when the exit image is tapped. The count and time TextViews are
 * static, so the static setters act on the most recently built bar and throw if no bar has been
 * built yet.
 */
package ru.brasatia.dontfall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.brasatia.dontfall.MainActivity;
import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.utils.Utils;

public class BarView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Static, so each new BarView replaces these views for every caller.
     */
    private static TextView count;
    private static TextView time;

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.bar_screen, null);
        count = (TextView) view.findViewById(R.id.textCount);
        time = (TextView) view.findViewById(R.id.textTime);
        count.setTypeface(Utils.getFont(getContext()));
        time.setTypeface(Utils.getFont(getContext()));

        view.findViewById(R.id.imageExit).setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageExit:
                ((MainActivity)context).showDialog();
                break;
        }
    }

    public static void changeCount(int c) {
        count.setText(String.valueOf(c));
    }

    public static void changeTime(String t) {
        time.setText(t);
    }

    public static void hideTime() {
        time.setVisibility(View.INVISIBLE);
    }

    public static void showTime() {
        time.setVisibility(View.VISIBLE);
    }
}
