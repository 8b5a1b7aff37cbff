package com.talvatra.tbc;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that shows the clock and runs the ClockThread that draws it.
 */
public class ClockView extends SurfaceView implements SurfaceHolder.Callback {

	private ClockThread mThread;

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		mThread = newThread();
	}

	private ClockThread newThread() {
		return new ClockThread(getHolder(), getContext(), new Handler());
	}

	public ClockThread getThread() {
		return mThread;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A thread starts only once: a surface that comes back gets a new one.
		if (mThread.getState() != Thread.State.NEW)
			mThread = newThread();
		mThread.setRunning(true);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mThread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
