/*
 * Runs a flashlight screen that lights either the camera LED in torch mode or, when the torch is
 * disabled or fails, the screen itself painted in a chosen palette color. Every on/off path goes
 * through toggleFlash, which repaints the screen from the current flashOn value and then calls
 * turnFlashOn or turnFlashOff. Turning on with the torch enabled passes through the camera
 * permission check into enableTorch, which opens the camera and holds it until back or destroy
 * releases it. The flags flashOn, torchEnabled and torchUnsupported are shared by the checkbox,
 * toggle, power button and permission result handlers. Leaving the screen either finishes it or
 * shows an interstitial that loads only after the ad unit callbacks have arrived.
 */
package com.cms.xml.customviews;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.network.AdTask;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.ui.BaseActivity;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.PermissionPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class LEDFlashlight extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, AdTask.AdListener2 {
    /**
     * Request code that onRequestPermissionsResult matches to know a result belongs to the camera
     * request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1001;
    private final String logTag = LEDFlashlight.class.getName();
    /**
     * flashOn is the state toggleFlash flips. torchUnsupported is set by showTorchUnsupported and
     * never cleared here, so after one torch failure every later toggle lights only the screen.
     */
    private boolean flashOn = false, torchUnsupported = false;
    private Camera camera = null;
    /**
     * Filled by the first getParameters call and then reused for every flash mode change.
     */
    private Camera.Parameters cameraParameters = null;
    SurfaceHolder surfaceHolder = null;
    SurfaceView surfaceView = null;
    AudioManager audioManager = null;
    /**
     * Palette picked by onClick; the last entry equals the dark default wall color.
     */
    String[] colorOptions = new String[]{"#FF0000", "#00FF00", "#0000FF", "#FFFFFF", "#FFFF00", "#00FFFF", "#FF00FF", "#2e2e33"};
    /**
     * Wall color used while lit; wherever the screen itself is the light, the dark default is
     * swapped for white.
     */
    String selectedColor = "#2e2e33";
    /**
     * True drives the camera LED; false makes turnFlashOn and turnFlashOff leave the camera alone,
     * so only the screen color acts as the light.
     */
    boolean torchEnabled = true;
    int defaultColor = Color.parseColor("#2e2e33");
    /**
     * Read from the CLOSE_AFTER_USE extra; decides whether back finishes the screen or goes to the
     * ad or schedule path.
     */
    boolean closeAfterUse = false;
    /**
     * Used by applyScreenBrightness only when maximum is false; 50 gives a window brightness of
     * 0.5.
     */
    Integer brightnessPercent;
    LinearLayout palette, flashWall;
    CheckBox flashCheckBox;
    private Button powerButton;
    /**
     * Flash mode read just before torch is set; it is only logged when the flash is turned off.
     */
    private String previousFlashMode;
    /**
     * Built once on the first loadInterstitialAd call and reused for later loads.
     */
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashlight);
        AppController.getInstance().trackScreenView("LED Flashlight");
        // The ad unit lookup starts only with a network connection; without it no interstitial is
        // loaded, and back falls through to the schedule loader.
        if (ScheduleSync.isNetworkConnected(this)) {
            new AdTask(this).execute();
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the flag stays false, so back goes to the ad or schedule path rather than
        // finishing.
        if (extras != null) {
            closeAfterUse = extras.getBoolean("CLOSE_AFTER_USE");
        } else {
            closeAfterUse = false;
        }
        flashWall = findViewById(R.id.flash_wall);
        palette = findViewById(R.id.pallete);
        flashCheckBox = findViewById(R.id.enableflashlight);
        flashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.i(logTag, "Checkbox / flashstate:" + isChecked + " / " + flashOn);
                // Unchecking while lit first turns the light off with torchEnabled still true, so
                // the camera LED goes off, then toggles again with it false, so the screen stays
                // lit in its color while the camera is left untouched.
                if (!isChecked) {
                    if (flashOn) {
                        try {
                            toggleFlash();
                            torchEnabled = isChecked;
                            toggleFlash();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                torchEnabled = isChecked;
                // Checking while dark turns the light on through the camera path; checking while
                // already lit changes nothing more.
                if (isChecked) {
                    if (!flashOn) {
                        try {
                            toggleFlash();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        findViewById(R.id.tourch_bg_1).setOnClickListener(this);
        findViewById(R.id.tourch_bg_2).setOnClickListener(this);
        findViewById(R.id.tourch_bg_3).setOnClickListener(this);
        findViewById(R.id.tourch_bg_4).setOnClickListener(this);
        findViewById(R.id.tourch_bg_5).setOnClickListener(this);
        findViewById(R.id.tourch_bg_6).setOnClickListener(this);
        findViewById(R.id.tourch_bg_7).setOnClickListener(this);
        findViewById(R.id.tourch_bg_8).setOnClickListener(this);
        powerButton = findViewById(R.id.onoff);
        AppLog.i("LEDFlashlight", "Flashlight is" + (flashOn ? " " : " not ") + "on");
        // Forces full window brightness and keeps the display awake from the start.
        applyScreenBrightness(true);
        try {
            // Display SurfaceView Preview
            surfaceView = findViewById(R.id.PREVIEW);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            AppLog.e(logTag, "Error : Loading Preview");
            e.printStackTrace();
        }
        // ON/OFF TORCH
        try {
            setupPowerButton();
            // flashOn starts false, so this call lights up as soon as the screen opens, which with
            // the torch enabled also runs the camera permission check.
            toggleFlash();
        } catch (Exception e) {
            AppLog.e(logTag, "Error : switchOnOff");
        }
    }

    /**
     * Same on/off rules as the checkbox listener, driven by a ToggleButton's checked state.
     */
    public void onToggleClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        // Switching off while lit turns the light off using the torchEnabled value from before
        // this click.
        if (!on) {
            if (flashOn) {
                try {
                    toggleFlash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        torchEnabled = on;
        if (on) {
            if (!flashOn) {
                try {
                    toggleFlash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (flashOn) {
                selectedColor = "#2e2e33";
                try {
                    toggleFlash();
                    toggleFlash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupPowerButton() {
        AppLog.i("LEDFlashlight", "Setting up button");
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With the torch disabled the screen is the only light, so the dark default is
                    // replaced by white before toggling.
                    if (!torchEnabled) {
                        if (selectedColor.equalsIgnoreCase("#2e2e33")) {
                            selectedColor = "#FFFFFF";
                        }
                    }
                    toggleFlash();
                } catch (Exception e) {
                    AppLog.e(logTag, "Error : switchOnOff on click");
                    e.printStackTrace();
                }
                // Keeps the screen awake only while flashOn is true after the toggle.
                v.setKeepScreenOn(flashOn);
            }
        });
    }

    private void toggleFlash() {
        // updateFlashUi reads flashOn before it flips: going from off to on paints the selected
        // color, going from on to off paints the default. Calling it after the flip would invert
        // the look.
        updateFlashUi();
        if (flashOn) {
            // turnFlashOff always returns false and turnFlashOn always returns true, so flashOn
            // follows the request, not whether the LED actually changed.
            flashOn = turnFlashOff();
        } else {
            if (torchUnsupported) {
                showTorchUnsupported(true);
                // With no usable torch the lit wall counts as the light being on.
                flashOn = true;
            } else {
                flashOn = turnFlashOn();
            }
        }
    }

    /**
     * Example: with flashOn false the button gets on_p, the wall the selected color and the
     * palette stays visible; with flashOn true it gets off_p, the dark default and a hidden
     * palette.
     */
    private void updateFlashUi() {
        powerButton.setBackgroundResource(flashOn ? R.drawable.off_p : R.drawable.on_p);
        flashWall.setBackgroundColor(flashOn ? defaultColor : Color.parseColor(selectedColor));
        powerButton.refreshDrawableState();
        palette.setVisibility(flashOn ? View.INVISIBLE : View.VISIBLE);
    }

    private boolean turnFlashOff() {
        // With the torch disabled nothing on the camera is touched; updateFlashUi has already
        // reset the wall.
        if (torchEnabled) {
            if (!torchUnsupported) {
                try {
                    // Any exception from the camera here, including having none open, lands in the
                    // catch, which marks the torch unsupported and resets the wall to the default.
                    if (cameraParameters == null) {
                        cameraParameters = camera.getParameters();
                    }
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    AppLog.i(logTag, "Flash : Supported & Mode : " + previousFlashMode);
                } catch (Exception e) {
                    AppLog.i(logTag, "Flash : Not Supported ");
                    showTorchUnsupported(false);
                }
            } else {
                showTorchUnsupported(false);
            }
            AppLog.i("LEDFlashlight", "Turned flash off");
        }
        return false;
    }

    private boolean turnFlashOn() {
        if (torchEnabled) {
            // The LED is switched on either now, when the permission is already held, or later
            // from onRequestPermissionsResult once it is granted.
            checkCameraPermission();
        }
        return true;
    }

    /**
     * <p>Turns the torch on if the camera permission is granted, otherwise asks for it
     * <p>or, once the user has permanently denied it, points to the app settings
     */
    private void checkCameraPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The stored flag is set to true by onRequestPermissionsResult after a denial with no
            // rationale to show, so this branch means the system prompt will no longer appear and
            // the app settings page is the only way to grant it.
            if (!PermissionPrefs.isCameraPermissionGranted(this)) {
                // The rationale dialog asks first and only its OK button starts the request;
                // otherwise the request goes out at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(LEDFlashlight.this, R.style.AlertDialogStyle)
                            .setMessage(getResources().getString(R.string.permission_camera))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(LEDFlashlight.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                                }
                            }).create().show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            } else {
                new AlertDialog.Builder(LEDFlashlight.this, R.style.AlertDialogStyle)
                        .setMessage(getResources().getString(R.string.permission_camera))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Opens this app's details page in system settings as a separate
                                // task, and finish closes the flashlight screen behind it.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                finish();
                            }
                        }).create().show();
            }
        } else {
            enableTorch();
        }
    }

    /**
     * <p>start the torch and setting up the parameters for its flash mode
     * <p>and if some exception occurs while doing so then light up the screen instead
     */
    private void enableTorch() {
        try {
            // The camera is opened when none is held, and kept until onBackPressed or onDestroy
            // releases it.
            if (camera == null) {
                camera = Camera.open();
                camera.startPreview();
                camera.setPreviewDisplay(surfaceHolder);
            }
            // Parameters are read from the camera once and cached; later calls modify and reapply
            // the same object.
            if (cameraParameters == null) {
                cameraParameters = camera.getParameters();
            }
            // getSupportedFlashModes returns null on devices without flash settings, so the
            // logging line then throws and the catch falls back to the screen light.
            List<String> flashModes = cameraParameters.getSupportedFlashModes();
            AppLog.i(logTag, "MODE : " + flashModes.toString());
            String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            AppLog.i(logTag, "MODE : " + flashMode);
            previousFlashMode = cameraParameters.getFlashMode();
            cameraParameters.setFlashMode(flashMode);
            camera.setParameters(cameraParameters);
            AppLog.i("LEDFlashlight", "Turned flash on");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure marks the torch unsupported for the rest of this activity and lights the
            // wall in the selected color, or white if it is the default.
            showTorchUnsupported(true);
        }
    }

    /**
     * Both values set torchUnsupported; true lights the wall, swapping the dark default for white,
     * false resets it to the dark default. For example, status true with selectedColor "#2e2e33"
     * paints the wall white.
     */
    private void showTorchUnsupported(boolean status) {
        AppLog.i("LEDFlashlight", "Status : " + status + " >> Device FLASH_MODE_TORCH not supported");
        torchUnsupported = true;
        if (status) {
            if (selectedColor.equalsIgnoreCase("#2e2e33")) {
                selectedColor = "#FFFFFF";
            }
            flashWall.setBackgroundColor(Color.parseColor(selectedColor));
        } else {
            flashWall.setBackgroundColor(defaultColor);
        }
        flashWall.refreshDrawableState();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw.
        surfaceHolder = holder;
        try {
            // With no camera opened yet this call throws, and the failure is only logged.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            AppLog.i(logTag, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        try {
            // Same as surfaceCreated: a missing camera only logs; the holder is cleared only if
            // stopPreview succeeds.
            camera.stopPreview();
            surfaceHolder = null;
        } catch (Exception e) {
            AppLog.i(logTag, "Error : setting surface Destroyed preview: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        LinearLayout flashWall = findViewById(R.id.flash_wall);
        // The view ids do not follow array order: tourch_bg_1 takes index 3, tourch_bg_2 to
        // tourch_bg_4 take 0 to 2, and tourch_bg_5 to tourch_bg_8 take 4 to 7.
        switch (v.getId()) {
            case R.id.tourch_bg_2:
                selectedColor = colorOptions[0];
                break;
            case R.id.tourch_bg_3:
                selectedColor = colorOptions[1];
                break;
            case R.id.tourch_bg_4:
                selectedColor = colorOptions[2];
                break;
            case R.id.tourch_bg_1:
                selectedColor = colorOptions[3];
                break;
            case R.id.tourch_bg_5:
                selectedColor = colorOptions[4];
                break;
            case R.id.tourch_bg_6:
                selectedColor = colorOptions[5];
                break;
            case R.id.tourch_bg_7:
                selectedColor = colorOptions[6];
                break;
            case R.id.tourch_bg_8:
                selectedColor = colorOptions[7];
                break;
            default:
                break;
        }
        // The wall is repainted at once, even while the light is off; the next toggle on uses the
        // same selectedColor.
        flashWall.setBackgroundColor(Color.parseColor(selectedColor));
    }

    private void applyScreenBrightness(final boolean maximum) {
        AsyncTask<Void, Void, Void> brightnessTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (maximum) {
                        lp.screenBrightness = 1.0f;
                    } else {
                        // brightnessPercent is a 0 to 100 percentage turned into the window's 0.0
                        // to 1.0 scale; 75 gives 0.75.
                        lp.screenBrightness = brightnessPercent / 100.0f;
                    }
                    // FLAG_KEEP_SCREEN_ON holds the display awake for the whole window, apart from
                    // the power button's own setKeepScreenOn.
                    LEDFlashlight.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    LEDFlashlight.this.getWindow().setAttributes(lp);
                } catch (Exception e) {
                    AppLog.i(logTag, "Error : Screen Brightness");
                }
                return null;
            }
        };
        brightnessTask.execute();
    }

    @Override
    public void onBackPressed() {
        try {
            // With no camera open the calls throw and only log; otherwise the camera is stopped
            // and handed back before leaving.
            camera.stopPreview();
            camera.release();
            // Released: a later toggle opens the camera again.
            camera = null;
        } catch (Exception e) {
            AppLog.i(logTag, "Error While onBackPressed");
        }
        // super.onBackPressed is never called, so the screen closes only through finish or through
        // what the ad or schedule path starts.
        if (closeAfterUse) {
            AppLog.i(logTag, "Close After Use");
            finish();
        } else {
            AppLog.i(logTag, "ScheduleViewer");
            try {

                showInterstitialAd();
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // Releases a camera still held; the back path has already released and nulled it.
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            AppLog.i(logTag, "Error While onDestory adView");
        }
        super.onDestroy();
    }

    @Override
    public void onAdUnitReady(String adUnit) {
        AppLog.i(logTag, "onSetInterstitialAdId: " + adUnit);
        // Stores the unit in a static field that loadInterstitialAd reads, so it must arrive
        // before onAdFinished triggers the load.
        AdRequestFactory.interstitialAdUnitId = adUnit;
    }

    @Override
    public void onAdFinished() {
        // The interstitial starts loading only after this callback; until then showInterstitialAd
        // finds nothing loaded.
        loadInterstitialAd();
    }

    // Method to load the interstitial ads
    public void loadInterstitialAd() {
        // Each call builds a new InterstitialAd and replaces the previous one, along with its
        // listener.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdRequestFactory.interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppController.getInstance().trackEvent("LED Flashlight", "Interstitial Ad Load", "Loaded Interstitial Ad");
                AppLog.i(logTag, "interstial LOADED");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.i(logTag, "interstial add FAILED to load:");
            }

            @Override
            public void onAdLeftApplication() {
                AppLog.i(logTag, "onAdLeftApplication");
                AppController.getInstance().trackEvent("LED Flashlight", "Interstitial Ad Click", "Clicked on Interstitial Ad");
                super.onAdLeftApplication();
            }

        });
        if (adRequest != null) {
            interstitialAd.loadAd(adRequest);
        } else {
            adRequest = AdRequestFactory.createAdRequest();
            interstitialAd.loadAd(adRequest);
        }
    }

    // Method to show interstitial ads
    private void showInterstitialAd() {
        // If the ad is not loaded yet, or showing it throws, the schedule viewer is opened instead
        // with a slide transition.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            AppLog.i(logTag, "interstitial already loaded");
            try {
                interstitialAd.show();
                AppController.getInstance().trackScreenView("LED Flashlight Interstitial");
            } catch (Exception e) {
                e.printStackTrace();
                new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, this, "").execute();
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            AppLog.i(logTag, "interstitial already NOT loaded");
            new ScheduleLoaderTask(ScheduleLoaderTask.MODE_VIEW_SCHEDULE, this, "").execute();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // An interrupted request delivers empty results
                if (permissions.length == 0 || grantResults.length == 0) {
                    break;
                }
                String permission = permissions[0];
                // Both denial branches close the screen. The flag becomes true when no rationale
                // is to be shown, which makes the next checkCameraPermission go to the settings
                // dialog instead of asking again.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        PermissionPrefs.setCameraPermissionGranted(this, true);
                        finish();
                    } else {
                        PermissionPrefs.setCameraPermissionGranted(this, false);
                        finish();
                    }
                } else {
                    // flashOn was already set true by turnFlashOn, so granting only has to switch
                    // the LED on.
                    enableTorch();
                }
            }
        }
    }
}
