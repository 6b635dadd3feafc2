/*
 * Wheel adapter that always reports two items. Position 0 returns the first string label, position
 * 1 the second, and any other index returns null.
 */
package com.zc.tanchi1.widgets;

/**
 *         wheel view 时间选择器 adapter
 */
public class NumericWheelAdapter1 implements WheelAdapter {

	// Default values
	public static final String DEFAULT_MAX_VALUE1 = "今天";
	private static final String DEFAULT_MIN_VALUE1 = "明天";
	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;

	private int possion;

	// Values
	private int minValue = DEFAULT_MIN_VALUE;
	private int maxValue = 1;

	// format
	private String format;

	private String minValue1;

	private String maxValue1;

	/**
	 * The int constructors set only the numeric bounds and leave both labels null, so getItem then
	 * returns null at each position.
	 */
	public NumericWheelAdapter1(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public NumericWheelAdapter1(String minValue, String maxValue, String format) {
		this.minValue1 = minValue;
		this.maxValue1 = maxValue;
		this.format = format;
	}

	/**
	 * The defaults put DEFAULT_MIN_VALUE1 at position 0 and DEFAULT_MAX_VALUE1 at position 1.
	 */
	public NumericWheelAdapter1() {
		this(DEFAULT_MIN_VALUE1, DEFAULT_MAX_VALUE1);
	}

	public NumericWheelAdapter1(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter1(String minValue, String maxValue) {
		this(minValue, maxValue, null);
	}

	@Override
	public String getItem(int index) {
		possion = index;
		return index == 0 ? minValue1 : (index == 1 ? maxValue1 : null);

	}

	@Override
	public int getItemsCount() {
		return 2;
	}

	/**
	 * The result is 2 whatever the bounds or labels are.
	 */
	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(1), Math.abs(0));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return 2;
	}
}
