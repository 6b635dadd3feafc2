/*
 * Adds a direct View.postOnAnimation call for API 16 and inherits the API 14 calls from
 * ViewHelper14.
 */
package com.zc.tanchi1.widgets;

import android.annotation.TargetApi;
import android.view.View;

public class ViewHelper16 extends ViewHelper14
{
    public ViewHelper16(View view)
    {
        super(view);
    }

    @Override
    @TargetApi(16)
    public void postOnAnimation(Runnable r)
    {
        this.view.postOnAnimation(r);
    }

}
