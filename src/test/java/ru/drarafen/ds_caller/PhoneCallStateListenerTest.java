package ru.drarafen.ds_caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(PhoneRunner.class)
@Config(shadows = ShadowPhoneService.class)
public class PhoneCallStateListenerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final TelephonyManager telephony = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);

	@Before
	public void startInNewProcess() {
		PhoneStateReceiver.listener = null;
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		phoneState();
	}

	@Test
	public void contactRingOpensCallScreenWithPhotoAndIdleClosesIt() throws Exception {
		addContact("Петров, Пётр", "8 (900) 000-00-00", null);
		long idPhoto = addContact("Иванов, Иван", "8 (912) 345-67-89", app.getResources().openRawResource(R.drawable.dark_lol_ds).readAllBytes());

		Intent call = ring("+79123456789");
		assertEquals(MainActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("inCall", call.getStringExtra("typeCall"));
		assertEquals("+79123456789", call.getStringExtra("numberCall"));
		assertEquals("Иванов Иван", call.getStringExtra("nameCall"));
		assertEquals(idPhoto, call.getIntExtra("idPhoto", 0));

		Activity screen = Robolectric.buildActivity(MainActivity.class, call).setup().get();
		assertEquals("Иванов Иван", text(screen, R.id.tv_nameCall));
		assertEquals("+79123456789", text(screen, R.id.tv_numberCall));
		assertNotNull(((BitmapDrawable)photo(screen)).getBitmap());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownNumberOpensOneCallScreenWithoutPhoto() {
		phoneState();
		Intent call = ring("+79123456789");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Неизвестный", call.getStringExtra("nameCall"));
		assertEquals(-1, call.getIntExtra("idPhoto", 0));

		Activity screen = Robolectric.buildActivity(MainActivity.class, call).setup().get();
		assertEquals("Неизвестный", text(screen, R.id.tv_nameCall));
		assertNull(photo(screen));
	}

	@Test
	public void blockedNumberIsMutedAndEndedAndOthersRingOn() {
		AudioManager audio = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Intent call = ring("+8801700000000");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

		Activity screen = Robolectric.buildActivity(MainActivity.class, call).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
		assertTrue(screen.isFinishing());

		ring("+79123456789");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(TelephonyManager.CALL_STATE_RINGING, telephony.getCallState());
	}

	private void phoneState() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent ring(String number) {
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Adds a phone row, and a photo row first when there is a photo; gives the photo row's id. */
	private long addContact(String name, String number, byte[] photo) {
		ContentResolver resolver = app.getContentResolver();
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

	private static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private static Object photo(Activity activity) {
		return ((ImageView)activity.findViewById(R.id.iv_photo)).getDrawable();
	}
}
