/*
 * Lets a result holder report how many entries the category chosen by i holds.
 */
package ru.brasatia.dontfall.utils;

public interface BaseResult {
	public int getCount(int i);
}
