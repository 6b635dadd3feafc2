package com.zc.tanchi1.v2.view.camera;

/**
 * A label put on a photo: type 0 is plain text, 1 an address. x and y are the label's position as
 * fractions of the photo's width and height (0.5, 0.5 is the middle); left tells whether the
 * label points to the left of its anchor.
 */
public class TagItem {

	private int type;
	private String name;
	private double x = -1;
	private double y = -1;
	private boolean left = true;

	public TagItem(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}
}
