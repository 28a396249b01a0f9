package com.rallato.app.listener;

/**
 * OnMainFragmentHideListener
 *
 * <p>主界面Fragment隐藏的监听</p>
 */
public interface OnMainFragmentHideListener {
    /**
     * 主界面Fragment隐藏了
     */
    public void onFragmentHide();
}
