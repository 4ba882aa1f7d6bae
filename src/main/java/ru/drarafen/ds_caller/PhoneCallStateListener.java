/*
 * Reacts to phone call state changes. When a call rings, it first ends the call if the number
 * matches the blocked one, then searches the contacts for a matching number and opens MainActivity
 * with the caller's number, name and photo id as extras. When the phone goes idle, it broadcasts
 * "closeCallScreen". Ending a call reaches ITelephony through reflection on the TelephonyManager,
 * and the service object obtained is kept in a field.
 */
package ru.drarafen.ds_caller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class PhoneCallStateListener extends PhoneStateListener {

	/**
	 * Set by reflection each time a call is ended, so it holds the last ITelephony obtained.
	 */
	private ITelephony telephonyService;
	private Context context;
	private SharedPreferences prefs;
	TelephonyManager telephonyManager;
	/**
	 * Compared with the incoming number only after "+88" is put in front of it.
	 */
	private String block_number = "01700000000";
	

	public PhoneCallStateListener(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	   @Override
	   public void onCallStateChanged(int state, String incomingNumber) {
		   
	      switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.v("Listener %_%,", "CALL_STATE_IDLE " + incomingNumber);
                
                // Sent with no extras whenever the state returns to idle, which includes after a
                // call is ended here.
                context.sendBroadcast(new Intent("closeCallScreen"));
                
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.v("Listener %_%,", "CALL_STATE_OFFHOOK ["+incomingNumber+"]");

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.v("Listener %_%,", "<<-- CALL_STATE_RINGING -->> " + incomingNumber );
                // Runs before the contacts lookup, so a blocked call is ended and the caller
                // screen is still opened afterwards.
                endThecall(incomingNumber);
                
                 Intent dialogIntent = new Intent(context, MainActivity.class);
                 // Needed because the activity is started from a plain Context, not from an
                 // Activity.
                 dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 Bundle b = new Bundle();
                 b.putString("typeCall", "inCall");
                 b.putString("numberCall", incomingNumber);
                 
                 boolean findNameCall = false;
                 
                 String nameCall = "Неизвестный";
                 // -1 means no photo id was found, and it stays so when no contact matches.
                 int idPhoto = -1;
                 
                 Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
                 try {
                 // The flag is checked after moveToNext, so the loop stops at the first matching
                 // contact and any later duplicates are ignored.
                 while (phones.moveToNext() && !findNameCall)   
                 {
                   String name =phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME_ALTERNATIVE));
                   if (name != null)
                	   name = name.replaceAll("\\,","");
                   Log.v("SS", "Name - " + name );   
                 
                   
                   // For example, "8 (916) 123-45-67" becomes "89161234567", and the rewrite below
                   // turns it into "+79161234567".
                   String clearNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replaceAll(" ","").replaceAll("-","").replaceAll("\\(","").replaceAll("\\)","");
 
                   // Numbers stored as 89... are compared in the +79... form
                   if (clearNumber.indexOf("89") == 0)
                	   clearNumber = "+7" + clearNumber.substring(1);
                   
                   
                   Log.v("SS", "Phone - [" + clearNumber + "] // ["+ incomingNumber +"]");   
                   
                  
                   // This is an exact string match, so a contact stored in any other form than the
                   // incoming number, such as without a country code, is not found.
                   if (incomingNumber.equals(clearNumber))
                   {
                	   findNameCall = true;
                	   nameCall = name;
                	   
                	   Log.v("SS", "Есть в базе, совпадение!!! ");
                	   idPhoto = phones.getInt(phones.getColumnIndex(Phone.PHOTO_ID));
                	   Log.v("SS", "idPhoto = " + idPhoto);
                   }
                      
                 }
                 } finally {
                 phones.close();
                 }
                 
                 // Without a match, these keep their defaults.
                 b.putString("nameCall", nameCall);
                 b.putInt("idPhoto", idPhoto);
                 
                 dialogIntent.putExtras(b);
                 
                 
                 
                 context.startActivity(dialogIntent);
                 
                 Log.i("Listener", "done dialogIntent ---->>");

                break;
        }
         
      } 
	   
	   
	   /**
	    * Gets ITelephony through the hidden getITelephony method and ends the current call
	    * whatever the number is; the argument appears only in the printed line.
	    */
	   private void blockAllOutgoingNumber(String outGoingNumber) {
			try {
				// ITelephony is reached through the hidden getITelephony method
				Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
				Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				telephonyService = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
				System.out.println(" block this outGoingNumber! wao." + outGoingNumber);
				telephonyService.endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }
	   
	   /**
	    * Adjusts the ringer, then ends the call only when the number equals "+88" plus
	    * block_number; any failure in reflection or in ending the call is shown as a long toast.
	    */
	   private void endThecall(String incomingNumber) {
		   AudioManager audioManager =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Only vibrate mode is changed, to silent, and this happens for every ringing call,
			// blocked or not.
			switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL: 
				break;
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			}

		try {
			Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
			Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			
			System.out.println("Call " + block_number);
			// The prefix is added here, so block_number is kept without it.
			if (incomingNumber.equals("+88"+block_number)) {
				telephonyService = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
				System.out.println(" block this number! wao." + block_number);
				// The ring stream is muted for the blocked number and unmuted for any other, so
				// the mute set by one call lasts until the next call rings.
				audioManager.setStreamMute(AudioManager.STREAM_RING, true);
				telephonyService.endCall();
			} else {
				audioManager.setStreamMute(AudioManager.STREAM_RING, false);
			}

		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	   
	   
}
