package com.fenvevel.cn.dnf.Utils;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments that the main screen hosts.
 */
public class BaseFragment extends Fragment {
}
