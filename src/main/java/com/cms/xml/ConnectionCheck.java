/*
 * Shows a no-internet notice with two buttons: OK closes the screen and opens the system Settings,
 * and Cancel only closes it.
 */
package com.cms.xml;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class ConnectionCheck extends SherlockActivity implements View.OnClickListener{
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.connectivitycheck);
	
	setTitle(R.string.nointernet);
	TextView tx = (TextView)findViewById(R.id.connectionstatus);
	tx.setText(R.string.conndesc);
	Button btncon = (Button)findViewById(R.id.connect);
	btncon.setText(R.string.ok);
	btncon.setOnClickListener(this);
	// The same local is reused for the second button. Both buttons share this activity as their
	// click listener, and onClick tells them apart by view id.
	btncon = (Button)findViewById(R.id.cancleconn);
	btncon.setText(R.string.cancle);
	btncon.setOnClickListener(this);
}
@Override
public void onClick(View vClick) {
	
	switch (vClick.getId()) {
	case R.id.connect:
		finish();
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);	
		
		break;
	case R.id.cancleconn:
		finish();
		break;
	}
	
	
}
}
