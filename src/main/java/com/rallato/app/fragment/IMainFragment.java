package com.rallato.app.fragment;

/**
 * Implemented by fragments that need to react to bottom tab switches.
 */
public interface IMainFragment {
    /**
     * 底部 Tab 改变时，回调，IMainFragment 实现
     */
    void onTagChanged();
}
