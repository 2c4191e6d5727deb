/*
 * Shows one group's week of load-shedding times as a styled list, and highlights today's row with
 * a live on/off status and countdown. The activity adds a ScheduleList1 fragment on first
 * creation. ScheduleList1 to ScheduleList7 differ only in the groupid their constructors set,
 * which MainFragment turns into an index into Splashscreen.grps. The adapter reads several static
 * arrays from ScheduleFragmentTabsPager by row position. While the fragment is visible, a
 * broadcast receiver calls notifyDataSetChanged, so every row, including today's countdown, is
 * rebuilt.
 */
package com.cms.xml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.concurrent.TimeUnit;

public class ScheduleFragmentListActivity extends SherlockFragmentActivity {
	static final String TAG = ScheduleFragmentListActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a configuration change the fragment manager restores the existing fragment into
		// android.R.id.content. A new one is added only when none is there, so two lists are never
		// stacked.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			MainFragment list = new ScheduleList1();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, list).commit();
		}
	}

	public static class MainFragment extends SherlockListFragment {
		public  ScheduleArrayAdapter scheduleArrayAdapter;
		/**
		 * Group numbers start at 1 and are turned into an array index by subtracting one. If no
		 * subclass sets groupid, it stays -1, the index becomes -2 and the lookup throws.
		 */
		public int groupid = -1;
		String LOG_TAG = MainFragment.class.getName();

		public MainFragment() {
		}

		@Override
		public void onResume() {
			super.onResume();
			Log.d(LOG_TAG, "On Resume");
			try {
				// The adapter stays null unless onActivityCreated built it, and the catch keeps
				// that case from stopping onResume before the receiver is registered.
				scheduleArrayAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Error in scheduleArrayAdapter.notifyDataSetChanged");
			}
			registerReceiver();
		}

		/**
		 * Each call adds another filter to the same receiver: the per-minute time tick, manual
		 * clock changes and the app's NLS_USER_PREFERENCE_CHANGED broadcast. ACTION_TIME_TICK
		 * reaches only receivers registered in code like this, not ones declared in the manifest.
		 */
		public void registerReceiver() {
			getActivity().registerReceiver(systemTickReceiver,
					new IntentFilter(Intent.ACTION_TIME_TICK));
			getActivity().registerReceiver(systemTickReceiver,
					new IntentFilter(Intent.ACTION_TIME_CHANGED));
			getActivity().registerReceiver(systemTickReceiver,
					new IntentFilter("NLS_USER_PREFERENCE_CHANGED"));
		}

		private final BroadcastReceiver systemTickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					scheduleArrayAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.d(TAG, "scheduleArrayAdapter error in onReceive");
				}
			}
		};

		@Override
		public void onPause() {
			super.onPause();
			// Unregistering on pause stops the minute-by-minute refreshes while the list is
			// hidden.
			getActivity().unregisterReceiver(systemTickReceiver);

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText("No applications");
			setHasOptionsMenu(true);
			try {

				// The adapter constructor calls getListView(), which needs the fragment's view, so
				// it can only be built from onActivityCreated or later. weeklyStrTime supplies one
				// string per row, and its length sets the row count.
				scheduleArrayAdapter = new ScheduleArrayAdapter(
						getActivity(),
						R.layout.list_row,
						Splashscreen.grps[groupid - 1].weeklyStrTime);
				setListAdapter(scheduleArrayAdapter);

			} catch (Exception e) {
				Log.d(TAG, "Error: adapter error");
			}
			 registerReceiver();

		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Log.i("FragmentList", "Item clicked: " + id);
		}

		/**
		 * Each position stands for a weekday and indexes parallel arrays: schedule, todayMth,
		 * todayDay, todayYear, grp.lsPerWeek and NLSConstants.NLS_DAYS. All of them must be at
		 * least as long as schedule.
		 */
		private class ScheduleArrayAdapter extends ArrayAdapter<String> {

			private final Context context;
			private final String[] schedule;
			private final int rowLayout;
			/**
			 * Copied once when the adapter is built, so the highlighted row stays on that day
			 * until a new adapter is created.
			 */
			private final String dayToday = ScheduleFragmentTabsPager.today;
			private Group grp = null;

			public ScheduleArrayAdapter(Context context, int row_Layout,
					String[] t1) {
				super(context, row_Layout, t1);

				this.context = context;
				this.schedule = t1;
				this.rowLayout = row_Layout;
				grp = Splashscreen.grps[groupid - 1];

				// The ARGB colours make the divider fade from transparent to opaque green and
				// back. The line below sets it to 2 pixels high.
				int[] colorsd = {0x00000000, 0xFF017E23, 0x00000000 };
				getListView().setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
						colorsd));

				getListView().setDividerHeight(2);
				// setOverScrollMode only exists from API level 9, hence the version check.
				if(Build.VERSION.SDK_INT >= 9){
					getListView().setCacheColorHint(Color.TRANSPARENT);
					getListView().setOverScrollMode(View.OVER_SCROLL_NEVER); 
				}
			}

			/**
			 * Draws today's status from grp.getNewDiff(). A negative countdown gives the off icon,
			 * off text and red. Zero or positive gives on in the light theme colour.
			 */
			public void updateStatus(TextView tvStatus, ImageView ivStatus,
					TextView timeremaining) {
				// status Image
				long countDown = grp.getNewDiff();
				// Formulae for rounding base 60
				if (Math.abs((countDown)) / 1000 % 60 != 0) {
					countDown += countDown < 0 ? -1
							* (TimeUnit.SECONDS.toMillis(60 - Math
									.abs((countDown)) / 1000 % 60))
							: TimeUnit.SECONDS.toMillis(60 - Math
									.abs((countDown)) / 1000 % 60); // add
				}

				ivStatus.setBackgroundDrawable(null);
				ivStatus.setImageDrawable(getResources().getDrawable(countDown<0 ? R.drawable.off
						: R.drawable.on));

				tvStatus.setText(NLSHelper.fixUC(context.getResources()
						.getString(
								NLSHelper.adjLang(countDown < 0 ? R.string.off
										: R.string.on,
										countDown < 0 ? R.string.off_np
												: R.string.on_np))));
				tvStatus.setTextColor(getResources().getColor(
						countDown < 0 ? R.color.Red
								: R.color.themecolorlight));

				timeremaining.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				// The countdown is shown as an absolute value; the colour and icon carry the sign.
				timeremaining.setText("  "
						+ NLSHelper.strToStringRes(
								Group.getCountDownStr(Math.abs((countDown)), 2),
								context) + "  "); // add two
				// spaces to each side for readability
				timeremaining.setTextColor(getResources().getColor(
						countDown < 0 ? R.color.Red
								: R.color.themecolorlight));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A fresh row is inflated on every call, so no colours or visibility carry over
				// from another position's row.
				View rowView = inflater.inflate(rowLayout, null);
				TextView tvStatus = (TextView) rowView
						.findViewById(R.id.tv_status);
				ImageButton ivStatus = (ImageButton) rowView
						.findViewById(R.id.status_icon);
				TextView monthDay = (TextView) rowView
						.findViewById(R.id.date_monthday);
				TextView dayDayOfWeek = (TextView) rowView
						.findViewById(R.id.date_dayofweek);
				TextView dateYear = (TextView) rowView
						.findViewById(R.id.date_year);
				TextView schedleTextView = (TextView) rowView
						.findViewById(R.id.item_schedule1);
				TextView totalhrsText = (TextView) rowView
						.findViewById(R.id.tv_totalloadsheddingtext);
				TextView totalhrs = (TextView) rowView
						.findViewById(R.id.tv_totalhrs);
				tvStatus.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				monthDay.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				monthDay.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				dayDayOfWeek.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				dateYear.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				schedleTextView.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				totalhrsText.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				totalhrs.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);
				schedleTextView.setTypeface(ScheduleFragmentTabsPager.NLS_TYPE_FACE);

				monthDay.setText(ScheduleFragmentTabsPager.todayMth[position]);
				schedleTextView.setText(NLSHelper.strToStringRes(schedule[position],
						context).toLowerCase());

				totalhrsText.setText(NLSHelper.fixUC(getString(NLSHelper.adjLang(
						R.string.total_loadshedding,
						R.string.total_loadshedding_np))));
				totalhrs.setText(NLSHelper.strToStringRes(
						Group.getCountDownStr(grp.lsPerWeek[position], 2),
						context));

				dateYear.setText(NLSHelper.strToStringRes(
						ScheduleFragmentTabsPager.todayYear[position], context));
				// In Nepali mode the day number also passes through strToStringRes; otherwise it
				// is shown as stored.
				if (NLSHelper.language_nepali) {
					monthDay.setText(ScheduleFragmentTabsPager.todayMth[position]
							+ ", "
							+ NLSHelper.strToStringRes(
									ScheduleFragmentTabsPager.todayDay[position],
									context));
				} else {
					monthDay.setText(ScheduleFragmentTabsPager.todayMth[position]
							+ ", "
							+ ScheduleFragmentTabsPager.todayDay[position]);
				}
				dayDayOfWeek.setText(NLSHelper.fixUC(getResources().getString(
						NLSHelper.dayStringRes(position))));

				// The status button opens MapRoutes with FLAG_ACTIVITY_NEW_TASK and a
				// slide-in-from-right transition.
				ivStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(
								getSherlockActivity(),
								com.cms.xml.MapRoutes.class);

						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(myIntent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});

				// Only the row whose NLS_DAYS entry matches today, ignoring case, gets the blue
				// calendar block, white date text, visible status and countdown. Every other row
				// shows the location icon instead.
				if (dayToday.equalsIgnoreCase(NLSConstants.NLS_DAYS[position])) {
					TextView timeremaining = (TextView) rowView
							.findViewById(R.id.tv_timeremaining);
					LinearLayout ll_calendar = (LinearLayout) rowView
							.findViewById(R.id.ll_calendar);

					LinearLayout layoutr = (LinearLayout) rowView
							.findViewById(R.id.ll_schedule);

					tvStatus.setVisibility(View.VISIBLE);
					timeremaining.setVisibility(View.VISIBLE);
					schedleTextView.setTextColor(getResources().getColor(
							R.color.themecolorlight));
					ll_calendar.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.buttonstyleblue));
					monthDay.setTextColor(Color.WHITE);
					dayDayOfWeek.setTextColor(Color.WHITE);
					dateYear.setTextColor(Color.WHITE);

					// update the status now
					updateStatus(tvStatus, ivStatus, timeremaining);

				} else {
					ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.mylocation));
				}

				return rowView;
			}

		}

	}

	/**
	 * Setting groupid in a no-argument constructor means a fragment that the system recreates from
	 * its class name gets the same group back.
	 */
	public static class ScheduleList1 extends MainFragment {
		public ScheduleList1() {
			groupid = 1;
		}
	}

	public static class ScheduleList2 extends MainFragment {

		public ScheduleList2() {
			groupid = 2;
		}
	}

	public static class ScheduleList3 extends MainFragment {
		public ScheduleList3() {
			groupid = 3;
		}
	}

	public static class ScheduleList4 extends MainFragment {
		public ScheduleList4() {
			groupid = 4;
		}
	}

	public static class ScheduleList5 extends MainFragment {
		public ScheduleList5() {
			groupid = 5;

		}
	}

	public static class ScheduleList6 extends MainFragment {
		public ScheduleList6() {
			groupid = 6;
		}
	}

	public static class ScheduleList7 extends MainFragment {
		public ScheduleList7() {
			groupid = 7;
		}
	}

}
