package ru.drarafen.ds_caller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.drarafen.ds_caller.Start.addContact;
import static ru.drarafen.ds_caller.Start.call;
import static ru.drarafen.ds_caller.Start.open;
import static ru.drarafen.ds_caller.Start.shows;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(PhoneRunner.class)
@Config(shadows = ShadowPhoneService.class)
public class DsCallerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final TelephonyManager telephony = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);

	@Before
	public void startInNewProcess() {
		// PhoneStateReceiver registers a listener only while this static is null, so without the
		// reset a listener could carry over from an earlier test and phoneState() would add none.
		PhoneStateReceiver.listener = null;
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Start.phoneState();
	}

	@Test
	public void launcherShowsAppInfoInAssetFont() throws Exception {
		Activity info = Start.launch();
		assertShown(info, R.id.tv_appName, "DS Caller");
		assertShown(info, R.id.tv_appInfo, "Экран входящего звонка с именем и фото абонента");
		assertShown(info, R.id.tv_appVer, "1.0 (17.12.2026)");
		assertShown(info, R.id.tv_appAuthor, "drarafen");
	}

	@Test
	public void contactRingOpensCallScreenWithPhotoAndIdleClosesIt() throws Exception {
		// A photo-less contact is stored first, so the lookup has to pick the row whose number
		// matches rather than the first phone row.
		addContact(null, "8 (900) 000-00-00", null);
		long idPhoto = addContact("Иванов, Иван", "8 (912) 345-67-89", app.getResources().openRawResource(R.drawable.dark_lol_ds).readAllBytes());

		Intent ringing = call(TelephonyManager.CALL_STATE_RINGING, "+79123456789");
		assertEquals(MainActivity.class.getName(), ringing.getComponent().getClassName());
		assertEquals("inCall", ringing.getStringExtra("typeCall"));
		assertEquals("+79123456789", ringing.getStringExtra("numberCall"));
		// The stored alternative name is expected with its comma removed, and the national-format
		// stored number must match the international ringing number.
		assertEquals("Иванов Иван", ringing.getStringExtra("nameCall"));
		assertEquals(idPhoto, ringing.getIntExtra("idPhoto", 0));

		Activity screen = open(ringing);
		assertEquals("Иванов Иван, +79123456789, photo: true", shows(screen));
		call(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownNumberOpensOneCallScreenWithoutPhoto() throws Exception {
		// A second PHONE_STATE broadcast must not register another listener; with two, ringing
		// would start the call screen twice, and the second start would make
		// getNextStartedActivity non-null.
		Start.phoneState();
		Intent ringing = call(TelephonyManager.CALL_STATE_RINGING, "+79123456789");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(-1, ringing.getIntExtra("idPhoto", 0));
		assertEquals("Неизвестный, +79123456789, photo: false", shows(open(ringing)));
	}

	@Test
	public void blockedNumberIsMutedAndEndedAndOthersRingOn() throws Exception {
		AudioManager audio = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate is set first so that the switch to SILENT can be seen.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Activity screen = open(call(TelephonyManager.CALL_STATE_RINGING, "+8801700000000"));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
		assertTrue(screen.isFinishing());

		// An ordinary number afterwards must find the ring stream unmuted and keep ringing.
		call(TelephonyManager.CALL_STATE_RINGING, "+79123456789");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(TelephonyManager.CALL_STATE_RINGING, telephony.getCallState());
	}

	private static void assertShown(Activity activity, int id, String text) {
		TextView view = (TextView)activity.findViewById(id);
		assertEquals(text, view.getText().toString());
		// The expected family name is the asset path the typeface was created from.
		assertEquals("fonts/champagne-limousines.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
	}
}
