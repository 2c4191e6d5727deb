/*
 * Shows one of three notice dialogs chosen by the "NLS_DIALOGUE_KEY" extra and, when OK is
 * pressed, may open the next one. The keys chain WHATSNEW to WIDGET to MAP, and MAP ends the
 * chain, so starting at WHATSNEW shows all three in turn.
 */
package com.cms.xml.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.R;

public class NLSDialogue extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlsdialogue);
        AppController.getInstance().trackScreenView("NLS Dialog");
        // Key of the dialog to open after this one; it stays empty for MAP, for unknown keys and
        // when there are no extras, so OK then only closes.
        String capturedKey = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String key = extras.getString("NLS_DIALOGUE_KEY");
            // Keys match case-insensitively; MAP and WIDGET show an image, while WHATSNEW shows a
            // text message.
            if (key.equalsIgnoreCase("MAP")) {
                setTitle("Groups In Google Map");
                ImageView dialogImage = (ImageView) findViewById(R.id.dImage);
                dialogImage.setVisibility(View.VISIBLE);
                dialogImage.setImageResource(R.drawable.gmap);
            } else if (key.equalsIgnoreCase("WIDGET")) {
                setTitle("Two Different Widgets");
                ImageView dialogImage = (ImageView) findViewById(R.id.dImage);
                dialogImage.setVisibility(View.VISIBLE);
                dialogImage.setImageResource(R.drawable.hswidget);
                capturedKey = "MAP";
            } else if (key.equalsIgnoreCase("WHATSNEW")) {
                setTitle("What's New!");
                TextView messageView = (TextView) findViewById(R.id.dMessage);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.whatsnew);
                capturedKey = "WIDGET";
            }
        }
        // Final copy so the anonymous click listener can capture it.
        final String fCapturedKey = capturedKey;
        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog finishes before the next one starts, so pressing back from the next
                // one does not return here.
                finish();
                if (fCapturedKey.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), NLSDialogue.class);
                    intent.putExtra("NLS_DIALOGUE_KEY", fCapturedKey);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nlsdialogue, menu);
        return true;
    }
}
