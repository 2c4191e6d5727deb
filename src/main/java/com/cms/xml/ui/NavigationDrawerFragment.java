/*
 * Builds and runs the side navigation drawer. The host activity calls setUp with its DrawerLayout
 * and Toolbar, which wires an ActionBarDrawerToggle and fills the list from getDrawerItems. Each
 * row click then goes through selectItem to the activity's NavigationDrawerCallbacks. The selected
 * row index is the shared state: it is kept in currentSelectedPosition, saved in the
 * instance-state bundle and restored in onCreate. A default-preferences flag records whether the
 * user has ever opened or closed the drawer, and until it is set the drawer opens by itself on a
 * fresh start. The options menu's schedule-update item is handled here too, starting a
 * ScheduleLoaderTask or showing a no-connectivity dialog.
 */
package com.cms.xml.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.ScheduleLoaderTask;
import com.cms.xml.adapter.DrawerAdapter;
import com.cms.xml.customviews.NoConnectivityDialog;
import com.cms.xml.data.MenuItem2;
import com.cms.xml.data.MenuItem2.Screen;
import com.cms.xml.sync.ScheduleSync;
import com.cms.xml.utils.DensityUtils;
import com.cms.xml.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    /**
     * Index of the checked row, also used as the adapter position, so it names the same screen
     * only while getDrawerItems keeps its order.
     */
    private int currentSelectedPosition = 0;
    /**
     * True only when onCreate received a saved bundle; setUp then skips the first-run auto-open so
     * a rotation does not reopen the drawer.
     */
    private boolean fromSavedInstanceState;
    /**
     * Mirrors the navigation_drawer_learned preference; it becomes true the first time the drawer
     * is opened or closed and is written back at that moment.
     */
    private boolean userLearnedDrawer;
    private ImageView headerImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here because setUp, which runs later, decides from it whether to open the drawer on
        // first launch.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
        // This runs before onCreateView and setUp, so the list and layout are still null and
        // selectItem skips them. Only the callback fires, since onAttach has already set it, and
        // it always gets HOME_SCREEN even when a saved position was restored.
        selectItem(currentSelectedPosition, Screen.HOME_SCREEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Header width is the screen width less a 64dp margin, and the header is made half that
        // tall. Example: on a 1080-pixel screen where dpToPixels gives 192 for 64dp, width is 888
        // and height is 444.
        int actualWidth = (int) (DeviceUtils.getScreenWidth(getContext()) - DensityUtils.dpToPixels(getResources(), 64.0F));

        // headerImage is not null here because onCreateView, which sets it, runs before
        // onActivityCreated in the fragment lifecycle.
        headerImage.getLayoutParams().height = actualWidth / 2;
        headerImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_drawer_header));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container.
        View drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, null);
        drawerListView = (ListView) drawerView.findViewById(R.id.listViewDrawer);
        headerImage = (ImageView) drawerView.findViewById(R.id.iv_header);
        return drawerView;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has supplied the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        // Needs setUp to have run first, because drawerLayout is null until then.
        drawerLayout.closeDrawers();
    }

    /**
     * The activity must call this after this fragment's view exists, since it uses drawerListView.
     * The host must be an AppCompatActivity with a support action bar set, because
     * getActionBarCompat casts to it and the result is dereferenced. fragmentId names the drawer's
     * container view in the activity layout; that view is the drawer opened, closed and queried.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment is detached; getActivity would
                // then be null, so nothing more is done.
                if (!isAdded()) {
                    return;
                }

                // Closing counts as learning too, so a drawer dismissed on first launch does not
                // reopen next time.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }
                // Asks the activity to rebuild its options menu for the new drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toggle's icon from animating toward
                // the arrow while the drawer slides.
                super.onDrawerSlide(drawerView, 0);
            }
        };

        // First-run hint: opens the drawer for a user who has never opened or closed it, unless
        // the fragment is being restored after a configuration change.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // syncState is posted so it runs after the layout has restored the drawer's open or closed
        // state, letting the toggle icon match it.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);

        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the clicked position to its Screen, which keeps row order and
                // Screen paired as built in getDrawerItems.
                Screen drawerItem = ((DrawerAdapter) parent.getAdapter()).getDrawerItemType(position);
                selectItem(position, drawerItem);
            }
        });
        drawerListView.setAdapter(new DrawerAdapter(getActionBarCompat().getThemedContext(), R.layout.list_item_drawer, getDrawerItems()));
        // Re-checks the restored position now that the adapter exists, since the earlier
        // selectItem call in onCreate ran while the list was null.
        drawerListView.setItemChecked(currentSelectedPosition, true);
    }

    /**
     * Records the position, then checks the row, closes the drawer and notifies the activity. Each
     * view step is null-guarded because this also runs from onCreate, before setUp.
     */
    private void selectItem(int position, Screen drawerItem) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(drawerItem);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clear message if the host activity does not implement the
            // callback interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem never calls into an activity this fragment has left.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores it under the same key.
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on setUp having created drawerToggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (drawerLayout != null && isDrawerOpen()) {

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/hamburger press first, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_update_schedule:
                // With a connection, the update check runs as a ScheduleLoaderTask in update mode
                // with a progress message. Without one, a dialog is shown through the child
                // fragment manager under the tag no-internet.
                if (ScheduleSync.isNetworkConnected(getActivity().getApplicationContext())) {
                    AppController.getInstance().trackEvent("Home Screen", "Update Schedule", "Checked schedule update");
                    ScheduleLoaderTask scheduleLoaderTask = new ScheduleLoaderTask(ScheduleLoaderTask.MODE_UPDATE_SCHEDULE,
                            getActivity(),
                            "Checking Updates...");
                    scheduleLoaderTask.execute();
                } else {
                    new NoConnectivityDialog().show(getChildFragmentManager(), "no-internet");
                }
                break;

            default:
                // Other items fall through to the default handling; the handled item returns true
                // below.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private ActionBar getActionBarCompat() {
        return ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Screen drawerItem);
    }

    /**
     * Both branches add the same nine screens with the same icons in the same order and differ
     * only in their string resources, so a list position means the same screen in either language.
     * The flag is read each time setUp builds the adapter.
     */
    private List<MenuItem2> getDrawerItems() {
        List<MenuItem2> drawerItems = new ArrayList<MenuItem2>();

        if (!NepaliLocalizer.nepaliEnabled) {
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_search, getString(R.string.menu_searchgroup), Screen.SEARCH_GROUP));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_map, getString(R.string.menu_map), Screen.MAP));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_sms, getString(R.string.menu_smsschedule), Screen.SMS_SCHEDULE));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_torch, getString(R.string.menu_flashtorch), Screen.FLASH_TORCH));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_bestdeals, getString(R.string.best_deals), Screen.BEST_DEALS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_popularapps, getString(R.string.popular_apps), Screen.POPULAR_APPS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_podcasts, getString(R.string.podcasts), Screen.PODCASTS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_settings, getString(R.string.menu_settings), Screen.SETTINGS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_about_apps, getString(R.string.menu_aboutapp), Screen.ABOUT_APP));
        } else {
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_search, getString(R.string.menu_searchgroup_np), Screen.SEARCH_GROUP));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_map, getString(R.string.menu_map_np), Screen.MAP));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_sms, getString(R.string.menu_smsschedule_np), Screen.SMS_SCHEDULE));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_torch, getString(R.string.menu_flashtorch_np), Screen.FLASH_TORCH));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_bestdeals, getString(R.string.best_deals_np), Screen.BEST_DEALS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_popularapps, getString(R.string.popular_apps_np), Screen.POPULAR_APPS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_podcasts, getString(R.string.podcasts_np), Screen.PODCASTS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_settings, getString(R.string.menu_settings_np), Screen.SETTINGS));
            drawerItems.add(new MenuItem2(R.drawable.ic_nav_about_apps, getString(R.string.menu_aboutapp_np), Screen.ABOUT_APP));
        }

        return drawerItems;
    }
}
