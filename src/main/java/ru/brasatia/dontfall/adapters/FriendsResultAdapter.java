/*
 * Pages friends' results three per ViewPager page. Slot 0 is always an invite tile showing a plus
 * image whose click calls inviteFriends on the context, which must be an EndGameDialog; slot i
 * from 1 shows friend i − 1's image via LazyLoader, with name and score when those lists are
 * non-empty. addData swaps in the three lists and counts one extra slot for the invite tile.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package ru.brasatia.dontfall.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.dialogs.EndGameDialog;
import ru.brasatia.dontfall.utils.FriendsBean;
import ru.brasatia.dontfall.utils.LazyLoader;
import ru.brasatia.dontfall.utils.Utils;

public class FriendsResultAdapter extends PagerAdapter {
	private Context context;
	private int count = 3;
	private LayoutInflater inflater;
	private int marginBetweenNews = 10;
	private List<FriendsBean> friends = new ArrayList<FriendsBean>();
	private List<String> listImages = new ArrayList<String>();
	private List<String> listNames = new ArrayList<String>();
	private List<String> listScores = new ArrayList<String>();
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams paramsItem;
	/**
	 * Total slots including the invite tile; 1 before addData, so one page with only the plus
	 * tile.
	 */
	private int baseSize = 1;
	private LinearLayout cont;
	private TextView name;
	private TextView score;
	
	public FriendsResultAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// One LayoutParams shared by every tile: width is 200 dp converted to pixels, minus 10,
		// divided by 3; height is 100 dp.
		paramsItem = new RelativeLayout.LayoutParams((Utils.getDp(200, context) - marginBetweenNews) / count, Utils.getDp(100, context));
	}
	
	public void addData(List<String> listImages, List<String> listNames, List<String> listScores) {
		this.listImages = listImages;
		this.listNames = listNames;
		this.listScores = listScores;
		// The extra 1 reserves slot 0 for the invite tile, so friend k sits at slot k + 1.
		baseSize = listImages.size() + 1;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Ceiling division: baseSize 7 gives 7 / 3 = 2 plus a partial page, so 3 pages; baseSize 6
		// gives exactly 2.
		return (baseSize % count == 0) ? baseSize / count : baseSize / count + 1;
	}

	@Override
	public int getItemPosition(Object object) {
	  return POSITION_NONE;
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager)collection).removeView((View) view);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container,int position) {
		// Page p covers slots p × 3 to p × 3 + 2, clamped to the last slot; with baseSize 5, page
		// 1 covers slots 3 and 4.
		int startPoint = position * count;
		int to = position * count + count - 1;
		if (to >= baseSize) {
			to = baseSize - 1;
		}
		cont = new LinearLayout(context);
		cont.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		cont.setOrientation(LinearLayout.HORIZONTAL);
		cont.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = startPoint; i <= to; i++) {
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.friends_item, null);
			view.setLayoutParams(paramsItem);
			view.setWeightSum(1.0f);
			ImageView image = (ImageView) view.findViewById(R.id.imageFriend);
			name = (TextView) view.findViewById(R.id.textFriendName);
			score = (TextView) view.findViewById(R.id.textFriendScore);
			if (i == 0) {
				name.setText("");
				score.setText("");
				image.setImageResource(R.drawable.plus);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((EndGameDialog)context).inviteFriends();
					}
				});
			} else {
				// listImages needs an entry for every friend slot; names and scores are read at
				// the same index whenever their list is non-empty.
				LazyLoader.getInstance().displayImage(listImages.get(i-1), image);
				if (listNames != null && listNames.size() != 0) {
					name.setText(listNames.get(i-1));
				}
				if (listScores != null && listScores.size() != 0) {
					score.setText(listScores.get(i-1));
				}
			}
			cont.addView(view);
		}
		((ViewPager)container).addView(cont);
		return cont;
	}

}
