package ru.drarafen.ds_caller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stand-in for the phone service: getITelephony() gives an endCall() that ends the ringing call as a
 * phone does, returning the line to IDLE later on the main looper.
 */
@Implements(TelephonyManager.class)
public class ShadowPhoneService extends ShadowTelephonyManager {

	@Implementation
	protected static ITelephony getITelephony() {
		return () -> {
			TelephonyManager telephony = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			new Handler(Looper.getMainLooper()).post(() -> shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE));
			return true;
		};
	}
}
