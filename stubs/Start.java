/*
 * Runs the app under Robolectric: it loads the contacts property into a contacts provider, opens
 * the launcher activity and prints its four text views, then sends one PHONE_STATE broadcast so
 * the receiver registers its listener before any ring. For each number in the ring property, it
 * sets RINGING, builds the activity the app started and prints what it shows, then sets IDLE and
 * reports whether that screen is finishing.
 */
package ru.drarafen.ds_caller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: does the phone's part under Robolectric, through the app's classes and the stand-ins
 * here, and prints what the app shows. Not in the plain test run:
 * mvn -q test -Dtest=Start -Dcontacts="Иванов, Иван|8 (912) 345-67-89|photo.png;..." -Dring=+79123456789,...
 */
@RunWith(PhoneRunner.class)
@Config(shadows = ShadowPhoneService.class)
public class Start {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		for (String contact : System.getProperty("contacts", "").split(";")) {
			String[] field = contact.split("\\|");
			if (field.length > 1)
				addContact(field[0], field[1], field.length > 2 ? Files.readAllBytes(Paths.get(field[2])) : null);
		}

		Activity info = launch();
		System.out.println("launcher " + info.getClass().getName());
		for (int id : new int[] {R.id.tv_appName, R.id.tv_appInfo, R.id.tv_appVer, R.id.tv_appAuthor})
			System.out.println("  " + ((TextView)info.findViewById(id)).getText());

		phoneState();
		for (String number : System.getProperty("ring", "").split(",")) {
			if (number.isEmpty())
				continue;
			Intent call = call(TelephonyManager.CALL_STATE_RINGING, number);
			System.out.println("ring " + number + ": started " + call.getComponent().getClassName() + " " + call.getExtras());
			Activity screen = open(call);
			System.out.println("  shows " + shows(screen));
			call(TelephonyManager.CALL_STATE_IDLE, null);
			System.out.println("  idle, screen closed: " + screen.isFinishing());
		}
	}

	static String shows(Activity screen) {
		return ((TextView)screen.findViewById(R.id.tv_nameCall)).getText() + ", " + ((TextView)screen.findViewById(R.id.tv_numberCall)).getText()
				+ ", photo: " + (((ImageView)screen.findViewById(R.id.iv_photo)).getDrawable() != null);
	}

	static Activity launch() throws ClassNotFoundException {
		return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.drarafen.ds_caller"));
	}

	static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	static void phoneState() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the call state (IDLE also runs what it posts) and gives the activity that the app started. */
	static Intent call(int state, String number) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(state, number);
		if (state == TelephonyManager.CALL_STATE_IDLE)
			shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static long addContact(String name, String number, byte[] photo) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		long idPhoto = -1;
		if (photo != null) {
			row.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			row.put(Photo.PHOTO, photo);
			idPhoto = ContentUris.parseId(resolver.insert(Data.CONTENT_URI, row));
			row.clear();
			row.put(Phone.PHOTO_ID, idPhoto);
		}
		row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.DISPLAY_NAME_ALTERNATIVE, name);
		row.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, row);
		return idPhoto;
	}
}
