/*
 * A toolbar whose up arrow closes the screen, and a buy button. A successful purchase sets the
 * shared MyApplication.isPremium flag in memory, which ShowFullImage checks before loading ads,
 * and then the screen closes. A failed one shows a long toast and keeps the user here to try
 * again.
 */
package com.lanvozo.lockphotos;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.billing.standin.Billing;
import com.lanvozo.lockphotos.app.MyApplication;

/**
 * Describes the Pro version (hidden app icon, no ads) and buys it. Only a paid answer from the
 * billing service turns premium on.
 */
public class UpgradeProActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_pro_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.upgrade));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase result comes back straight from this call, so it is checked here on
                // the click.
                if (Billing.purchase(UpgradeProActivity.this, MyApplication.PREMIUM_SKU)) {
                    // Not saved here; at the next start MyApplication.onCreate reads it again from
                    // the billing service.
                    MyApplication.isPremium = true;
                    finish();
                } else {
                    Toast.makeText(UpgradeProActivity.this,
                            getResources().getString(R.string.purchase_not_completed),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow turned on in onCreate.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
