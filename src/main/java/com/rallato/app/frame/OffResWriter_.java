/*
 * Subclass of OffResWriter that builds launchPrefs from a Context and runs doGetData and
 * afterGetData as tasks on BackgroundExecutor, so each call returns at once. Instances come only
 * from getInstance_, and rebind swaps in a new Context and rebuilds launchPrefs.
 */
package com.rallato.app.frame;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class OffResWriter_ extends OffResWriter {

	private Context context_;

	private OffResWriter_(Context context) {
		context_ = context;
		init_();
	}

	public static OffResWriter_ getInstance_(Context context) {
		return new OffResWriter_(context);
	}

	private void init_() {
		launchPrefs = new LaunchPrefs_(context_);
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void afterGetData(final String json) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// The parent method does the real work inside the background task.
					OffResWriter_.super.afterGetData(json);
				} catch (Throwable e) {
					// Any Throwable from the task is passed to the default uncaught exception
					// handler instead of being swallowed.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void doGetData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					OffResWriter_.super.doGetData();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
