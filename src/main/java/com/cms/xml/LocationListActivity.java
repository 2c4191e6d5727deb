/*
 * Shows a searchable list of locations loaded through LocationDAO, with a spinner that narrows it
 * to in-KTM, out-of-KTM or all entries. The activity's isKTM field is written by the spinner
 * listener and read by the adapter's filter, so each filter run combines the spinner choice with
 * the current search text. Typed text and spinner changes both call the adapter's filter, which
 * rebuilds the visible rows from a private copy of the loaded list. Rows with coordinates get a
 * button that opens a map screen, tapping a row loads that group's schedule, and the options menu
 * launches other screens. A banner ad is loaded on create and paused, resumed and destroyed with
 * the lifecycle.
 */
package com.cms.xml;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cms.utils.AdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LocationListActivity extends SherlockListActivity {
	/**
	 * Keeps two lists: originalList, a fixed copy of the entries taken at construction, and
	 * filtered, the current result that getView indexes by position. publishResults keeps the
	 * adapter's own items in step with filtered.
	 */
	private class CustomAdapter extends ArrayAdapter<Location> {

		private class LocationFilter extends Filter {

			/**
			 * Runs two passes over originalList. The first keeps entries whose isKTM matches the
			 * activity's current choice, ignoring case, and is skipped for ALL. The second keeps
			 * entries whose name, station or groupID contains the upper-cased constraint. For
			 * example, with isKTM "Y" and constraint "ab", an entry with isKTM "y" and station
			 * "Xab" passes both. A null or empty constraint keeps every entry from the first pass.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults retval = new FilterResults();
				retval.values = originalList;
				retval.count = originalList.size();
				ArrayList<Location> filt = new ArrayList<Location>();
				ArrayList<Location> temp = new ArrayList<Location>();
				Location sf;
				// filt is copied into temp and then emptied, so it can collect the first pass's
				// matches.
				filt.addAll(originalList);
				temp.addAll(filt);
				filt.clear();

				if (!isKTM.equalsIgnoreCase("ALL")) {
					for (int i = 0; i < temp.size(); i++) {
						sf = temp.get(i);

						if (sf.isKTM.toUpperCase().equalsIgnoreCase(isKTM)) {
							filt.add(sf);
						}
					}
				} else {
					filt.addAll(temp);
				}
				// The second pass reads the first pass's matches from temp and collects its own
				// matches into filt again.
				temp.clear();
				temp.addAll(filt);
				filt.clear();
				if (constraint != null && constraint.toString().length() > 0) {
					String s = constraint.toString().toUpperCase();
					for (int i = 0; i < temp.size(); i++) {
						sf = temp.get(i);
						if (sf.name.toUpperCase().contains(s)
								|| sf.station.toUpperCase().contains(s)
								|| sf.groupID.toUpperCase().contains(s)) {
							filt.add(sf);
						}
					}
					retval.count = filt.size();
					retval.values = filt;
				} else {
					filt.addAll(temp);
				}
				// Whichever branch ran, the result is the final filt list and its size.
				synchronized (this) {
					retval.values = filt;
					retval.count = filt.size();
				}
				return retval;
			}

			/**
			 * Replaces filtered with the new result and refills the adapter item by item in the
			 * same order, so the positions getView reads from filtered match the adapter's items.
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				filtered = (ArrayList<Location>) results.values;

				adapter.notifyDataSetChanged();
				adapter.clear();

				Log.d("Filter", "Starting to publish the results with "
						+ filtered.size() + " items");
				for (int i = 0; i < filtered.size(); i++) {
					adapter.add(filtered.get(i));
				}
				Log.d("Filter", "Finished publishing results");
				// Signals the attached list view that its previous data is no longer valid.
				adapter.notifyDataSetInvalidated();
			}
		}

		private LocationFilter filter;
		private final Context context;
		/**
		 * Never modified after construction, so every filter pass starts from the full set of
		 * loaded entries.
		 */
		private final ArrayList<Location> originalList;
		/**
		 * The current filter result; getView takes rows from here rather than from the adapter.
		 */
		private ArrayList<Location> filtered;

		public CustomAdapter(Context ctx, int textViewResourceId,
				ArrayList<Location> entries) {
			super(ctx, textViewResourceId, entries);
			context = ctx;

			// A separate list, so the adapter's clear and add calls during publishing leave it
			// intact.
			originalList = new ArrayList<Location>();
			originalList.addAll(entries);

			filtered = new ArrayList<Location>();
			filtered.addAll(entries);
		}

		/**
		 * Inflates a new row on every call without reusing convertView, then fills in the group,
		 * station and name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Location location = filtered.get(position);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.loc_list_row, null);

			String sec = location.groupID;
			// groupID must parse as an integer or parseInt throws; every parsed value falls into
			// the default branch.
			switch (Integer.parseInt(sec)) {

			default:
				TextView group = (TextView) v.findViewById(R.id.loc_group);
				group.setText(location.groupID);
				TextView station = (TextView) v.findViewById(R.id.loc_station);
				station.setText(location.station);

				final TextView name = (TextView) v.findViewById(R.id.loc_name);
				name.setText(location.name);

				ImageButton map = (ImageButton) v.findViewById(R.id.loc_gps);

				// Map button only for locations with "lat,long" coordinates
				if (location.gps.contains(",")) {
				// The button is only made visible here; rows whose gps text has no comma keep the
				// layout's own visibility.
				map.setVisibility(View.VISIBLE);
				map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Log.d(LocationListActivity.class.getName(), location.latitude + "/" + location.longitude + "->" + location.name+ "/"
								+ location.station);

						// Passes the separate latitude and longitude fields, not the gps text that
						// was checked above.
						openGoogleMap(location.latitude, location.longitude,
								location.name, location.station,location.groupID);
					}
				});
				} 

				break;
			}

			return v;
		}

		/**
		 * Creates the filter on first use and then reuses it, so spinner changes and text changes
		 * share one instance.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new LocationFilter();
			}
			return filter;
		}

		/**
		 * Starts MapRoutes for one location. The latitude and longitude strings must parse as
		 * doubles. This call sends flag 1, while the menu's map entry sends flag 0 with an empty
		 * name.
		 */
		private void openGoogleMap(final String latitude,
				final String longitude, final String name,
				final String address, final String group) {

			try {
				Intent mapIntent = new Intent(context, MapRoutes.class);
				mapIntent.putExtra("latitude", Double.parseDouble(latitude));
				mapIntent.putExtra("longitude", Double.parseDouble(longitude));
				mapIntent.putExtra("name", name);
				mapIntent.putExtra("address", address);
				mapIntent.putExtra("group", group);
				mapIntent.putExtra("flag", 1);
				mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mapIntent);
			} catch (final ActivityNotFoundException e) {
				Log.e(LocationListActivity.class.getName(), "Map failed", e);

			}
		}
	}

	static final String TAG= LocationListActivity.class.getName();
	AdView adView;
	ListView listView;
	ArrayList<Location> items;
	CustomAdapter adapter;
	String station = "ALL";
	/**
	 * Shared with LocationFilter. It holds ALL, Y or N, is set from the spinner position, and is
	 * read on each filter pass.
	 */
	String isKTM = "ALL";
	Context context = null;
	final int in = R.string.isktm_in;
	final int out = R.string.isktm_out;
	final int all = R.string.isktm_all;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loc_listplaceholder);
		context=getApplicationContext();
		
		//load adview
		try{
		// Any failure, such as a layout without an ad view, is logged so the rest of the screen
		// still builds.
		loadAd();
		}catch(Exception e)
		{
			Log.d(TAG, "Error While Loading Ad");
			e.printStackTrace();
		}
		// Set Title Text Style
		try {
		    // getIdentifier returns 0 when the platform has no such id, so findViewById yields
		    // null and the calls below throw. That sends control to the ActionBarSherlock title
		    // views in the catch block.
		    int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		    int actionBarSubTitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
		
		    TextView actionBarTextView =  (TextView) findViewById(actionBarTitleId);
		    TextView actionBarSubTextView =  (TextView) findViewById(actionBarSubTitleId);
		    
		    actionBarTextView.setTextSize(16);
		    actionBarTextView.setTextColor(Color.WHITE);
		    actionBarSubTextView.setTextColor(Color.WHITE);
		    actionBarSubTextView.setTextSize(12);
		    actionBarTextView.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
		}catch(Exception e)
		{
			// Fall back to the ActionBarSherlock title views
			TextView actionBarTextView =  (TextView) findViewById(R.id.abs__action_bar_title);
		    TextView actionBarSubTextView =  (TextView) findViewById(R.id.abs__action_bar_subtitle);
		    
		    actionBarTextView.setTextSize(16);
		    actionBarTextView.setTextColor(Color.WHITE);
		    actionBarSubTextView.setTextColor(Color.WHITE);
		    actionBarSubTextView.setTextSize(12);
		    actionBarTextView.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
		    actionBarSubTextView.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
		}
	    
		final EditText searchText = (EditText) findViewById(R.id.edit_search);
		listView = getListView();
		listView.setDividerHeight(0);
		listView.setTextFilterEnabled(true);

		 // setOverScrollMode exists only from API level 9, hence the version check; a cache color
		 // hint of 0 makes the hint transparent.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	          listView.setCacheColorHint(0);
	          listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
       }

		// The DAO is opened only for this read and is closed once the adapter has been set.
		LocationDAO locDAO = new LocationDAO(this);
		locDAO.open();
		items = locDAO.getlocations();
		adapter = new CustomAdapter(this, R.layout.loc_list_row, items);
		listView.setAdapter(adapter);
		locDAO.close();

		Spinner spinner2 = (Spinner) findViewById(R.id.spinner_station);

		// The positions in this list map to isKTM values in onItemSelected: 0 is ALL, 1 is Y and 2
		// is N.
		ArrayList<String> where = new ArrayList<String>(3);

		where.add("ALL");
		where.add("In KTM");
		where.add("Out KTM");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, where);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner2.setAdapter(dataAdapter);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.d(LocationListActivity.class.getName(), pos + " Station Selected :"
						+ station + " /  Search Text : " + searchText.getText());

				if (pos == 0) {
					isKTM = "ALL";
				} else if (pos == 1) {
					isKTM = "Y";
				} else {
					isKTM = "N";
				}

				// Re-filters with the current search text, so the spinner choice and the typed
				// text always apply together.
				adapter.getFilter().filter(searchText.getText());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Shows the tapped row's details, then stores its groupID in Splashscreen.currentTab
		// before starting the schedule task.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// getItemAtPosition reads the adapter's items, which publishResults keeps equal to
				// the filtered list.
				Location country = (Location) parent
						.getItemAtPosition(position);
				Toast.makeText(
						getApplicationContext(),
						"Group : " + country.groupID + " \nSub-Station : "
								+ country.station + "\nLocation : "
								+ country.name, Toast.LENGTH_SHORT).show();
								Splashscreen.currentTab = country.groupID;
				new ScheduleViewer(ScheduleViewer.VIEW_GROUPS, LocationListActivity.this, "Loading Schedule...").execute();
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Every change to the search text re-runs the filter, which reads the spinner
				// choice from isKTM at that moment.
				adapter.getFilter().filter(s.toString());
			}
		});
	}
	
	/**
	 * Throws if the ad view is missing, and onCreate catches that. The listener shows the banner
	 * once an ad loads and hides it if loading fails.
	 */
	public void loadAd() throws Exception{
		adView = (AdView) findViewById(R.id.adView);
		// Request for Ads
		AdRequest adRequest = AdHelper.getAdRequest();
		// Load ads into Banner Ads
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			// Loading Ads Check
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * Returns true for every item, including unknown ids and menu_call, which does nothing.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Log.d("test", item.getTitle().toString());
		Intent intent;
		Context context = getApplicationContext();
		
		switch (item.getItemId()) {		
			case R.id.menu_refresh:
					// Update if available
				    if(NLSUtil.isInternetOn(getApplicationContext())){
						new ScheduleViewer(ScheduleViewer.UPDATE, LocationListActivity.this, "Checking Updates...").execute();
					}else {
						Intent connectStat = new Intent(getApplicationContext(), ConnectionCheck.class);
						startActivity(connectStat);
					}
					break;
			case R.id.menu_search:
					new ScheduleViewer(ScheduleViewer.VIEW_LOCATION, LocationListActivity.this, "Loading Locations Info...").execute();
					break;
			case R.id.menu_map:
					// Open Google Map 
					try {
						// Opens MapRoutes without a specific location: an empty name and flag 0.
						intent = new Intent(this, MapRoutes.class);
						intent.putExtra("name", "");
						intent.putExtra("flag", 0);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (final ActivityNotFoundException e) {
						Log.e(LocationListActivity.class.getName(), "Map failed", e);
	
					}
					break;
			case R.id.menu_sms:		
					    // SMS Activity 
						intent = new Intent(this, SMS.class);
						startActivity(intent);
					break;
			case R.id.menu_call:
				break;
			
					case R.id.menu_torch:
						Log.d("","Option Selected ["+item.getItemId()+"] : LIKE");
						Intent aboutActivity = new Intent(context, LEDFlashlight.class);
						startActivity(aboutActivity);
						break;
					case R.id.menu_settings:
						// Setting Activity
						Intent prefActivity = new Intent(this, SettingPreference.class);
						startActivity(prefActivity);		
						break;
					case R.id.menu_aboutus:
						Intent aboutUs = new Intent(this, AboutApp.class);
						startActivity(aboutUs);
						break;
					default:
						Log.d(ScheduleFragmentListActivity.class.getName(), "No Menu Seleceted");
						break;
		}	
		return true;
	}


	 /**
	  * Calling overridePendingTransition right after finish applies the slide animation to this
	  * exit.
	  */
	 @Override
	    public void onBackPressed() {
		 finish();
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        try {
	            // adView is null when the layout has no ad view, and the catch absorbs the
	            // resulting exception.
	            adView.resume();
	        } catch (Exception e) {
	            Log.d(TAG, "Error While Resuming adView");
	        }
	    }

	    @Override
	    protected void onPause() {
	    	try {
	            adView.pause();
	        } catch (Exception e) {
	            Log.d(TAG, "Error While Pausing adView");
	        }
	        super.onPause();
	        // Finishing on every pause means the activity does not remain behind once it leaves
	        // the foreground.
	        finish();
	    }

	    /** Called before the activity is destroyed. */
	    @Override
	    public void onDestroy() {
	        // Destroy the AdView.
	    	try {
	            // Covers the same null adView case as onPause and onResume.
	            adView.destroy();
	        } catch (Exception e) {
	            Log.d(TAG, "Error destory adView");
	        }
	        super.onDestroy();
	    }
}
