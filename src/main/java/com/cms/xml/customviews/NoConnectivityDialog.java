/*
 * Shows a small untitled dialog about missing connectivity with two buttons: one closes it and
 * opens the device settings, the other only closes it.
 */
package com.cms.xml.customviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cms.xml.R;

public class NoConnectivityDialog extends DialogFragment implements View.OnClickListener {


    @Override
    public void onStart() {
        super.onStart();

        // Safety check
        if (getDialog() == null)
            return;

        // Set the width / height of the dialog.
        // Do the operation here because here, the Dialog exists already.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature must run before the window's content is set, which is why it is done here
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout to use as dialog or embedded fragment
        View dialogView = inflater.inflate(R.layout.fragment_no_connectivity_alert, null);
        TextView descView = dialogView.findViewById(R.id.connectionstatus);
        descView.setText(R.string.conndesc);
        Button connect = dialogView.findViewById(R.id.connect);
        connect.setText(R.string.yes);
        connect.setOnClickListener(this);
        Button cancleConn = dialogView.findViewById(R.id.cancleconn);
        cancleConn.setText(R.string.cancle);
        cancleConn.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect:
                // ConnectAction
                getDialog().dismiss();
                // ACTION_SETTINGS opens the main settings screen, leaving the user to pick the
                // network option.
                Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(dialogIntent);
                break;
            case R.id.cancleconn:
                // Cancle Action
                getDialog().dismiss();
                break;
        }
    }
}
