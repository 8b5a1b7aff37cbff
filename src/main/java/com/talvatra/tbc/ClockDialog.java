package com.talvatra.tbc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class ClockDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		Button b = findViewById(R.id.Button01);
		b.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			// Returns the seek bar position under the extra key "value", which Clock reads as the
			// new maximum power, and closes the dialog.
			SeekBar seekbar = findViewById(R.id.SeekBar01);
			int value = seekbar.getProgress();
			Intent i = new Intent();
			i.putExtra("value", value);
			setResult(RESULT_OK, i);
			finish();
		}
	};
}
