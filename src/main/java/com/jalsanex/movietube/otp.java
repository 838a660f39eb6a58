/*
 * Verifies a phone number with a one-time code. The expected code is fetched from a web service,
 * and the user either types the code or has it filled in from a local broadcast. onCreate stores
 * the number and user id from the launching intent in Globals, starts the SMS Retriever and a
 * 180-second countdown, and requests the first code. A matching code saves "Phone_no" and
 * "UserIdPro" in MyPrefsFile and opens MainActivity. When the countdown ends, the resend button
 * replaces the verify button; resend first registers the user and, if that succeeds, requests a
 * new code.
 */
package com.jalsanex.movietube;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class otp extends Activity {
    EditText otpInput;
    String phoneNumber;
    String mobileUserId;
    String enteredOtp;
    TextView timerText;
    Button resendButton;
    Button verifyButton;
    SharedPreferences.Editor prefsEditor;
    /**
     * The code returned by the server. It stays null until a request succeeds, so every comparison
     * fails before then.
     */
    private String serverOtp;
    CountDownTimer resendTimer;

    /**
     * Listens for local broadcasts with action "unhookedotp" that carry a "message" extra. It
     * extracts the code, puts it in the input field and verifies it at once.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        private String lastMessage;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("unhookedotp")) {

                try {
                    String message = intent.getExtras().getString("message");
                    lastMessage = message;
                    if (message != null) {
                        // For "Your code:1234 is valid", splitting on ":" gives "1234 is valid",
                        // and splitting that on " " gives "1234". A message without a colon
                        // throws, the exception is caught, and the field is left as it was.
                        String code = message.split(":")[1].split(" ")[0].toString();
                        otpInput.setText(code);
                        verifyOtp();
                    }
                } catch (Exception e) {
                }

            }

        }
    };

    /**
     * Runs the network call on a background thread and shows a toast in onPostExecute only when no
     * numeric code came back.
     */
    private void requestOtp(String val) {
        new AsyncTask<String, Void, String>() {

            private String responseBody;

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Sends a JSON body with the number from Globals.mobileNo, which onCreate sets
                    // before this first runs.
                    String URL_POST = "{\"MobileNo\":" + "\"" + Globals.mobileNo + "\"" + "}";
                    responseBody = ApiClient.callService(URL_POST, "wsOTPVerificationNew", "json");
                } catch (Exception e) { }

                try {
                    JSONObject jObj = new JSONObject(responseBody);
                    serverOtp = jObj.getString("OTP");
                    // The parse makes a non-numeric "OTP" fail the request. serverOtp has already
                    // been assigned by then.
                    int u_id = Integer.parseInt(serverOtp.toString());
                    return serverOtp;
                } catch (Exception e) { }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    Toast.makeText(otp.this, "Ooops..Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Calls the registration service and, only when it returns a positive UserID, requests a new
     * code.
     */
    private void registerUser(String val) {
        new AsyncTask<String, Void, String>() {

            private String responseBody;
private String userId;
            int userIdNumber;

            @Override
            protected String doInBackground(String... strings) {
                try {

                    // The JSON body mixes fixed values with the phone number and the Globals
                    // fields for product, Google id, device id and birth year.
                    String URL_POST = "{\"Email\":" + "\"abc@gmail.com\"," + "\"UserName\":" + "\"abc\"," + "\"MobileOperator\":" + "\"idea\"," + "\"ProductCode\":" + "\"" + Globals.productCode + "\"," + "\"MobileNo\":" + "\"" + phoneNumber + "\"," + "\"MobileCircle\":" + "\"Maharashtra\"," + "\"MobileHandset\":" + "\"Samsung\"," + "\"MobileIMEINo\":" + "\"asdas\"," + "\"GoogleID\":" + "\"" + Globals.googleId + "\"," + "\"DeviceID\":" + "\"" + Globals.deviceId + "\"," + "\"DOBYear\":" + "\"" + Globals.dobYear + "\"" + "}";

                    responseBody = ApiClient.callService(URL_POST, "wsUserRegistrationUnhook", "json");


                } catch (Exception e) { }
                try {
                    JSONObject jObj = new JSONObject(responseBody);
                    userId = jObj.getString("UserID");
                    // userIdNumber stays 0 when the call fails or the "UserID" value is not an
                    // integer, so onPostExecute then reports failure.
                    userIdNumber = Integer.parseInt(userId.toString());
                } catch (Exception e) { }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if (userIdNumber > 0) {
                    requestOtp("");
                } else {
                    Toast.makeText(otp.this, "Registration Failed", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Shows a mm:ss countdown in timerView and swaps the verify button for the resend button when
     * the countdown ends.
     */
    public void startResendTimer(int time, final TextView timerView) {
        // The extra second makes the first tick show the full time. For a time of 180, the first
        // tick has about 180999 ms left, which gives 180 seconds.
        resendTimer = new CountDownTimer(time * 1000 + 1000, 1 * 1000) {


            public void onTick(long millisUntilFinishedTick) {

                int totalSeconds = (int) (millisUntilFinishedTick / 1000);
                // Drops whole hours, then splits the rest into minutes and seconds. 180 seconds
                // gives 03:00, and 3700 seconds gives 100, shown as 01:40.
                int secondsInHour = totalSeconds - totalSeconds / 3600 * 60 * 60;
                int minutes = secondsInHour / 60;
                timerView.setText("Resend OTP : " + String.format("%02d", (minutes)) + ":" + String.format("%02d", (secondsInHour - minutes * 60)));


            }

            public void onFinish() {
                timerView.setVisibility(View.INVISIBLE);
                verifyButton.setVisibility(View.INVISIBLE);
                resendButton.setVisibility(View.VISIBLE);

            }
        }.start();
    }

    /**
     * The receiver is unregistered first, so a further broadcast cannot start a second check while
     * this one runs.
     */
    public void verifyOtp() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        enteredOtp = otpInput.getText().toString();
        // Spaces are removed, so "12 34" compares as "1234".
        enteredOtp = enteredOtp.replace(" ", "");
        enteredOtp = enteredOtp.trim();
        if (enteredOtp.equals(serverOtp)) {
            prefsEditor.putString("Phone_no", phoneNumber);
            prefsEditor.putString("UserIdPro", Globals.userIdPro);
            prefsEditor.commit();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            // After a wrong code the receiver is registered again, so a later broadcast can still
            // fill in the code.
            LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("unhookedotp"));
            Toast.makeText(otp.this, "Wrong OTP", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        otpInput = (EditText) findViewById(R.id.edt_otp);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        resendButton = (Button) findViewById(R.id.btn_resend);
        timerText = (TextView) findViewById(R.id.downtimer);
        Bundle extras = getIntent().getExtras();
        mobileUserId = extras.getString("MobileUserId");
        phoneNumber = extras.getString("Phone_no");
        Globals.mobileNo = phoneNumber;
        Globals.userIdPro = mobileUserId;
        Log.d("MobileUser_Id", "" + mobileUserId);
        Log.d("phnno", "" + phoneNumber);


        SmsRetrieverClient client = SmsRetriever.getClient(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("unhookedotp"));
        // Starts Play services listening for the SMS. Neither outcome listener below takes any
        // action.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        // 180 seconds, so the resend button first appears after three minutes.
        startResendTimer(180, timerText);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enteredOtp = otpInput.getText().toString();
                verifyOtp();
            }
        });

        // Resending restarts the countdown and swaps the buttons back immediately, before the
        // registration call finishes.
        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerUser("");
                startResendTimer(180, timerText);
                verifyButton.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.INVISIBLE);
            }
        });
        // Requested last, after the receiver and timer are ready.
        requestOtp("");

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("unhookedotp"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // resendTimer is always set in onCreate, so it is non-null here.
        resendTimer.cancel();
        super.onDestroy();
    }


}
