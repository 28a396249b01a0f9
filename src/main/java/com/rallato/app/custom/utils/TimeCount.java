/*
 * A CountDownTimer that sends each tick and its finish to a Handler as messages, so the work runs
 * on that handler's thread.
 */
package com.rallato.app.custom.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 计时器：每次计时发送512（obj为剩余秒数Long），结束时发送256
 */
public class TimeCount extends CountDownTimer {

	private Handler handler;

	public TimeCount(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Sends whole seconds left, cut down; for example, 59,800 ms left sends 59.
		Message msg = handler.obtainMessage(512, Long.valueOf(millisUntilFinished / 1000));
		handler.sendMessage(msg);
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(256);
	}
}
