/*
 * Settings screen with one switch that mirrors the isChildLock flag in MyPrefsFile. Turning it on
 * opens ChildLock instead of writing the flag here, while turning it off writes false at once.
 * onResume re-reads the flag, so after returning the switch shows whatever the preference now
 * holds.
 */
package com.jalsanex.movietube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

    public class EnableChildLock extends AppCompatActivity {
    SwitchCompat childLockSwitch;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_child_lock);


        childLockSwitch = (SwitchCompat) findViewById(R.id.switchButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The custom view is set twice, and the second call installs the inflated layout whose
        // back icon gets the listener below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        ImageView imgview = (ImageView) layout.findViewById(R.id.back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(layout);
        // Both icons are looked up within the toolbar. search closes the screen like back does,
        // and search2 is hidden.
        ImageView imgview2 = (ImageView) toolbar.findViewById(R.id.search);
        ImageView imgview3 = (ImageView) toolbar.findViewById(R.id.search2);
        imgview3.setVisibility(View.GONE);
        imgview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        imgview2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        final SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Set before the listener is attached, so this first state does not open ChildLock.
        if (pref.getBoolean("isChildLock", false)) {
            childLockSwitch.setChecked(true);
        } else {
            childLockSwitch.setChecked(false);
        }
        // One editor is reused for every switch-off.
        final SharedPreferences.Editor editor = pref.edit();
        childLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The on path leaves the flag to ChildLock. If the flag is still false when this
                // screen returns, onResume turns the switch back off.
                if (isChecked) {
                    Intent intent = new Intent(EnableChildLock.this,
                            ChildLock.class);
                    startActivity(intent);

                } else {
                    editor.putBoolean("isChildLock", false);
                    editor.apply();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored value differs, setChecked fires the listener above. A change to off writes
        // false again, which leaves the flag as it was.
        childLockSwitch.setChecked(getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("isChildLock", false));
    }
}
