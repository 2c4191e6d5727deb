/*
 * Activity that shows a connection message with OK and Cancel buttons. Both buttons close the
 * screen, and OK also opens the system Settings screen. The toolbar becomes the action bar only
 * when the layout contains one.
 */
package com.cms.xml.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.ui.BaseActivity;

public class ConnectionCheck extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connectivitycheck);
        setupToolbar();
        TextView alertText = (TextView) findViewById(R.id.connectionstatus);
        alertText.setText(R.string.conndesc);

        Button ok_btn = (Button)findViewById(R.id.connect);
        ok_btn.setText(R.string.ok);
        // The activity handles clicks for both buttons itself, and onClick tells them apart by
        // view id.
        ok_btn.setOnClickListener(this);

        Button cancel_btn = (Button)findViewById(R.id.cancleconn);
        cancel_btn.setText(R.string.cancle);
        cancel_btn.setOnClickListener(this);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_base);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.connect:
                // finish only marks this activity for closing and execution continues, so Settings
                // still starts and this screen does not remain behind it.
                finish();
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(settingsIntent);
                break;
            case R.id.cancleconn:
                finish();
                break;
            default:
                // ignore
        }
    }
}
