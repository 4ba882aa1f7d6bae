/*
 * Shows an incoming call: onCreate fills the name and number from the launching intent's extras,
 * loads the contact photo from the contacts Data row whose id arrives as idPhoto, and registers a
 * receiver so that a "closeCallScreen" broadcast finishes the activity, which onDestroy
 * unregisters.
 */
package ru.drarafen.ds_caller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The call screen: the caller's name, number and contact photo, closed by "closeCallScreen".
 */
public class MainActivity extends Activity {

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Bundle b = getIntent().getExtras();
		((TextView)findViewById(R.id.tv_nameCall)).setText(b.getString("nameCall"));
		((TextView)findViewById(R.id.tv_numberCall)).setText(b.getString("numberCall"));

		int idPhoto = b.getInt("idPhoto");
		// -1 marks a caller without photo; the query is then skipped and the ImageView is left as
		// the layout made it.
		if (idPhoto != -1) {
			Cursor photo = getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, idPhoto),
					new String[] {Photo.PHOTO}, null, null, null);
			if (photo.moveToFirst()) {
				byte[] data = photo.getBlob(0);
				((ImageView)findViewById(R.id.iv_photo)).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			}
			// Closed whether or not a row was found, so the cursor never outlives onCreate.
			photo.close();
		}

		registerReceiver(closeReceiver, new IntentFilter("closeCallScreen"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate, so the receiver does not stay
		// registered after the activity is gone.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
