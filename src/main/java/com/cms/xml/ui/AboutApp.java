/*
 * Shows an About screen with the app's version name and four buttons: a bug report by email, a
 * store rating link, a what's-new dialog and a license dialog. onCreate wires every button to this
 * activity's onClick, which dispatches on the view id and logs an analytics event for each action.
 * The bug report body is built from the device name that initViews and capitalize assemble, the
 * platform SDK level and the version name read from the package manager.
 */
package com.cms.xml.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.utils.AppUtils;

public class AboutApp extends BaseActivity implements View.OnClickListener
{
    Button reportBugButton;
    Button rateAppButton;
    Button disclaimerButton;
    Button allVersionButton;
    String version = "Unknown";
    String deviceModel = "Unknown";
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutapp);
        AppController.getInstance().trackScreenView("About App");
        scrollView = (ScrollView) findViewById(R.id.scroll1);
        reportBugButton = (Button) findViewById(R.id.reportabug);
        rateAppButton = (Button) findViewById(R.id.ratethisapp);
        disclaimerButton = (Button) findViewById(R.id.disclaimer);
        allVersionButton = (Button) findViewById(R.id.allversion);
        reportBugButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        disclaimerButton.setOnClickListener(this);
        allVersionButton.setOnClickListener(this);

        // GET APP VERSION
        PackageManager manager = getApplicationContext().getPackageManager();
        try
        {
            // Flag 0 asks for no extra package details, since only versionName is read; if the
            // package cannot be found, the version becomes the fallback text set below and the
            // trace is printed.
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            version = "UnKnown";
            e.printStackTrace();
        }
        // GET DEVICE MODEL
        deviceModel = Build.MODEL;

        TextView versionView = (TextView) findViewById(R.id.version);

        versionView.setText("Version : " + version);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.reportabug:
                // The screen is closed before the chooser opens, so returning from the email app
                // lands on the previous screen rather than here.
                finish();
                try
                {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.setType("message/rfc822");

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@mail.example" });

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Nepal Loadshedding Schedule");

                    // The body opens with the device name, SDK level and version, e.g. "Hi Samsung
                    // SM-G900 / 23 / 1.0" followed by two line breaks.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + initViews() + " / " + Build.VERSION.SDK_INT + " / " + version + "\n\n");

                    startActivity(Intent.createChooser(emailIntent, "Send Email To Developer"));
                    AppController.getInstance().trackEvent("About App", "Email Us", "Clicked on Email Us");
                }
                catch (ActivityNotFoundException ex)
                {
                    // Reached when no activity can take the chooser; the Snackbar is anchored to
                    // the scroll view found in onCreate.
                    Snackbar.make(scrollView, "There are no email clients installed.", Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.ratethisapp:
                finish();
                // The store app's URI is tried first, in its own task; the catch below falls back
                // to the web page.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cms.xml"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // No store app: the store's web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.cms.xml"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                AppController.getInstance().trackEvent("About App", "Rate App", "Clicked on Rate App");
                break;
            case R.id.allversion:
                Intent dialogue = new Intent(this, NLSDialogue.class);
                // Unlike the first two buttons, this one keeps the About screen open under the
                // dialog activity.
                dialogue.putExtra("NLS_DIALOGUE_KEY", "WHATSNEW");
                startActivity(dialogue);
                AppController.getInstance().trackEvent("About App", "What's New", "Viewed What's New");
                break;
            case R.id.disclaimer:
                AppUtils.showLicenseDialog(this);
                AppController.getInstance().trackEvent("About App", "Disclaimer", "Viewed Disclaimer");
                break;

        }
    }

    /**
     * If the model already begins with the manufacturer, only the model is used; otherwise the two
     * are joined with a space. E.g. manufacturer "samsung" and model "SM-G900" give "Samsung
     * SM-G900", while "Google" and "Google Pixel" give "Google Pixel". The startsWith test is
     * case-sensitive.
     */
    public String initViews()
    {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives "", and a string already
     * starting in uppercase is returned as is, e.g. "lge" becomes "Lge".
     */
    private String capitalize(String s)
    {
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
