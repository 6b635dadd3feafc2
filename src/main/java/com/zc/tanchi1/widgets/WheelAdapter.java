package com.zc.tanchi1.widgets;

public interface WheelAdapter
{

    // Gets items count
    int getItemsCount();

    // Gets a wheel item by index
    String getItem(int index);

    // Gets maximum item length.
    int getMaximumLength();
}
