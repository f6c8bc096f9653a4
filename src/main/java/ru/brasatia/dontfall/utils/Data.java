/*
 * Holds score lists for four categories, each entry pairing a score with an id, and reports list
 * sizes through BaseResult. getCount chooses a list by a ServiceProvider result constant.
 */
package ru.brasatia.dontfall.utils;

import java.util.List;

public class Data implements BaseResult{
	/**
	 * Null until its setter is called; the class never creates any of its lists itself.
	 */
	private List<TimeScore> time_score;
	private List<DistanceScore> distance_score;
	private List<RunScore> run_score;
	private List<FreeRunScore> free_run_score;

	public List<TimeScore> getTime_score() {
		return time_score;
	}

	public void setTime_score(List<TimeScore> time_score) {
		this.time_score = time_score;
	}

	public List<DistanceScore> getDistance_score() {
		return distance_score;
	}

	public void setDistance_score(List<DistanceScore> distance_score) {
		this.distance_score = distance_score;
	}

	public List<RunScore> getRun_score() {
		return run_score;
	}

	public void setRun_score(List<RunScore> run_score) {
		this.run_score = run_score;
	}

	public List<FreeRunScore> getFree_run_score() {
		return free_run_score;
	}

	public void setFree_run_score(List<FreeRunScore> free_run_score) {
		this.free_run_score = free_run_score;
	}

	/**
	 * This is an inner class rather than a static one, so each instance needs an enclosing Data;
	 * the other three score classes follow the same shape.
	 */
	public class TimeScore {
		private int time_score;
		private long id;

		public long getId() {
			return id;
		}

		/**
		 * Takes an int but stores it in the long field, so ids set here are limited to the int
		 * range.
		 */
		public void setId(int id) {
			this.id = id;
		}

		public int getTime_score() {
			return time_score;
		}

		public void setTime_score(int time_score) {
			this.time_score = time_score;
		}
	}

	public class DistanceScore {
		private int distance_score;
		private long id;

		public long getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getDistance_score() {
			return distance_score;
		}

		public void setDistance_score(int distance_score) {
			this.distance_score = distance_score;
		}
	}

	public class RunScore {
		private int run_score;
		private long id;

		public long getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getRun_score() {
			return run_score;
		}

		public void setRun_score(int run_score) {
			this.run_score = run_score;
		}
	}

	public class FreeRunScore {
		private int free_run_score;
		private long id;

		public long getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getFree_run_score() {
			return free_run_score;
		}

		public void setFree_run_score(int free_run_score) {
			this.free_run_score = free_run_score;
		}
	}

	/**
	 * Returns the size of the list chosen by i. The free-run list has no case, so it and any other
	 * value give 0, and a chosen list that is still null throws NullPointerException.
	 */
	@Override
	public int getCount(int i) {
		int j=0;
		
		switch (i) {
		case ServiceProvider.RESULT_DISTANCE_SCORE:
			j=distance_score.size();
			break;
		case ServiceProvider.RESULT_TIME_SCORE:
			j=time_score.size();
			break;
		case ServiceProvider.RESULT_RUN_SCORE:
			j=run_score.size();
			break;
		}
		
		return j;
	}
}
