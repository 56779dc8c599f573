/*
 * Preference dialog whose OK button, on Android 6.0 (API 23) and later, asks PowerManager whether
 * the app is exempt from battery optimization. If it is not, the system request screen opens for
 * this package; if it already is, an alert says so. On earlier versions, and for other buttons,
 * only the default DialogPreference handling runs.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;

public class IgnoreOptimizeDialog extends DialogPreference {

  	/**
  	 * The context that this item was constructed with.
  	 */
  	Context m_Context;

  	public IgnoreOptimizeDialog(Context context) {
		this(context, null);
	}

  	public IgnoreOptimizeDialog(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Keeps the context so onClick can reach system services, resources and startActivity.
	 */
	public IgnoreOptimizeDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context	=context;
	}

	
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The base DialogPreference handling runs before the extra work.
		super.onClick(dialog, which);
		// Other buttons do nothing here.
		if(DialogInterface.BUTTON_POSITIVE == which)
		{
    		// Battery-optimization exemptions and getSystemService(Class) need API 23.
    		if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
    		{
    			Intent intentSetting = null;
    			try{
        			PowerManager powerManager = m_Context.getSystemService(PowerManager.class);
        			if(null != powerManager)
        			{
        				intentSetting	=null;
            			if(!powerManager.isIgnoringBatteryOptimizations(m_Context.getPackageName()))
            			{
            			    intentSetting	=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            			    // The request intent names the app to exempt through this package URI.
            			    intentSetting.setData(Uri.parse("package:" + m_Context.getPackageName()));
            			}
            			else
            			{
							AlertDialog.Builder alertDialog =new AlertDialog.Builder(m_Context);
							alertDialog.setIcon(R.drawable.ic_launcher_round);
							alertDialog.setTitle(m_Context.getString(R.string.ignore_optimize_title));
							alertDialog.setMessage(m_Context.getString(R.string.ignore_optimize_disabled));
							alertDialog.setPositiveButton("OK",null);
							alertDialog.create();
							alertDialog.show();
						}
            			if(null != intentSetting)
            			{
            			    m_Context.startActivity(intentSetting);
                		}
        			}
    			} catch(NullPointerException e1) {
					// ignored
    			}
    		}
		}
	}
}
