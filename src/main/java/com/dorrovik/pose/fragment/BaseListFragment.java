/*
 * Abstract base for list fragments, each of which must implement backToTop.
 */
package com.dorrovik.pose.fragment;

public abstract class BaseListFragment extends BaseFragment {

    public abstract void backToTop();

}
