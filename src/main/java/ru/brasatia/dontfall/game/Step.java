/*
 * A plain holder with no checks: a new cell is empty, unmarked and on side 0, and side takes any
 * int, though MainActivity only passes 0 or 1.
 */
package ru.brasatia.dontfall.game;

/**
 * One cell of the grid: a stone when active, marked when the player stepped on it, with the foot
 * image of its side (0 or 1).
 */
public class Step {
	private boolean active = false;
	private boolean selected = false;
	private int side = 0;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}
}
