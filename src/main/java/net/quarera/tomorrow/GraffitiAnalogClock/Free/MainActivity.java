/*
 * Screen that starts with a canceled result. Tapping OK sets RESULT_OK and closes it; being paused
 * also closes it, leaving the result canceled.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

    View.OnClickListener		mOnClickListener_Later=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent resultValue = new Intent();
			setResult(RESULT_OK, resultValue);
			finish();
		}
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Canceled is the default, so leaving without OK reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.main_activity);
		(findViewById(R.id.ok_button)).setOnClickListener(mOnClickListener_Later);
    }
	// Activity のポーズがかかったとき
	@Override
	public void onPause()
	{
		super.onPause();
		finish();
	}
}
