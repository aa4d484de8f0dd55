/*
 * Empty support-library Fragment that the other fragments here extend as a shared base.
 */
package com.dorrovik.pose.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
