package com.android.internal.telephony;

/**
 * The app's own copy of the hidden telephony interface, with the one member it calls.
 */
public interface ITelephony {
	boolean endCall();
}
