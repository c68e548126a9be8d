/*
 * Two rows open their own screens with the same forward slide animation, and the toolbar's up
 * arrow just finishes this screen so the previous one shows again. Nothing is read or stored here;
 * PassCodeActivity and FakePasscodeActivity do the work.
 */
package com.lanvozo.lockphotos;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings opened from the drawer: change the passcode, or set the fake passcode.
 */
public class SettingsActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed first, or getSupportActionBar on the next lines has no bar
        // to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ll_change_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PassCodeActivity asks for the old passcode first in this mode.
                Intent intent = new Intent(SettingsActivity.this, PassCodeActivity.class);
                // The mode travels as the enum's string form under "pass_code_action", so
                // PassCodeActivity must read that key and match that form.
                intent.putExtra("pass_code_action", PassCodeActivity.PassCodeMode.CHANGE_PASSWORD_ACTION.toString());
                startActivity(intent);
                // Called right after startActivity so this transition replaces the default one.
                overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });

        findViewById(R.id.ll_fake_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, FakePasscodeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow turned on in onCreate; finishing returns to whatever
        // screen started this one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
