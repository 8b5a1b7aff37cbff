package com.talvatra.tbc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.TimeZone;

/**
 * Thread that draws the binary clock onto the surface.
 */
public class ClockThread extends Thread {


	public static final int MODE_ALLSECS = 1;
	public static final int MODE_BINSECS = 2;
	public static final int MODE_HMS = 3;

	private static final int MODE_NULL = 0;
	private int mMode = MODE_BINSECS;
 
	private static final String TAG = "TbcDev: ClockThread";

	/**
	 * Handle to the surface manager object we interact with
	 */
	private SurfaceHolder mSurfaceHolder;
	
	private Paint mBgPaint;
	private Paint mRedPaint;
	private Paint mNoDiscPaint;
	private Paint mDiscPaint;

	private float disc_radius;
	private int midX;
	private int midY;
	
	
	private boolean mRun = false;
	
	private boolean mDebug = false;
	
	private static final int LAYOUT_PORTRAIT = 0;
	private static final int LAYOUT_LANDSCAPE = 1;

	private int mLayout = LAYOUT_PORTRAIT;
	
	private int mCanvasWidth = 320;
	private int mCanvasHeight = 480;

	private int mMaxPower;
	private int divs_in_circle;
	private double radius;
	private double each_arc;

	private void placeApple(){
	}
	
	/**
	 * Recalculates the disc layout for the current mode and surface size.
	 */
	private void initialiseDimensions(){
		// The radius comes from the shorter side so the ring fits; a 320x480 portrait surface
		// gives 128.
		radius = ((mLayout==LAYOUT_PORTRAIT)?mCanvasWidth:mCanvasHeight)*0.4;
		// One slot more than the discs drawn leaves a gap in the ring. With 16 powers each arc is
		// 2π/17 ≈ 0.37 rad and the discs are about 18.9 px.
		divs_in_circle = mMaxPower + 1;
		each_arc = 2 * Math.PI / divs_in_circle;
		disc_radius = (float) (radius * 0.4 * each_arc);
		midX = (int) (mCanvasWidth/2f);
		midY = (int) (mCanvasHeight/2f);
	}

	private void initPaints(){

		mBgPaint = new Paint();
		mBgPaint.setARGB(255, 0, 0, 0);
		
		mRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRedPaint.setARGB(255, 255, 0, 0);

		mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDiscPaint.setARGB(255, 0, 255, 0);

		mNoDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNoDiscPaint.setARGB(255, 33, 33, 33);
		mNoDiscPaint.setStyle(Paint.Style.STROKE);
	}

	
	
	/**
         * Constructor. Keeps the surface holder and sets up paints and dimensions.
         */
        public ClockThread(SurfaceHolder surfaceHolder, Context context,
                           Handler handler){
		// Get handles to related values
		mSurfaceHolder = surfaceHolder;
	
	initPaints();
	setMode(mMode);
	}

	public void doStart(){
		synchronized (mSurfaceHolder) {
		}
	}
	
	private void initPosition(){
	}
	
	
	/**
	 * Handles touch events
	 */
    boolean doTouchEvent(MotionEvent event) {
    	return true;
    	
    }
	
    /**
     * Handles events on the key-pad
     */
    boolean doKeyDown(int keyCode, KeyEvent msg) {
    	
    	synchronized (mSurfaceHolder){
    	}
    	return false;
    }

	public void setSurfaceSize(int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized (mSurfaceHolder) {
			mCanvasWidth = width;
			mCanvasHeight = height;
			// Equal sides count as landscape, which picks the same length anyway.
			mLayout = mCanvasWidth < mCanvasHeight ? LAYOUT_PORTRAIT : LAYOUT_LANDSCAPE;
 			// Recalculated under the holder lock so the drawing loop never sees a half-updated
 			// size.
 			initialiseDimensions();
		}
	}

	public int getGameState() {
		return 0;
	}

	public void setState(int mode) {
		synchronized(mSurfaceHolder){

		}
	}

	public void setRunning(boolean b) {
		Log.d(TAG, "Set runing to: "+b);
		mRun = b;
	}

	public synchronized void restoreState(Bundle savedState) {
		synchronized (mSurfaceHolder) {
		}
	}
	    
    public Bundle saveState(Bundle map) {
        synchronized (mSurfaceHolder) {
        }
        return map;
    }
	
	public void pause() {
		synchronized (mSurfaceHolder) {
		}
	}
	
	public void unpause() {
		synchronized (mSurfaceHolder) {
		}
	}

	@Override
public void run() {
 while (mRun) {
  Log.v(TAG, "Running");
  Canvas c = null;
  try {
   c = mSurfaceHolder.lockCanvas(null);
                 synchronized (mSurfaceHolder) {
	 // Do work. Needs knowledge of Canvas c.
         updateState();
         updateInput();
         updateAI();
         updateAnimations();
         updateSound();
         updateVideo(c);
	 }
         } finally {
	 // Only a canvas that was actually locked is posted back.
	 if (c != null) {
		 mSurfaceHolder.unlockCanvasAndPost(c);
      	    }
	}
	try {
		// The clock is redrawn about four times a second.
		sleep(250);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
  }
 }

private void updateState() {

	}
private void updateInput() {
	}

	private void updateAI() {
	}
	private void updatePhysics() {
	}
	private void updateAnimations() {
	}
	private void updateSound() {
	}
	private void updateVideo(Canvas canvas) {
		canvas.drawPaint(mBgPaint);
          // Starts half an arc past twelve o'clock so each disc sits centred in its slot; sin for
          // x and minus cos for y go clockwise. The milliseconds since midnight, at most
          // 86,400,000, fit in an int.
          double theta = each_arc/2;
		  // Milliseconds since local midnight
		int ms_since_midnight = (int) ((System.currentTimeMillis()+TimeZone.getDefault().getOffset(System.currentTimeMillis()))%(86400L*1000));
		// Modes without a case below keep 0, so all discs are drawn empty.
		int bits = 0;
		/* Convert to the value shown on the discs */
		switch(mMode){
		case(MODE_ALLSECS):
			bits = (int) Math.round(ms_since_midnight/1000.0);
			break;
		case(MODE_BINSECS):
			// Scales the day to 2^mMaxPower steps: noon, at 43,200,000 ms, gives 32,768, which
			// lights only bit 15.
			bits = (int) Math.round(ms_since_midnight*Math.pow(2, mMaxPower)/(86400*1000)); // milliseconds per day
			break;
		}
 
		for (int i=0; i<mMaxPower; i++){
			float x = (float) (midX + radius * Math.sin(theta));
			float y = (float) (midY - radius * Math.cos(theta));
			// Disc i shows bit i, so the lowest bit comes first going clockwise.
			boolean test = (bits & (int) Math.pow(2, i)) != 0 ;

   			if (test) {
				canvas.drawCircle(x, y, disc_radius, mDiscPaint);
						} else {
				canvas.drawCircle(x, y, disc_radius, mNoDiscPaint);
						}

			// In debug mode each disc is labelled with its place value.
			if(mDebug)
				canvas.drawText(Long.toString((long) Math.pow(2,i)), x-10, y+10, mRedPaint);
						theta += each_arc;
  		  }
// Debug mode also prints the raw value at a fixed position.
if(mDebug)
  canvas.drawText(Long.toString(bits), 145, 225, mRedPaint);
  }

	public void endall(){

	}

public void goToMenu() {
}

	public void restart(){
	}
	
	/**
	 * Sets the mode and calculates the relevant parameters
	 * @param mode The desired mode
	 */
public void setMode(int mode) {
	// Under the holder lock, like setSurfaceSize, so a frame never sees a half-changed mode.
	synchronized (mSurfaceHolder) {
		mMode = mode;
		// Seconds mode needs 17 bits because a day has 86,400 seconds, more than 2^16 = 65,536;
		// the day-fraction mode uses 16. setMaxPower overrides this until the mode is set again.
		mMaxPower = (mMode == MODE_ALLSECS)?17:16;
		initialiseDimensions();
	}
}
	
	/**
	 * Toggles debug drawing
	 */
	public void setDebug(){
		mDebug = !mDebug;
	}

	public void setMaxPower(int power){
		synchronized (mSurfaceHolder) {
			mMaxPower = power;
			initialiseDimensions();
		}
	}
}
