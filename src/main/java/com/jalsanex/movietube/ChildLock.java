/*
 * Keeps a four-digit child-lock PIN in the private preferences file and uses one submit button for
 * two modes. In validate mode, an entry that matches the stored PIN starts MainActivity and closes
 * this screen; any other entry gets an error. In set-up mode, the first four-character entry is
 * held in firstEntry. A matching second entry stores the PIN, sets "isChildLock" to true and
 * closes the screen. A mismatch sends the user back to the first entry.
 */
package com.jalsanex.movietube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The child-lock PIN. Opened with "openFor"="Validate" it asks for the PIN and opens MainActivity;
 * opened without it, it sets a new PIN (entered twice) and switches the lock on.
 */
public class ChildLock extends AppCompatActivity {
    static final String PREFS = "MyPrefsFile";
    static final String PIN = "childLockPin";
    /**
     * Holds the first set-up entry until it is confirmed; null means the next valid entry counts
     * as a first entry. It is a plain instance field, so a recreated activity asks for both
     * entries again.
     */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_lock);
        // The mode is fixed once per screen: any "openFor" value other than "Validate", or none at
        // all, means set-up.
        final boolean validate = "Validate".equals(getIntent().getStringExtra("openFor"));
        final TextView title = (TextView) findViewById(R.id.txtTitle);
        final EditText pinInput = (EditText) findViewById(R.id.edtPin);
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        title.setText(validate ? "Enter PIN" : "Set a 4 digit PIN");
        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                // The field is cleared before the entry is checked, so every attempt, including
                // one that fails, starts from an empty box.
                pinInput.setText("");
                if (validate) {
                    // If no PIN is stored, getString gives null and pin.equals(null) is false, so
                    // validation can never pass until a PIN has been set.
                    if (pin.equals(prefs.getString(PIN, null))) {
                        startActivity(new Intent(ChildLock.this, MainActivity.class));
                        finish();
                    } else {
                        pinInput.setError("Wrong PIN");
                    }
                } else if (pin.length() != 4) {
                    pinInput.setError("Enter 4 digits");
                } else if (firstEntry == null) {
                    firstEntry = pin;
                    title.setText("Confirm PIN");
                } else if (pin.equals(firstEntry)) {
                    // The PIN and the lock flag go into one editor, so both are written together;
                    // apply writes to disk in the background.
                    prefs.edit().putString(PIN, pin).putBoolean("isChildLock", true).apply();
                    finish();
                } else {
                    // On a mismatch the pending first entry is dropped, so the user must enter
                    // both PINs again.
                    firstEntry = null;
                    title.setText("Set a 4 digit PIN");
                    pinInput.setError("PINs do not match");
                }
            }
        });
    }
}
