/*
 * Keeps one shared in-memory top list per game mode, each capped at maxSize entries. Time and
 * cloud results are kept largest first and run results smallest first, so position 0 of each list
 * holds the best, which isBiggestResult compares against. A list is chosen either by the mode_
 * constants, which ModeGame and ResultDialog also use as indexes, or by a ModeGame's flags.
 */
package ru.brasatia.dontfall.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.brasatia.dontfall.game.ModeGame;

public class ResultsSaveJson {
	
	public static final int mode_time = 0;
	public static final int mode_step = 1;
	public static final int mode_cloud = 2;
	
	private static ResultsSaveJson result;
	private int maxSize=10;
	
	private List<Integer> resultTime;
	private List<Integer> resultRun;
	private List<Integer> resultCloud;
	
	private ResultsSaveJson(){
		resultTime=new ArrayList<Integer>();
		resultRun=new ArrayList<Integer>();
		resultCloud=new ArrayList<Integer>();
	}

	public static ResultsSaveJson getInstance(){
		if(result==null){
			result=new ResultsSaveJson();
		}
		return result;
	}
	
	public List<Integer> getResultTime() {
		return resultTime;
	}

	public void setResultTime(List<Integer> resultTime) {
		this.resultTime = resultTime;
	}

	public List<Integer> getResultRun() {
		return resultRun;
	}

	public void setResultRun(List<Integer> resultRun) {
		this.resultRun = resultRun;
	}

	public List<Integer> getResultCloud() {
		return resultCloud;
	}

	public void setResultCloud(List<Integer> resultCloud) {
		this.resultCloud = resultCloud;
	}
	
	/**
	 * When the list is full, a result larger than at least one stored entry replaces the last,
	 * smallest one before re-sorting. With a full list whose smallest entry is 40, adding 55 drops
	 * 40, while adding 30 changes nothing.
	 */
	public void addResultTime(int result){
		if(resultTime.size()>=maxSize){
			for(Integer i:resultTime){
				if(result>i){
					resultTime.remove(resultTime.size() - 1);
					resultTime.add(result);
					break;
				}
			}
		}else{
			resultTime.add(result);
		}
		
		Collections.sort(resultTime, new Comparator<Integer>() {
			
			@Override
			public int compare(Integer o1, Integer o2) {
				return o2.compareTo(o1);
			}
		});
		
	}
	
	/**
	 * Mirror of addResultTime for lower-is-better run times: a result smaller than at least one
	 * entry displaces the largest, and the list is sorted ascending.
	 */
	public void addResultRun(int result){
		if(resultRun.size()>=maxSize){
			for(Integer i:resultRun){
				if(result<i){
					resultRun.remove(resultRun.size() - 1);
					resultRun.add(result);
					break;
				}
			}
		}else{
			resultRun.add(result);
		}
		
		Collections.sort(resultRun);
	}
	
	public void addResultCloud(int result){
		if(resultCloud.size()>=maxSize){
			for(Integer i:resultCloud){
				if(result>i){
					resultCloud.remove(resultCloud.size() - 1);
					resultCloud.add(result);
					break;
				}
			}
		}else{
			resultCloud.add(result);
		}
		
		Collections.sort(resultCloud, new Comparator<Integer>() {
			
			@Override
			public int compare(Integer o1, Integer o2) {
				return o2.compareTo(o1);
			}
		});
	}
	
	/**
	 * Replaces the shared instance, so later getInstance calls return the given object.
	 */
	public void setResult(ResultsSaveJson result) {
		ResultsSaveJson.result = result;
	}
	
	/**
	 * A long run is a new best when its time is below resultRun's first entry. Time and cloud
	 * modes compare getCount with their first entry. An empty list always counts as a best, and no
	 * active mode gives false.
	 */
	public boolean isBiggestResult(ModeGame mode){
		 return mode.isLongRun() ? resultRun.size()==0 || resultRun.get(0)>mode.getLongRunTime(): mode.isTimeAttack() ? resultTime.size()==0||resultTime.get(0)<mode.getCount(): mode.isShopingJust() ? 
				resultCloud.size()==0||resultCloud.get(0)<mode.getCount() : false;
	}
	
	public List<Integer> getResult(ModeGame mode){
		return mode.isLongRun() ? resultRun: mode.isTimeAttack() ? resultTime: mode.isShopingJust() ? resultCloud : null;
	}
	
	public List<Integer> getResult(int position){
		List<Integer> result;
		
		switch (position) {
		case mode_time:
			result=resultTime;
			break;
		case mode_step:
			result=resultRun;
			break;
		case mode_cloud:
			result=resultCloud;
			break;
			default:
				result=null;
		}
		
		return result;
	}
}
