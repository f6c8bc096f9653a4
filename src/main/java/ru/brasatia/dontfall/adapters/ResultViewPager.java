package ru.brasatia.dontfall.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.utils.ResultsSaveJson;
import ru.brasatia.dontfall.utils.Utils;

/**
 * Pages through saved results, one page per mode as counted by mode.getCountModes(). Each page
 * inflates a ten-row layout and fills it with the stored results for the mode whose index equals
 * the page position, via ResultsSaveJson. The step mode shows results as times; the other modes
 * show raw numbers, and each page ends with a caption from mode.getResultText.
 */
public class ResultViewPager extends PagerAdapter {
	private List<Integer> results = new ArrayList<Integer>();
	private TextView one, two, three, four, five, six, seven, eight, nine, ten, resultText;
	private Context context;
	private ModeGame mode; 
	
	public ResultViewPager(ModeGame mode, Context context) {
		this.mode = mode;
		// Loaded for the current mode here, but fillResults reloads the list for each page's own
		// position.
		results = ResultsSaveJson.getInstance().getResult(mode.getResultInt());
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return mode.getCountModes();
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		View view = View.inflate(context, R.layout.result_pager_screen, null); 
		one = (TextView) view.findViewById(R.id.textResult1);
		two = (TextView) view.findViewById(R.id.textResult2);
		three = (TextView) view.findViewById(R.id.textResult3);
		four = (TextView) view.findViewById(R.id.textResult4);
		five = (TextView) view.findViewById(R.id.textResult5);
		six = (TextView) view.findViewById(R.id.textResult6);
		seven = (TextView) view.findViewById(R.id.textResult7);
		eight = (TextView) view.findViewById(R.id.textResult8);
		nine = (TextView) view.findViewById(R.id.textResult9);
		ten = (TextView) view.findViewById(R.id.textResult10);
		resultText = (TextView) view.findViewById(R.id.textResult);
		one.setTypeface(Utils.getFont(context));
		two.setTypeface(Utils.getFont(context));
		three.setTypeface(Utils.getFont(context));
		four.setTypeface(Utils.getFont(context));
		five.setTypeface(Utils.getFont(context));
		six.setTypeface(Utils.getFont(context));
		seven.setTypeface(Utils.getFont(context));
		eight.setTypeface(Utils.getFont(context));
		nine.setTypeface(Utils.getFont(context));
		ten.setTypeface(Utils.getFont(context));
		resultText.setTypeface(Utils.getFont(context));
		// The page position doubles as the result mode key, so page order follows
		// ResultsSaveJson's mode numbering.
		fillResults(position);
		((ViewPager) collection).addView(view,0);
		return view;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
	
	private void fillResults(int res) {
		results = ResultsSaveJson.getInstance().getResult(res);
		// At most ten results are written; extra entries are skipped, and with fewer results the
		// remaining rows keep their layout text.
		if (results != null && results.size() != 0) {
			for (int i = 0; i < results.size(); i++) {
				switch (i) {
				case 0:
					one.setText(new StringBuilder("1.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 1:
					two.setText(new StringBuilder("2.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 2:
					three.setText(new StringBuilder("3.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 3:
					four.setText(new StringBuilder("4.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 4:
					five.setText(new StringBuilder("5.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 5:
					six.setText(new StringBuilder("6.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 6:
					seven.setText(new StringBuilder("7.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 7:
					eight.setText(new StringBuilder("8.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 8:
					nine.setText(new StringBuilder("9.  ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				case 9:
					// "10. " has one space instead of two so the ten rows line up.
					ten.setText(new StringBuilder("10. ").append((res != ResultsSaveJson.mode_step) ? results.get(i) : getTextTime(results.get(i))).toString());
					break;
				}
			}
		}
		resultText.setText(mode.getResultText(context, res));
	}
	
	/**
	 * Treats res as tenths of a second, as the /10 and /600 divisors imply. From one minute up it
	 * shows MM:SS, below that SS:tenths: 754 gives minutes 1 and seconds 15, so "01:15", while 123
	 * gives "12:03". Minutes wrap at 60, so 36000 shows "00:00".
	 */
	private String getTextTime(int res) {
		int milliseconds = res % 10;
		int seconds = (res / 10) % 60;
		int minutes = (res / 600) % 60;
		return String.format("%02d:%02d", ((minutes != 0) ? minutes : seconds), ((minutes != 0) ? seconds : milliseconds));
	}
}
