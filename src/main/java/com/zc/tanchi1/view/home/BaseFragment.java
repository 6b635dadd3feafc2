package com.zc.tanchi1.view.home;

import android.support.v4.app.Fragment;

/**
 * Base of the home page fragments.
 */
public class BaseFragment extends Fragment
{
}
