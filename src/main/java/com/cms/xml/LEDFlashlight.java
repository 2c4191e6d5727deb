/*
 * Full-screen flashlight activity that lights either the camera LED in torch mode or, when the LED
 * is disabled or unusable, the screen itself in a chosen colour. The checkbox, the toggle and the
 * on/off button all route through switchOnOff, which flips mIsFlashOn using turnFlashOn and
 * turnFlashOff. Those return fixed values, so the on/off state flips even when only the screen is
 * lit. The camera and its Parameters are opened on the first turn-on and cached in mCamera and p,
 * and the preview is attached through the SurfaceHolder callbacks. Screen brightness is forced to
 * full on create and restored on pause, which also finishes the activity.
 */
package com.cms.xml;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.cms.utils.AdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class LEDFlashlight extends SherlockActivity implements
		SurfaceHolder.Callback, OnClickListener {
	private final String TAG = LEDFlashlight.class.getName();
	View v;
	private String mFlashMode;
	private Button onOffButton;
	private boolean mIsFlashOn = false;
	private boolean flashNotSupported = false;
	private Camera mCamera = null;
	private Parameters p = null;
	SurfaceHolder mHolder = null;
	AdView adView;
	Button battery;
	LinearLayout ll, pallete;
	CheckBox cbEnableFlashLight;
	AudioManager audioManager = null;
	private SoundPool soundPool;
	private int soundID;
	/**
	 * Palette picked by onClick; the last entry equals the dark off colour used for offBgColor.
	 */
	String[] bgColor = { "#FF0000", // "RED"
			"#00FF00", // "GREEN"
			"#0000FF", // "BLUE"
			"#FFFFFF", // "WHITE"
			"#FFFF00", // "YELLOW"
			"#00FFFF", // "CYAN"
			"#FF00FF", // "MAGENTA"
			"#2e2e33"};
	
	/**
	 * Colour painted on the wall while lit; the dark value means no colour was chosen, and several
	 * paths swap it for white so the screen light is visible.
	 */
	String myColor = "#2e2e33"; 
	/**
	 * When false, turnFlashOn and turnFlashOff leave the camera alone and only the screen colour
	 * changes.
	 */
	boolean enableFlashLight = true;
	/**
	 * Brightness percent saved by setScreenBrightness(true) and read back by
	 * setScreenBrightness(false).
	 */
	Integer oriBrightnessValue;
	int offBgColor = Color.parseColor("#2e2e33");
	/**
	 * Taken from the CLOSE_AFTER_USE extra; onBackPressed then finishes instead of running
	 * ScheduleViewer.
	 */
	boolean closeAfterUse = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight);
		Bundle xtras = getIntent().getExtras();
		if (xtras != null) {
			closeAfterUse = xtras.getBoolean("CLOSE_AFTER_USE");
		}
		else
			closeAfterUse = false;
		ll = (LinearLayout) findViewById(R.id.flash_wall);
		pallete = (LinearLayout) findViewById(R.id.pallete);
		cbEnableFlashLight = (CheckBox) findViewById(R.id.enableflashlight);
		cbEnableFlashLight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.d(TAG, "Checkbox / flashstate:"+isChecked+" / "+mIsFlashOn);
				// Unchecking while lit first switches off with the LED still enabled, so the torch
				// goes out, then disables it and switches on again so the light stays on as screen
				// only.
				if(!isChecked && mIsFlashOn) {
					try {
						switchOnOff();
						enableFlashLight = isChecked;
						switchOnOff();
					} catch (Exception e) {	e.printStackTrace(); }
				}
				enableFlashLight = isChecked;
				// Checking while off turns the light on, now with the LED.
				if(isChecked && !mIsFlashOn) {
					try {
						switchOnOff();
					} catch (Exception e) {
						e.printStackTrace();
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
		
		onOffButton = (Button) findViewById(R.id.onoff);
		Log.d("LEDFlashlight", "Flashlight is" + (mIsFlashOn ? " " : " not ")+"on");
		// Full brightness is requested before the light starts; onPause restores the saved value.
		setScreenBrightness(true); 
		try {
			preview = (SurfaceView) findViewById(R.id.PREVIEW);
			mHolder = preview.getHolder();
			mHolder.addCallback(this);
			// Push-buffer surfaces are what camera preview needs on older platform versions.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			Log.e(TAG, "Error : Loading Preview");
			e.printStackTrace();
		}
		try {
			// The light is switched on as soon as the activity opens; a failure is only logged.
			setupButton();
			switchOnOff();
		}
		catch (Exception e) {
			Log.e(TAG, "Error : switchOnOff");
		}
	}

	/**
	 * Enables or disables the LED the same way the checkbox handler does.
	 */
	public void onToggleClicked(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if(!on && mIsFlashOn) {
			try {switchOnOff();} catch (Exception e) {e.printStackTrace();}
		}
		enableFlashLight = on;
		if(on && !mIsFlashOn) {
			try {
				switchOnOff();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(on && mIsFlashOn) {
			myColor = "#2e2e33";
			try {
				switchOnOff();
				switchOnOff();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setupButton() {
		Log.d("LEDFlashlight", "Setting up button");
		onOffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With the LED disabled a dark colour would leave nothing lit, so white is
					// used instead.
					if(enableFlashLight==false && myColor.equalsIgnoreCase("#2e2e33"))
						myColor="#FFFFFF";
					switchOnOff();
				} catch (Exception e) {
					Log.e(TAG, "Error : switchOnOff on click"); e.printStackTrace();
				}
				// Keeps the screen awake only while the light is on.
				v.setKeepScreenOn(mIsFlashOn);
			}
		});
	}
	
	/**
	 * Requests a banner; the view is shown only once an ad loads and hidden when loading fails.
	 */
	public void loadAd() throws Exception {
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = AdHelper.getAdRequest();
		adView.loadAd(adRequest);	
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}
		});
	}
	
	private void switchOnOff() throws Exception{
		// toggleImage reads mIsFlashOn before it flips, so it draws the state being entered.
		toggleImage();
		// With flash marked unsupported, turning on only paints the screen and sets the state by
		// hand.
		if (mIsFlashOn)
			mIsFlashOn = turnFlashOff();
		else if(flashNotSupported){ flashNotSupported(true); mIsFlashOn=true; }
		else mIsFlashOn = turnFlashOn();
	}

	private void toggleImage() {
		onOffButton.setBackgroundResource(mIsFlashOn ? R.drawable.off_p : R.drawable.on_p);
		// Off shows the dark colour and the palette; on shows myColor and hides the palette.
		ll.setBackgroundColor(mIsFlashOn ? offBgColor : Color.parseColor(myColor));
		onOffButton.refreshDrawableState();
		pallete.setVisibility(mIsFlashOn ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Always returns false, the new value of mIsFlashOn.
	 */
	private boolean turnFlashOff() {
		if(enableFlashLight){
			if (!flashNotSupported) {
				try {
					// p is fetched once and reused; any camera failure here marks flash
					// unsupported and paints the wall dark.
					if (p == null)
						p = mCamera.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(p);
					Log.d(TAG, "Flash : Supported & Mode : " + mFlashMode);
				} catch (Exception e) {
					Log.d(TAG, "Flash : Not Supported "); flashNotSupported(false);
				}
			} else {
				flashNotSupported(false);
			}
			Log.d("LEDFlashlight", "Turned flash off");
		}
		return false;
	}
	
	/**
	 * Always returns true, so the light counts as on even if the camera fails; a failure instead
	 * falls back to screen light through flashNotSupported(true).
	 */
	private boolean turnFlashOn() {
		if(enableFlashLight){
			try {
				// The camera is opened once and kept until onStop or a back press releases it.
				if (mCamera == null) {
					mCamera = Camera.open();
					mCamera.startPreview();
					mCamera.setPreviewDisplay(mHolder);
				}
				if (p == null)
					p = mCamera.getParameters();
				List<String> flashModes = p.getSupportedFlashModes();
				Log.d(TAG, "MODE : " + flashModes.toString());
				Log.d(TAG, "MODE : " + Parameters.FLASH_MODE_TORCH);
				// The previous mode is kept only for the log line in turnFlashOff.
				mFlashMode = p.getFlashMode();
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(p);
				Log.d("LEDFlashlight", "Turned flash on");
			} catch (Exception e) {
				e.printStackTrace(); flashNotSupported(true);
			}
		}
		return true;
	}

	/**
	 * Marks flash unsupported for both values of b, so later switches skip the camera; b=true
	 * paints the lit colour (white if none was chosen), false the dark off colour.
	 */
	private void flashNotSupported(boolean b) {
		Log.d("LEDFlashlight", "Status : "+b+" >> Device FLASH_MODE_TORCH not supported");
		flashNotSupported = true;
		if(b){
			if(myColor.equalsIgnoreCase("#2e2e33"))
				myColor="#FFFFFF";
			ll.setBackgroundColor(Color.parseColor(myColor));
		}
		else
			ll.setBackgroundColor(offBgColor);
		ll.refreshDrawableState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the camera when the activity stops; an exception here is only logged.
		try { if (mCamera != null) mCamera.release(); } catch(Exception e) { Log.e(LEDFlashlight.class.getName(), "Error while onStop"); }
	}

	SurfaceView preview = null;
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches the preview to the new surface; if the camera is not yet open the call throws
		// and is only logged.
		mHolder = holder;
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
			mHolder=null;
		} catch (Exception e) {
			Log.d(TAG, "Error : setting surface Destroyed preview: " + e.getMessage());
		}

	}

	/**
	 * Passing a null receiver just returns the sticky battery broadcast, e.g. level 45 of scale
	 * 100 gives 45.0; a missing extra gives 50.
	 */
	public float getBatteryLevel() {
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level == -1 || scale == -1) {
			return 50.0f;
		}
		return ((float) level / (float) scale) * 100.0f;
	}

	@Override
	public void onClick(View v) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.flash_wall);
		switch (v.getId()) {
		// Swatch ids and palette indices are not in order: tourch_bg_1 is white, tourch_bg_2 to
		// tourch_bg_4 are red, green and blue. Any other id repaints with the current colour.
		case R.id.tourch_bg_2:	myColor = bgColor[0]; break;
		case R.id.tourch_bg_3:	myColor = bgColor[1]; break;
		case R.id.tourch_bg_4:	myColor = bgColor[2]; break;
		case R.id.tourch_bg_1:	myColor = bgColor[3]; break;
		case R.id.tourch_bg_5:	myColor = bgColor[4]; break;
		case R.id.tourch_bg_6:	myColor = bgColor[5]; break;
		case R.id.tourch_bg_7:	myColor = bgColor[6]; break;
		case R.id.tourch_bg_8:	myColor = bgColor[7]; break;
		}
		// The wall is repainted at once, even while the light is off.
		ll.setBackgroundColor(Color.parseColor(myColor));
	}
	
	private void setScreenBrightness(final boolean onoff) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					if(onoff) {
						// The window's own brightness is kept, as a percent, to be restored later.
						oriBrightnessValue = (int) (lp.screenBrightness * 100);
						lp.screenBrightness = 1;
					}
					else
						lp.screenBrightness = (float)(oriBrightnessValue / 100f);
		    		// The keep-screen-on flag is added on both calls.
		    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					getWindow().setAttributes(lp);
				} catch (Exception e) {
					Log.e(TAG, "Error : Screen Brightness");
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		try {
			// The camera is stopped and released before leaving; failures are only logged.
			mCamera.stopPreview();
			mCamera.release();
		} catch (Exception e) { Log.d(TAG, "Error While onBackPressed"); }
		if(closeAfterUse)
			finish();
		else
			new ScheduleViewer(ScheduleViewer.VIEW_GROUPS, LEDFlashlight.this, "").execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try { adView.resume(); } catch(Exception e) { Log.d(TAG, "Error While Resuming adView"); }
	}
	@Override
	protected void onPause() {
		try { adView.pause(); } catch (Exception e) { Log.d(TAG, "Error While onPause adView"); }
		setScreenBrightness(false);
		// Every pause finishes the activity, so leaving the screen ends it.
		finish();
		super.onPause();
	}
	@Override
	public void onDestroy() {
		try { adView.destroy(); } catch (Exception e) { Log.d(TAG, "Error While onDestory adView"); }
		super.onDestroy();
	}
	
	ObjectAnimator anim;
	public int color1, color2, red1, red2, blue1, blue2, green1, green2;
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void annimate()
	{
		color1=android.graphics.Color.WHITE;
		View v = findViewById(R.id.flash_wall);
		// Animates the wall's background through ARGB interpolation, starting from white, 3
		// seconds per step.
		anim = ObjectAnimator.ofInt(v, "backgroundColor", color1);
		anim.setEvaluator(new ArgbEvaluator());
		anim.setDuration(3000);
		// Every 200 ms a new target colour is posted to the UI thread; the loop has no exit.
		Thread background = new Thread() {
		    public void run() {
			        while (true) {

			            try {
			                Thread.sleep(200);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
			 
			            runOnUiThread(new Runnable() {
			 
			                @Override
			                public void run() {
			                    // random light colour, each channel in 127..254
			                    red2 = (int) ( Math.random() * (255 - 127) + 127  );
			                    green2 = (int) ( Math.random() * (255 - 127) + 127  );
			                    blue2 = (int) ( Math.random() * (255 - 127) + 127  );

			                    // Packs opaque alpha with the three channels, e.g. 200, 150, 130
			                    // gives 0xFFC89682.
			                    color2 = (0xFF << 24) | (red2 << 16) | (green2 << 8)
			                            | blue2;
			 
			                    anim.setIntValues(color1, color2);
			                     
			                    anim.start();
			 
			                    // The next animation starts from this target, so the colour drifts
			                    // continuously.
			                    color1=color2;
			                }
			            });
			 

			        }
			    }
			};
			background.start();
	 
	 }
   /**
    * Check if the camera supports the "on" flash mode.
    */
   private boolean hasFlash() {
       // Needs an opened camera. A null mode list gives false, and only FLASH_MODE_ON counts, not
       // torch mode.
       Parameters params = mCamera.getParameters();
       List<String> flashModes = params.getSupportedFlashModes();
       if (flashModes != null) {
           for (String flashMode : flashModes) {
               if (Parameters.FLASH_MODE_ON.equals(flashMode))
                   return true;
           }
       }
       return false;
   }

}
