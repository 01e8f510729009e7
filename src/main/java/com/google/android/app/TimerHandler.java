package com.google.android.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread at once and then every delay ms, until stop.
 */
public class TimerHandler implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private int delay;

	public TimerHandler(Runnable task, int delay) {
		this.task = task;
		this.delay = delay;
	}

	public void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void run() {
		task.run();
		handler.postDelayed(this, delay);
	}
}
