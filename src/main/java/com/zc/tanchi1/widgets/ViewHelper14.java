/*
 * Helper for API 14 and later that calls setScrollX and isHardwareAccelerated directly on the
 * wrapped view. @TargetApi only silences lint, so callers must choose this class only on suitable
 * devices.
 */
package com.zc.tanchi1.widgets;

import android.annotation.TargetApi;
import android.view.View;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault
{
    public ViewHelper14(View view)
    {
        super(view);
    }

    @Override
    @TargetApi(14)
    public void setScrollX(int i)
    {
        view.setScrollX(i);
    }

    @Override
    @TargetApi(11)
    public boolean isHardwareAccelerated()
    {
        return view.isHardwareAccelerated();
    }
}
