package com.jalsanex.movietube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/** Hands the SMS Retriever's message on to the OTP screens as the local "unhookedotp" broadcast. */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        // Other actions and broadcasts without message text are dropped. Listeners get only the
        // text, under "message".
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && message != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("unhookedotp").putExtra("message", message));
        }
    }
}
