/*
 * Shows an information screen with the app's name, description, version with date, and author. It
 * runs full screen, over the lock screen, on a background image stretched to the display size,
 * with text in a font loaded from assets.
 */
package ru.drarafen.ds_caller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SecondActivity extends Activity {
    private Typeface tf_champagne;
    private TextView tv_appName;
    private TextView tv_appInfo;
    private TextView tv_appVer;
    private TextView tv_appAuthor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen, shown over the lock screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// The layout must be set before findViewById is called for rl_app and the text views.
		setContentView(R.layout.app_info);
		
		//Привязать фоновое изображение //
		 Display display = getWindowManager().getDefaultDisplay();     
		    Point size = new Point();
		    // size receives the display's width and height in pixels.
		    display.getSize(size);
		    
		    
		    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dark_lol_ds);
		    // Scaled to exactly those dimensions, so the image's aspect ratio is not kept.
		    bmp = Bitmap.createScaledBitmap(bmp, size.x, size.y, true);
		    
		    RelativeLayout rl_background = (RelativeLayout)findViewById(R.id.rl_app);
		    rl_background.setBackgroundDrawable(new BitmapDrawable(bmp));
		    
		    //Привязать фоновое изображение
		    
		    initializeView();
		
	}
	
    /**
     * All steps share one try block, so if the font asset fails to load, no view gets its
     * typeface, size or text; the failure is only logged.
     */
    private void initializeView() {
        try
		{
		      tf_champagne = Typeface.createFromAsset(getAssets(), "fonts/champagne-limousines.ttf");
		      
		      tv_appName =(TextView)findViewById(R.id.tv_appName);
		      tv_appInfo =(TextView)findViewById(R.id.tv_appInfo);
		      tv_appVer =(TextView)findViewById(R.id.tv_appVer);
		      tv_appAuthor =(TextView)findViewById(R.id.tv_appAuthor);
		      
		      tv_appName.setTypeface(tf_champagne);
		      tv_appInfo.setTypeface(tf_champagne);
		      tv_appVer.setTypeface(tf_champagne);
		      tv_appAuthor.setTypeface(tf_champagne);
		      
		      tv_appName.setTextSize(34);
		      tv_appInfo.setTextSize(24);
		      tv_appVer.setTextSize(18);
		      tv_appAuthor.setTextSize(20);
		      
		      tv_appName.setText(getText(R.string.app_name));
		      tv_appInfo.setText(getText(R.string.app_info));
		      // Joins two string resources as "version (date)".
		      tv_appVer.setText(getText(R.string.app_ver) + " (" + getText(R.string.app_date) + ")");
		      tv_appAuthor.setText(getText(R.string.app_author));
		      
		}
		catch(Exception e)
		{
		    Log.v("Init", "Not Change font");
	    } 		
	}
	
}
