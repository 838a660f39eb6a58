/*
 * Runs a phone-number check with a one-time code before sending stored purchase details to a
 * server as a cashback request. On start, loadCashbackStatus asks the server whether a request
 * already exists for the number saved in preferences; if one does, it opens MainActivity,
 * otherwise it shows the number form. The register button leads through fetchPushToken,
 * registerUser and fetchOtp to startResendTimer, and the code reaches verifyOtp either typed by
 * the user or parsed from an "unhookedotp" local broadcast. On a match, verifyOtp saves the phone
 * number and user id and calls saveCashbackDetails. The steps share serverOtp, phoneNumber, static
 * AppConfig fields and the visibility of the number and code layouts.
 */
package com.jalsanex.movietube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONObject;

public class PaytmVerfications extends AppCompatActivity {

    private Toolbar toolbar;
    EditText phoneEditText;
    Button registerButton;
    String phoneNumber;
    String mobileOperator;
    LinearLayout otpLayout;
    LinearLayout numberLayout;
    EditText otpEditText;
    /**
     * The code returned by fetchOtp, written on a background thread and compared on the UI thread
     * by verifyOtp; it stays null until a fetch parses a response, so any comparison before then
     * fails.
     */
    String serverOtp;
    String enteredOtp;
    Button verifyButton;
    Button resendButton;
    ProgressBar progressBar;

    TextView downTimerText;
    TextView cashbackStatusText;
    /**
     * Opened once in onCreate and reused by verifyOtp; commit writes synchronously to
     * "MyPrefsFile", the same file that loadCashbackStatus reads.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Kept so onDestroy can cancel the countdown; each successful fetchOtp assigns a new timer
     * here.
     */
    CountDownTimer resendTimer;

    /**
     * Registered in onCreate and again after a wrong code; verifyOtp unregisters it before
     * comparing, so a broadcast that arrives during a check is not handled.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {

        private String receivedMessage;

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("unhookedotp")) {
                try {
                    receivedMessage = intent.getExtras().getString("message");
                    if(receivedMessage!=null){
                        // The code is taken as the text after the first colon, up to the next
                        // space: "code:123456 is valid" splits to "123456 is valid" and then to
                        // "123456". A message with no colon throws ArrayIndexOutOfBoundsException,
                        // which the empty catch swallows.
                        String[] splitEmailId = receivedMessage.split(":");
                        String[] splitOtp = splitEmailId[1].split(" ");
                        String extractedOtp = splitOtp[0].toString();
                        // The parsed code goes into the text field first because verifyOtp reads
                        // the field, so auto-filled and typed codes take the same path.
                        otpEditText.setText(extractedOtp);
                        verifyOtp();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Asks the server to send a code to AppConfig.mobileNumber, which registerUser sets before
     * calling this, and starts the resend countdown once a numeric code is parsed.
     */
    private void fetchOtp(String registrationID) {

        String result=null;
        new AsyncTask<String, Void, String>() {

            private String response;

            @Override
            protected String doInBackground(String... key) {
                try{

                    String jsonString = "";

                    // Values are joined into the JSON text as they are, with no escaping.
                    jsonString = "{"+"\"MobileNo\":"+"\"" + AppConfig.mobileNumber + "\""+"}";
                    response = ApiClient.callService(jsonString, "wsOTPVerificationNew", "json");


                }
                catch(Exception e){
                }

                // Runs even when the call above threw; a null response makes the JSONObject
                // constructor throw, and the method returns null.
                try{

                    JSONObject jsonRootObject = new JSONObject(response);
                    serverOtp = jsonRootObject.getString("OTP");
                    // The code must parse as an int. For "12a4", a NumberFormatException leads to
                    // a null return, but serverOtp has already been assigned.
                    Integer.parseInt(serverOtp.toString());
                    return serverOtp;

                }
                catch(Exception e){
                }

                return null;
            }

            @Override
            protected void onPostExecute(String msg) {

                // A null result from doInBackground sends the user back to the number form.
                if(msg == null){
                    otpLayout.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(PaytmVerfications.this,"Ooops..Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A 60-second countdown; startResendTimer adds one second so the display starts at
                // 01:00.
                startResendTimer(60, downTimerText);

            }
        }.execute(result, null, null);
    }

    /**
     * Registers the entered number along with the push token, saves the returned UserID, and on
     * success switches to the code form and asks for a code.
     */
    private void registerUser(final String registrationID) {

        String result=null;
        new AsyncTask<String, Void, String>() {

            private String response;
            int userIdNumber;
            private String userIdText;

            @Override
            protected String doInBackground(String... key) {
                try{

                    String jsonString = "";

                    String googleId = registrationID;
                    // Stored here so that reRegisterUser can send the same GoogleID when the user
                    // asks for a new code.
                    AppConfig.googleId = googleId;

                    jsonString = "{" + "\"Email\":" +"\"abc@gmail.com\"" +
                            ",\"UserName\":" + "\"abc\"" +
                            ",\"MobileOperator\":" + "\""+mobileOperator+"\"" +
                            ",\"ProductCode\":" + "\""+AppConfig.productCode+"\"" +
                            ",\"MobileNo\":" + "\"" + phoneNumber + "\"" +
                            ",\"MobileCircle\":" + "\"Maharashtra\"" +
                            ",\"MobileHandset\":" + "\"Samsung\"" +
                            ",\"MobileIMEINo\":" + "\"asdas\"" +
                            ",\"GoogleID\":" + "\""+ googleId +"\"" +
                            ",\"DeviceID\":" + "\"" + AppConfig.deviceId + "\"" +
                            ",\"DOBYear\":" + "\"" + AppConfig.dobYear + "\"}";

                    response = ApiClient.callService(jsonString, "wsUserRegistrationUnhook", "json");

                    JSONObject jsonRootObject = new JSONObject(response);
                    // The UserID is written to AppConfig before it is checked as an integer, so a
                    // non-numeric id is still kept in AppConfig.
                    userIdText = jsonRootObject.getString("UserID");

                    AppConfig.userId =  userIdText ;

                    // userIdNumber defaults to 0 and stays 0 after any exception, so the check in
                    // onPostExecute also serves as the success flag.
                    userIdNumber = Integer.parseInt(userIdText.toString());
                    // Saved under "UserId"; verifyOtp later stores AppConfig.userId again under
                    // "UserIdPro".
                    SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("UserId", userIdText);

                    editor.commit();
                }
                catch(Exception e){
                }
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {

                // Only a positive id counts as success: "42" proceeds, while "0", "-1" or a failed
                // call shows the error toast.
                if(userIdNumber>0){
                    // Must run before fetchOtp, because fetchOtp builds its request from
                    // AppConfig.mobileNumber.
                    AppConfig.mobileNumber=phoneNumber;
                    otpLayout.setVisibility(View.VISIBLE);
                    numberLayout.setVisibility(View.GONE);
                    fetchOtp("");
                    Toast.makeText(PaytmVerfications.this,"OTP Sent", Toast.LENGTH_SHORT).show();
                }
                else{
                    otpLayout.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(PaytmVerfications.this,"Ooops..Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Used by the resend button. It repeats the registration call with the stored
     * AppConfig.googleId and the current phoneNumber, then requests a fresh code. It does not
     * update AppConfig.userId or preferences.
     */
    private void reRegisterUser(String registrationID) {

        String result=null;
        new AsyncTask<String, Void, String>() {

            private String response;
            int userIdNumber;
            private String userIdText;

            @Override
            protected String doInBackground(String... key) {
                try{

                    String jsonString = "";

                    jsonString = "{"+"\"Email\":"+"\"abc@gmail.com\""+
                            ",\"UserName\":"+"\"abc\""+
                            ",\"MobileOperator\":"+"\"idea\""+
                            ",\"ProductCode\":"+"\""+AppConfig.productCode+"\""+
                            ",\"MobileNo\":"+"\""+phoneNumber+"\""+
                            ",\"MobileCircle\":"+"\"Maharashtra\""+
                            ",\"MobileHandset\":"+"\"Samsung\""+
                            ",\"MobileIMEINo\":"+"\"asdas\""+
                            ",\"GoogleID\":"+"\""+AppConfig.googleId+"\""+
                            ",\"DeviceID\":"+"\""+AppConfig.deviceId+"\""+
                            ",\"DOBYear\":"+"\""+AppConfig.dobYear+"\""+"}";

                    response = ApiClient.callService(jsonString, "wsUserRegistrationUnhook", "json");

                    JSONObject jsonRootObject = new JSONObject(response);
                    userIdText = jsonRootObject.getString("UserID");

                    userIdNumber = Integer.parseInt(userIdText.toString());
                }
                catch(Exception e){
                }
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {

                if(userIdNumber>0){
                    // fetchOtp also restarts the countdown that brings the resend button back.
                    fetchOtp("");
                }
                else{
                    Toast.makeText(PaytmVerfications.this,"Ooops..Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the purchase fields held in AppConfig together with the verified number. On a "true"
     * Result it shows the status text and opens MainActivity.
     */
    private void saveCashbackDetails() {

        String result=null;
        new AsyncTask<String, Void, String>() {

            private String response;
            private String result;

            @Override
            protected String doInBackground(String... key) {
                try{

                    String jsonString = "";
                    // Reset so that an exception before the assignment below leaves null, which
                    // onPostExecute treats as failure.
                    result = null;

                    String productCode = AppConfig.sku;
                    String purchaseDate = AppConfig.purchaseDate;
                    String purchaseOrderId = AppConfig.purchaseOrderId;
                    String purchaseToken = AppConfig.purchaseToken;
                    String purchaseHistory = AppConfig.purchaseHistory;

                    jsonString = "{" + "\"ProductCode\":" + "\"" + AppConfig.productCode + "\"" +
                            ",\"MobileNo\":" + "\"" + phoneNumber+ "\"" +
                            ",\"SKU\":" + "\""+productCode+"\""+
                            ",\"PurchaseDate\":" + "\""+purchaseDate+"\""+
                            ",\"PurchaseOrderId\":" + "\""+purchaseOrderId+"\""+
                            ",\"PurchaseToken\":" + "\""+purchaseToken+"\""+
                            ",\"PurchaseHistory\":" + "\""+purchaseHistory+"\""+
                            "}";
                    response = ApiClient.callService(jsonString, "wsUserSaveCBDetails", "json");

                    JSONObject jsonRootObject = new JSONObject(response);
                    result = jsonRootObject.getString("Result");

                }
                catch(Exception e){
                }
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {

                // The comparison ignores case, so "True" and "TRUE" also count as success; a
                // missing or null Result shows the error toast.
                if(result == null || !result.toLowerCase().equals("true")){
                    Toast.makeText(PaytmVerfications.this,"Ooops..Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(PaytmVerfications.this, "Your request has been sent successfully. You will receive the cashback within 48 hours", Toast.LENGTH_LONG).show();
                cashbackStatusText.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
                // SINGLE_TOP reuses MainActivity if it is already on top of the task instead of
                // stacking another copy.
                Intent i = new Intent(PaytmVerfications.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        }.execute(null, null, null);
    }

    /**
     * Checks whether a cashback request exists for the number saved under "Phone_no". On first use
     * the stored value is empty, and the empty string is sent as MobileNo.
     */
    private void loadCashbackStatus() {

        String result=null;
        new AsyncTask<String, Void, String>() {

            private String response;
            private String result;

            @Override
            protected void onPreExecute() {

                // Both forms stay hidden while the request runs, so the user cannot submit before
                // the status is known.
                progressBar.setVisibility(View.VISIBLE);
                numberLayout.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(String... key) {

                try {
                    String productCode = AppConfig.sku;
                    SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    String inputPhone = prefs.getString("Phone_no", "");

                    String jsonString;
                    jsonString = "{" +
                            "\"ProductCode\":" +"\""+AppConfig.productCode+"\"" +
                            ",\"MobileNo\":" + "\"" + inputPhone + "\""+
                            ",\"SKU\":" + "\""+productCode+"\""+
                            "}";


                    response = ApiClient.callService(jsonString, "wsUserGetCBDetails", "json");
                }
                catch(Exception e){
                }

                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    // Result is assigned before Message is read, so a response with no Message
                    // still keeps the Result value.
                    result = jsonRootObject.getString("Result");
                    String resultMsg = jsonRootObject.getString("Message");
                }
                catch(Exception e){

                }

                return null;
            }

            @Override
            protected void onPostExecute(String msg) {

                progressBar.setVisibility(View.GONE);
                // Any outcome other than "true", including a failed call, shows the number form so
                // the user can apply.
                if(result != null && result.toLowerCase().equals("true")){

                    cashbackStatusText.setText("You have already applied for Paytm Cashback and its under process");
                    cashbackStatusText.setVisibility(View.VISIBLE);
                    numberLayout.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.GONE);
                    Toast.makeText(PaytmVerfications.this,"You have already applied for Paytm Cashback and its under process", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(PaytmVerfications.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);


                }
                else{
                    numberLayout.setVisibility(View.VISIBLE);
                    otpLayout.setVisibility(View.GONE);
                }
            }
        }.execute(null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_verfications);

        // Set a toolbar which will replace the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // This inflated instance replaces the custom view set above, so the back icon found in it
        // is the one shown and the one that gets the listener.
        LinearLayout backhome = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_layout, null);

        ImageView back = (ImageView) backhome.findViewById(R.id.back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(backhome);
        // The search icon is looked up in the toolbar and opens MainActivity without flags.
        ImageView search = (ImageView) toolbar.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(PaytmVerfications.this, MainActivity.class);
                startActivity(i);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ImageView fav = (ImageView) toolbar.findViewById(R.id.search2);

        fav.setVisibility(View.GONE);

        phoneEditText = (EditText) findViewById(R.id.edt_phno);
        registerButton = (Button) findViewById(R.id.btn_register);
        otpLayout = (LinearLayout) findViewById(R.id.otplayout);
        numberLayout = (LinearLayout) findViewById(R.id.numberlayout);

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        otpEditText = (EditText) findViewById(R.id.edt_otp);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        resendButton = (Button) findViewById(R.id.btn_resend);
        downTimerText = (TextView)findViewById(R.id.downtimer);
        cashbackStatusText = (TextView) findViewById(R.id.cbstatus);
        TextView tnc_link=(TextView)findViewById(R.id.tc);;
        // OR-ing in the underline flag keeps the paint flags the view already has.
        tnc_link.setPaintFlags(tnc_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tnc_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaytmVerfications.this, CoomnWebView.class);
                intent.putExtra("url","https://terms.example/Paytm%20Cashback%20T%26C.htm");
                intent.putExtra("name","Movie Tube");
                startActivity(intent);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The value is read untrimmed, so spaces count toward the length.
                phoneNumber = phoneEditText.getText().toString();
                // The operator sent by registerUser is fixed here, not taken from input.
                mobileOperator = "idea";

                if (phoneEditText.getText().toString().trim().equalsIgnoreCase(""))

                    phoneEditText.setError("Please Enter Valid Mobile Number");

                // Only a length of exactly 10 passes: 9 or 11 characters set the error. An empty
                // field fails both checks and gets the same error.
                if (!(phoneNumber.length() >= 10) || !(phoneNumber.length() <= 10)) {
                    phoneEditText.setError("Please Enter Valid Mobile Number");
                } else
                {


                    // The push token is fetched first because registerUser needs it as GoogleID.
                    fetchPushToken();

                }

            }
        });

        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // Registered on the local broadcast manager, so only broadcasts sent inside this app with
        // action "unhookedotp" reach otpReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("unhookedotp"));

        // Starts Google Play services SMS retrieval; both result listeners are empty, so a failure
        // to start goes unnoticed, and typing the code still works.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // successfully started listening for the SMS
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start the listener process
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enteredOtp = otpEditText.getText().toString();
                verifyOtp();

            }
        });

        // Requests a new code and hides resend until the next countdown ends, which shows it
        // again.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reRegisterUser("");
                verifyButton.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.INVISIBLE);
            }
        });
        // Called last, after every view is bound, because its onPreExecute and onPostExecute
        // change the progress bar and layouts.
        loadCashbackStatus();
    }
    /**
     * The listener is tied to this activity, so it is dropped when the activity stops. Only
     * success is handled: if getting the token fails, registration never starts.
     */
    public void fetchPushToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                try{
                    String pushToken= instanceIdResult.getToken();
                    AppConfig.googleId = pushToken;
                    registerUser(pushToken);
                }
                catch (Exception e){

                }

            }
        });
    }

    public void startResendTimer(int sec, final TextView textView) {

        // One extra second lets the first tick show the full value: sec=60 gives 61000 ms, and a
        // first tick at about 60998 ms shows "01:00".
        final int second = (sec*1000)+1000;


        resendTimer = new CountDownTimer(second, 1000){

            // After the countdown ends, the code can no longer be submitted; only resend is
            // offered.
            @Override
            public void onFinish() {

                textView.setVisibility(View.INVISIBLE);
                verifyButton.setVisibility(View.INVISIBLE);
                resendButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTick(long l) {

                // For l=75400: second=75, hourToSecond=0, minuteToSecond=1, and the final second
                // is 75-0-60=15, shown as "01:15". Whole hours are left out of the text.
                int second = (int)(l/1000);
                int hourToSecond = (second/3600) * (60) * (60);
                second = second-hourToSecond;
                int minuteToSecond = second/60;
                second = (int)(l/1000)-hourToSecond-(60)*minuteToSecond;
                textView.setText("Resend OTP : "+String.format("%02d", minuteToSecond)+":"+String.format("%02d", second));
            }
        }.start();

    }

    /**
     * Compares the field text, with all spaces removed, to serverOtp. A match stores the number
     * and user id, starts the cashback request and logs an analytics event; otherwise it listens
     * for the next code again.
     */
    public void verifyOtp() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        enteredOtp = otpEditText.getText().toString();
        enteredOtp = enteredOtp.replace(" ", "");
        enteredOtp = enteredOtp.trim();
        // If serverOtp is still null, equals returns false and the wrong-code path runs.
        if(enteredOtp.equals(serverOtp)){

            // Saved before the cashback request so that a later loadCashbackStatus queries this
            // number.
            prefsEditor.putString("Phone_no", phoneNumber);
            prefsEditor.putString("UserIdPro", AppConfig.userId);
            prefsEditor.commit();
            // The request runs in the background; the analytics event below is logged at once,
            // whatever the server answers.
            saveCashbackDetails();


            FirebaseAnalytics fireAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "MobileRegistered");
            fireAnalytics.logEvent("MobileRegistered", params);

        }
        else{

            // Registering again lets a later code broadcast retry the check.
            LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("unhookedotp"));
            Toast.makeText(PaytmVerfications.this,"Wrong OTP", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from changing views of a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        if(resendTimer != null){
            resendTimer.cancel();
        }
        super.onDestroy();
    }

}
