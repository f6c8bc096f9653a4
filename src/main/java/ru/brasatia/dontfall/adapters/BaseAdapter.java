/*
 * Supplies a grid of Step cells for the game board. The constructor builds 54 rows of 4 steps,
 * marks one random cell per row active, and hands the list to MainActivity.fillList, so the
 * context must be a MainActivity. getView shows a cell's back image when it is active and a foot
 * image chosen by its side when it is selected. setClicked records a tap and redraws the grid.
 */
package ru.brasatia.dontfall.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.brasatia.dontfall.MainActivity;
import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.game.Step;
import ru.brasatia.dontfall.utils.Utils;

public class BaseAdapter extends ArrayAdapter<Step>{

	/**
	 * Cells per row; count and to together give 4 × 54 = 216 steps.
	 */
	private int count = 4;
	private int from = 0;
	private int to = 54;
	private List<Step> list = new ArrayList<Step>();
	private List<Integer> listImages = new ArrayList<Integer>();
	/**
	 * Index of the first cell in the last row: (54 − 1) × 4 = 212.
	 */
	private int kamniTo = (to-1) * count;
	
	public BaseAdapter(Context context, int textViewResourceId, ModeGame mode) {
		super(context, textViewResourceId);
		list.addAll(generateNewSteps());
		((MainActivity)context).fillList(list);
		listImages.add(R.drawable.moster_step_1_1);
		listImages.add(R.drawable.moster_step_1);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Step getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(getContext(), R.layout.container_item, null);
			holder = new ViewHolder();
			holder.back = (ImageView) view.findViewById(R.id.imageContainer);
			holder.clicked = (ImageView) view.findViewById(R.id.imageClicked);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Cells 212..215 and the first 12 cells (three rows) always get a freshly inflated,
		// unbound view; of these, only cell 213 shows its selected image.
		if (position >= kamniTo) {
			view = View.inflate(getContext(), R.layout.container_item, null);
			holder = new ViewHolder();
			holder.back = (ImageView) view.findViewById(R.id.imageContainer);
			holder.clicked = (ImageView) view.findViewById(R.id.imageClicked);
			if (position == kamniTo + 1) {
				holder.clicked.setVisibility(View.VISIBLE);
			}
			view.setTag(holder);
		} else if (position < 12) {
			view = View.inflate(getContext(), R.layout.container_item, null);
			holder = new ViewHolder();
			holder.back = (ImageView) view.findViewById(R.id.imageContainer);
			holder.clicked = (ImageView) view.findViewById(R.id.imageClicked);
			view.setTag(holder);
		} else {
			// Only cells 12..211 reuse convertView and are bound from their Step.
			Step step = list.get(position);
			holder.back.setVisibility(step.isActive() ? View.VISIBLE : View.INVISIBLE);
			// side picks the drawable by index, 0 or 1; any other value throws
			// IndexOutOfBoundsException.
			holder.clicked.setImageResource(listImages.get(step.getSide()));
			holder.clicked.setVisibility(step.isSelected() ? View.VISIBLE : View.INVISIBLE);
		}
		return view;
	}
	
	public List<Step> getData() {
		return list;
	}
	
	private List<Step> generateNewSteps() {
		List<Step> steps = new ArrayList<Step>();
		for (int j = from; j < to; j++) {
			// r is compared with each column index 0..3, and only the cell whose index equals r is
			// set active.
			int r = Utils.getRandom(from, count - 1);
			for (int i = from; i <= count - 1; i++) {
				Step s = new Step();
				if (i == r) {
					s.setActive(true);
				}
				steps.add(s);
			}
		}
		return steps;
	}
	
	/**
	 * Marks the step at position as selected with the given side; notifyDataSetChanged makes the
	 * grid rebind so the image appears.
	 */
	public void setClicked(int position, int side) {
		list.get(position).setSelected(true);
		list.get(position).setSide(side);
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		ImageView back;
		ImageView clicked;
		ImageView tarakan;
	}
}
