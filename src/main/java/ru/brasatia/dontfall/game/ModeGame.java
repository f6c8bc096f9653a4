/*
 * Holds the state of one game session: which of three modes is active, the counters each mode
 * uses, and the cloud distance logic. Each of the three mode setters clears the other two flags,
 * so at most one mode is active, and getResultInt, getPost and getResultText pick their output
 * from whichever flag is set. The class is Serializable so it can travel in intent extras, as
 * ResultDialog reads it under "MODE". setDefault and fallAll reset counters between runs without
 * touching the mode.
 */
package ru.brasatia.dontfall.game;

import android.content.Context;

import java.io.Serializable;

import ru.brasatia.dontfall.R;
import ru.brasatia.dontfall.utils.ResultsSaveJson;

public class ModeGame implements Serializable { 

	private static final long serialVersionUID = 6522862080488366171L;

	private boolean timeAttack=false;
	private boolean longRun=false;
	private boolean shopingJust=false;
	
	private int timeAttackCount=100;
	private int longRunCount=50;
	private int longRunTime=0;
	
	/**
	 * Remaining cloud distance: decrementDistance lowers it by shopingJustdistanceCountMinus, and
	 * getShowCloud reports true once it reaches 0.
	 */
	private int shopingJustDistanceCount=25;
	private int shopingJustdistanceCountMinus=1;
	
	private int shopingJustCount=0;
	private int shopingJustShow=0;
	
	private int count=0;
	private int countModes=3;
	
	private boolean addResult;
	
	/**
	 * Restores every counter to its start value but leaves the mode flags, countModes and
	 * addResult as they are.
	 */
	public void setDefault(){
		timeAttackCount=100;
		longRunCount=50;
		longRunTime=0;

		shopingJustDistanceCount=25;
		shopingJustdistanceCountMinus=1;

		shopingJustCount=0;
		shopingJustShow=0;

		count=0;
	}
	
	public boolean isTimeAttack() {
		return timeAttack;
	}

	public void setTimeAttack(boolean timeAttack) {
		this.timeAttack = timeAttack;
		longRun=false;
		shopingJust=false;
	}

	public boolean isLongRun() {
		return longRun;
	}

	public void setLongRun(boolean longRun) {
		this.longRun = longRun;
		this.timeAttack = false;
		shopingJust=false;
	}
	
	public boolean isShopingJust() {
		return shopingJust;
	}

	public void setShopingJust(boolean shopingJust) {
		this.shopingJust = shopingJust;
		longRun=false;
		timeAttack=false;
	}

	public int getTimeAttackCount() {
		return timeAttackCount;
	}

	public void setTimeAttackCount(int timeAttackCount) {
		this.timeAttackCount = timeAttackCount;
	}

	public int getLongRunCount() {
		return longRunCount;
	}

	public void setLongRunCount(int longRunCount) {
		this.longRunCount = longRunCount;
	}

	public int getShopingJustCount() {
		return shopingJustCount;
	}

	public void setShopingJustCount(int shopingJustCount) {
		this.shopingJustCount = shopingJustCount;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	
	public int getShopingJustShow() {
		return shopingJustShow;
	}

	public void setShopingJustShow(int shopingJustShow) {
		this.shopingJustShow = shopingJustShow;
	}
	
	public int getShopingJustdistanceCountMinus() {
		return shopingJustdistanceCountMinus;
	}

	public void setShopingJustdistanceCountMinus(int shopingJustdistanceCountMinus) {
		this.shopingJustdistanceCountMinus = shopingJustdistanceCountMinus;
	}
	
	public void incrementShopingJustdistanceCountMinus(){
		this.shopingJustdistanceCountMinus++;
	}
	
	/**
	 * Subtracts the current step and clamps at 0: from 2 with a step of 3 the result would be -1,
	 * so it is set to 0 and getShowCloud turns true.
	 */
	public void decrementDistance(){
		shopingJustDistanceCount-=shopingJustdistanceCountMinus;
		if(shopingJustDistanceCount<=0)
			shopingJustDistanceCount=0;
	}
	public void incrementDistance(){
		shopingJustDistanceCount++;
	}

	public int getShopingJustDistanceCount() {
		return shopingJustDistanceCount;
	}

	public void setShopingJustDistanceCount(int shopingJustDistanceCount) {
		this.shopingJustDistanceCount = shopingJustDistanceCount;
	}
	
	public boolean getShowCloud(){
		return shopingJustDistanceCount<=0;
	}
	
	/**
	 * True when count has reached longRunCount, by default 50; only exact equality counts, so a
	 * count past the limit does not match.
	 */
	public boolean isGameOver(){
		return getLongRunCount()==getCount();
	}

	/**
	 * Chooses a format string by mode and inserts count, or shopingJustCount in the cloud mode;
	 * with no mode set it returns an empty string.
	 */
	public String getPost(Context context) {
		return isLongRun() ? String.format(context.getString(R.string.run_50_steps),String.valueOf(count))
				: isTimeAttack() ? String.format(context.getString(R.string.run_10_seconds),String.valueOf(count))
						: isShopingJust() ? String.format(context.getString(R.string.run_cloud_post),String.valueOf(shopingJustCount)) : "";
	}
	
	public int getLongRunTime() {
		return longRunTime;
	}

	public void setLongRunTime(int longRunTime) {
		this.longRunTime = longRunTime;
	}

	public void fallAll() {
		setCount(0);
		setLongRunTime(0);
	}

	public String getResultText(Context context) {
		return isLongRun() ? context.getString(R.string.result_run)
				: isTimeAttack() ? context.getString(R.string.result_time)
						: isShopingJust() ? context.getString(R.string.result_cloud) 
								: context.getString(R.string.result_time);
	}
	
	/**
	 * Maps a ResultsSaveJson index to its title string; any unknown index falls back to the time
	 * title.
	 */
	public String getResultText(Context context,int position){
		String result="";
		switch (position) {
		case ResultsSaveJson.mode_time:
			result=context.getString(R.string.result_time);
			break;
		case ResultsSaveJson.mode_step:
			result=context.getString(R.string.result_run);
			break;
		case ResultsSaveJson.mode_cloud:
			result=context.getString(R.string.result_cloud);
			break;
		default:
			result=context.getString(R.string.result_time);
			break;
		}
		return result;
	}
	
	public boolean isAddResult() {
		return addResult;
	}

	public void setAddResult(boolean addResult) {
		this.addResult = addResult;
	}

	/**
	 * Gives the ResultsSaveJson index for the active mode, with mode_time when no flag is set;
	 * ResultDialog uses it as the pager page.
	 */
	public int getResultInt() {
		return isLongRun() ? ResultsSaveJson.mode_step
				: isTimeAttack() ? ResultsSaveJson.mode_time
						: isShopingJust() ? ResultsSaveJson.mode_cloud : ResultsSaveJson.mode_time;
	}

	public int getCountModes() {
		return countModes;
	}

	public void setCountModes(int countModes) {
		this.countModes = countModes;
	}

	/**
	 * Clears all three mode flags whatever b is, leaving no mode active, so the mode-based getters
	 * take their fallback branches.
	 */
	public void setAlwaysRun(boolean b) {
		shopingJust=false;
		longRun=false;
		timeAttack=false;
	}
	
}
