/*
 * Static helpers used across the app. They show a custom message dialog, a license dialog and a
 * toast, remove an image from the image loader's disk cache, and check whether a package is
 * installed. They also pick the app typeface from preferences and reschedule alarms after an
 * upgrade. The chosen typeface is kept in the public static appTypeface field for other code to
 * read. Settings come from the default shared preferences and from SettingsPrefs.
 */
package com.cms.xml.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.alarmmanager.AutoUpdateAlarm;
import com.cms.xml.alarmmanager.NotificationAlarm;
import com.cms.xml.data.SettingsPrefs;
import com.cms.xml.homescreenwidget.WidgetProvider;

public class AppUtils {

    /**
     * Stays null until loadCustomFont runs; code that reads it before then gets null.
     */
    public static Typeface appTypeface = null;
    private static int fontMode = 1;

    /**
     * Removes only the disk-cached copy stored under this URL, through the ImageLoader singleton.
     */
    public static void removeCachedImage(String imageUrl){
        ImageLoader.getInstance().getDiskCache().remove(imageUrl);
    }



    public static void showCustomDialog(Activity context , String title, String msg)
    {
        // If either the title or the message is empty, no dialog is shown and the method returns
        // silently.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(msg))
            return;

        final Dialog dialog = new Dialog(context);
        // The platform title bar is dropped because the inflated layout has its own textTitle
        // view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_custom_dialog_gcm, null);
        dialog.setContentView(layout);



        // set the custom dialog components - text and button
        TextView title1 = (TextView)layout.findViewById(R.id.textTitle);
        final TextView text = (TextView) layout.findViewById(R.id.textMessage);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectionStart and getSelectionEnd return -1 when the text has no selection,
                // so a tap on the message closes the dialog only when the TextView reports a
                // position.
                int start = text.getSelectionStart() ;
                int end = text.getSelectionEnd() ;
                if(start != -1 || end != -1){
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception exception){
                        exception.printStackTrace();
                    }

                }
            }
        });
        // Lets a message longer than the view scroll inside the dialog.
        text.setMovementMethod(new ScrollingMovementMethod());
        title1.setText(title);
        text.setText(msg);

        Button dialogButton = (Button) layout.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void checkVersionUpgrade(Context context){
        // The upgrade steps run once per new version: the stored code is compared with the
        // installed versionCode and replaced when lower. Example: stored 12, installed 13 stores
        // 13 and reschedules; the next call sees 13 against 13 and does nothing. If the package
        // lookup fails, versionCode stays 0, so the branch runs only if the stored value is
        // negative.
        int storedVersion = SettingsPrefs.getNlsInt(context, "version_number");
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {}
        if(versionCode > storedVersion) {
            SettingsPrefs.putNlsInt(context, "version_number", versionCode);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


            //Setup reminder if setting wants it
            boolean setNot = sharedPreferences.getBoolean("enablenotification", false);
            // Alarms are set up again after an upgrade, but only for features the user enabled;
            // both preferences default to false.
            if (setNot == true) {
                NotificationAlarm.scheduleDummyAlarm(context);
            }

            // check if auto update in background is checked or not
            boolean autoUpdate = sharedPreferences.getBoolean("checkautoupdate", false);
            if (autoUpdate == true) {
                AppLog.i(WidgetProvider.class.getName(), "On Receive : Auto Update Alarm Started");
                AutoUpdateAlarm.scheduleAutoUpdate(context, 0L);
            }
        }
    }

    /**
     * The inflated layout is shown in an alert dialog whose only button closes it; the user's
     * choice is not stored.
     */
    public static void showLicenseDialog(Context context){
        View alertView = LayoutInflater.from(context).inflate(R.layout.liscence, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                context);
        builder.setView(alertView)
                .setTitle("I Agree")
                .setPositiveButton("I Agreee", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    public static void loadCustomFont(Context context){
        // Roboto is loaded first as the default, so appTypeface is set even when the preference is
        // off.
        appTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean customFont = sharedPreferences.getBoolean("nepalicustomfont", false);
        // madan.ttf is used only when both the nepalicustomfont preference and
        // NepaliLocalizer.nepaliEnabled are true; every other case keeps Roboto.
        if(customFont){
            if (NepaliLocalizer.nepaliEnabled) {
                appTypeface = Typeface.createFromAsset(context.getAssets(), "madan.ttf");
            } else {
                appTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
        }
    }

    public static boolean isPackageInstalled(Context context,String packagename)
    {
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException for a package that is not on the device, and
        // the catch turns that into false.
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(Context context,String content){
        new a.a.a.a.a.a.a_2.a_3(context)
                            .a(content)
                            .a(0)
                            .d(R.drawable.toast_background)
                            .b(16)
                            .c(R.color.White)
                            .a()
                            .show();
    }
}
