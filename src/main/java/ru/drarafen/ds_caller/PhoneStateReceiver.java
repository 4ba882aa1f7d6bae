package ru.drarafen.ds_caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

/**
 * The start: on the first PHONE_STATE broadcast of the process it registers the call state listener.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	static PhoneCallStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			listener = new PhoneCallStateListener(context.getApplicationContext());
			listener.telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}
