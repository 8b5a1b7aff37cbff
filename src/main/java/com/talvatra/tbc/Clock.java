/*
 * Hosts the binary clock screen: it inflates the layout, takes the drawing thread from the surface
 * view, and turns options-menu choices into calls on that thread. The two mode items and the debug
 * item act on the thread directly. The resolution item opens ClockDialog for a result, and its
 * reply is passed on to setMaxPower.
 */
package com.talvatra.tbc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class Clock extends Activity {


    private static final String TAG = "TbcDev: Clock";
    private static final int MENU_MODE1 = 1;
    private static final int MENU_MODE2 = 2;
    private static final int MENU_DEBUG = 4;
    private static final int MENU_RESLV = 3;
    private static final int DIALOG_RESLV = 0;
    
    private ClockThread mClockThread;
    private ClockView mClockView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Get the SurfaceView which has our canvas
		mClockView = findViewById(R.id.surface);
		// Cached here, but the menu and result handlers fetch the thread again before using it.
		mClockThread = mClockView.getThread();
        
    }
    
    //==== Menu ===================================================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	super.onCreateOptionsMenu(menu);
    	
    	menu.add(0, MENU_MODE1, 0, R.string.menu_mode1);
    	menu.add(0, MENU_MODE2, 0, R.string.menu_mode2);

		menu.add(0, MENU_DEBUG, 0, R.string.menu_debug);
		menu.add(0, MENU_RESLV, 0, R.string.menu_resolv);

    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	mClockThread = mClockView.getThread(); // This is just to be safe.
    	switch(item.getItemId()){
    	case MENU_MODE1:
    		// Seconds mode sets 17 discs, since a day's 86,400 seconds exceed 2^16 = 65,536;
    		// day-fraction mode sets 16.
    		mClockThread.setMode(ClockThread.MODE_ALLSECS);
    		return true;    		
    	case MENU_MODE2:
    		mClockThread.setMode(ClockThread.MODE_BINSECS);
    		return true;    		    		    	
		case MENU_RESLV:
			Intent intent = new Intent(this, ClockDialog.class);
			// The request code lets onActivityResult recognise this dialog's reply.
			startActivityForResult(intent, DIALOG_RESLV);
			return true;
		case MENU_DEBUG:
			mClockThread.setDebug();
			return true;
    	}

    	// Unknown items return false so the framework's default menu handling still runs.
    	return false;
    }
    
    //==== Life Cycle Methods =====================================================================================================
    @Override
    protected void onResume() {
    	super.onResume();
        Log.d(TAG, "onResume()");
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
        Log.d(TAG, "onRestart()");
    }
    
    //==== Misc Methods ===========================================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case(DIALOG_RESLV):
			// A cancelled dialog, for example from the back key, returns no extras, so only an OK
			// result is read.
			if(resultCode == RESULT_OK){
				mClockThread = mClockView.getThread(); // The surface may have come back with a new thread.
				// The seek bar position becomes the disc count. For example, 12 gives 12 discs
				// spaced 2π/13 apart, because the thread divides the circle into power + 1 arcs.
				mClockThread.setMaxPower(data.getExtras().getInt("value"));
			}			
			break;
		}
    }
}
