/*
 * Hosts the app's screens in a single fragment container, next to a left navigation drawer whose
 * items depend on whether the current user is logged in. A drawer tap resolves the item to a
 * screen id, closes the drawer, and after a short delay swaps in the matching fragment and
 * action-bar title. Notifications reach the same delayed switch through an intent extra. The field
 * typeToogleMenuItem records the screen in view and can also be set through setTypeToogleMenuItem;
 * it decides back-key handling, skips replacing a screen that is already shown, and drives the
 * two-press exit. The activity also takes location callbacks and results from the gallery, social
 * sign-in and friend-list activities, and restarts social sign-in when the stored token is no
 * longer valid.
 */
package com.talrabex.price.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.adapters.SideBarAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.cropeimage.ImageEditorCallback;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.dialogs.AbstractContactListDialog;
import com.talrabex.price.dialogs.AuthorizationDialog;
import com.talrabex.price.dialogs.ContactListDialog;
import com.talrabex.price.dialogs.ImportBirthdayListDialog;
import com.talrabex.price.fragments.AboutApplicationFragment;
import com.talrabex.price.fragments.CalendarFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.EventsFragment;
import com.talrabex.price.fragments.GiftIdeasFragment;
import com.talrabex.price.fragments.HistoryFragment;
import com.talrabex.price.fragments.HistoryNoneFragment;
import com.talrabex.price.fragments.ImageEditorFragment;
import com.talrabex.price.fragments.ProfileUserFragment;
import com.talrabex.price.fragments.ScannerFragment;
import com.talrabex.price.fragments.ScannerGalleryFragment;
import com.talrabex.price.fragments.SearchFragment;
import com.talrabex.price.fragments.SyncDataManager;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.fragments.WebViewFragment;
import com.talrabex.price.gps.AportLocationHelper;
import com.talrabex.price.gps.AportLocationListener;
import com.talrabex.price.menu.MainMenuHelper;
import com.talrabex.price.sidebar.SideBarItem;
import com.talrabex.price.util.ActivityUtil;
import com.talrabex.price.util.DeviceIdUtil;
import com.talrabex.price.util.DisplayUtil;
import com.talrabex.price.util.GooglePlayUtil;
import com.talrabex.price.util.KeyboardUtils;
import com.talrabex.price.util.PreferencesUtil;
import com.talrabex.price.util.RateDialog;
import com.talrabex.price.util.ui.CropImageUtil;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.CircleImageView;
import com.talrabex.price.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Implements the location listener, so the shared AportLocationHelper singleton calls back into
 * this activity once onCreate has registered it.
 */
public class AportMainActivity extends AbstractActivity implements
        AportLocationListener {
    /**
     * Request codes matched in onActivityResult. The gallery, social and friends codes each have
     * their own branch there.
     */
    public static final int REQUEST_CODE_GALLERY = 2001;
    public static final int REQUEST_CODE_SCANNER = 2002;
    public static final int REQUEST_CODE_SOCIAL = 2003;
    public static final int REQUEST_CODE_GET_FRIENDS = 2004;
    /**
     * File name for the copy of a picked gallery image. The copy goes on external storage when it
     * is mounted, otherwise into the app's internal files directory.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Delay in milliseconds between closing the drawer and replacing the fragment. It is used for
     * sidebar items, notification ids and the profile header tap.
     */
    private static final int TIME_CLOSING_SIDE_BAR = 275;
    /**
     * Length in milliseconds of the window in which a second back press leaves the app. It is
     * passed to postDelayed for menuRunnable.
     */
    private static int LENGTH_LONG = 3500;
    private ActionBarHelper actionBar;
    private DrawerLayout drawerLayout;
    private SherlockActionBarDrawerToggle drawerToggle;
    private ListView sideBarListView;
    private SideBarAdapter sideBarAdapter;
    private FontTextView textLocationData;
    /**
     * Screen currently in view. It holds EXIT_APP only during the exit window opened by
     * showExitToast.
     */
    private TypeToogleMenuItem typeToogleMenuItem = TypeToogleMenuItem.NONE_FRAGMENT;
    /**
     * Screen saved by showExitToast, so that menuRunnable can put it back when the exit window
     * ends.
     */
    private TypeToogleMenuItem toastTypeToogleMenuItem = TypeToogleMenuItem.NONE_FRAGMENT;
    /**
     * True while a social sign-in activity started by checkToken is pending. It is cleared when
     * the REQUEST_CODE_SOCIAL result arrives, and it keeps checkToken from starting a second one.
     */
    private boolean changeTokenInProgress;
    /**
     * Content URI of the last image picked from the gallery, also settable from outside through
     * setUriDataIntent.
     */
    private Uri uriDataIntent;
    private SyncDataManager syncManager;
    /**
     * Most recently shown contact dialog of either kind. A later call replaces it, and it is the
     * one told when the friend list request returns.
     */
    private ContactListDialog contactListDialog;
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Ends the exit window: restores the saved screen and resets the saved value. A single shared
     * instance lets runFragmentAfterClosingSideBar cancel it with removeCallbacks.
     */
    private final Runnable menuRunnable = new Runnable() {

        @Override
        public void run() {
            typeToogleMenuItem = toastTypeToogleMenuItem;
            toastTypeToogleMenuItem = TypeToogleMenuItem.NONE_FRAGMENT;
        }
    };
    private MainMenuHelper menuHelper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any of the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aport_main);
        menuHelper = new MainMenuHelper();
        // Puts the device id, together with the fixed name and sign values shown, into the
        // AportParameter singleton before any screen is created.
        String deviceID = DeviceIdUtil.findDeviceID(this);
        AportParameter.NecessarilyParametr.instance()
                .setDeviceID(deviceID).setDeviceName("2").setSign("");
        // Builds the drawer and its toggle. The drawer listener installed there calls actionBar,
        // which createActionBar fills on the next line, before any drawer event can be delivered.
        createNavigationMenu();
        createActionBar();
        sideBarListView = (ListView) findViewById(R.id.list_view_side_bar_item);
        textLocationData = (FontTextView) findViewById(R.id.like_image_layout);
        // The items depend on the current user's login state; initSidebar later builds the adapter
        // again the same way.
        sideBarAdapter = createAdapter();
        sideBarListView.setAdapter(sideBarAdapter);
        sideBarListView.setOnItemClickListener(new SideBarItemClickListener());
        sideBarAdapter.setSelectedItem(0);
        syncManager = new SyncDataManager();
        // Registers this activity as the listener before requesting an update, so the first fix
        // reaches onLocationChanged. No update is requested when location is off.
        AportLocationHelper.getInstance().setLocationListener(this);
        if (AportLocationHelper.getInstance().isLocationEnabled(this)) {
            AportLocationHelper.getInstance().updateLocation();
        }
        typeToogleMenuItem = TypeToogleMenuItem.NONE_FRAGMENT;
        // Runs only while the application instance has not asked yet. On a launch counter of 0 it
        // offers sign-in; otherwise it runs the rate check. startAuthDialog shows nothing if the
        // user already has info.
        if (!((AportApplication) getApplication()).isAskedAlready()) {
            if (PreferencesUtil.getAuthLaunchCounter(this) == 0) {
                startAuthDialog();
            } else {
                checkRateStatus();
            }
        }
        initSidebar();
        changeUserInformation();
        // A notification can open a screen through this extra. The value is a screen id of
        // MainMenuHelper (1 is the calendar), not a sidebar position.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("com.talrabex.price.GCM_EXTRA_FRAGMENT")) {
        	 int fragmentId = getIntent().getExtras().getInt("com.talrabex.price.GCM_EXTRA_FRAGMENT");
        	 runFragmentAfterClosingSideBar(fragmentId);
        }

    }

    /**
     * Rebuilds the sidebar from the current login state and selects row 0. logoutApp and a
     * successful social sign-in call it so the menu matches the new state.
     */
    private void initSidebar() {
        sideBarAdapter = createAdapter();
        sideBarListView.setAdapter(sideBarAdapter);
        sideBarListView.setOnItemClickListener(new SideBarItemClickListener());
        sideBarAdapter.setSelectedItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates on the shared helper singleton that onCreate started.
        AportLocationHelper.getInstance().disableLocationUpdates();
    }



    @Override
    public void onLocationChanged(Location location) {
        // Each fix is passed to the helper to be saved; nothing else happens here.
        AportLocationHelper.getInstance().saveLocationData(location);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (typeToogleMenuItem == TypeToogleMenuItem.WEBVIEW) {
            WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager()
                    .findFragmentByTag(WebViewFragment.class.getName());
            if (webViewFragment != null) {
                webViewFragment.onKeyPress(keyCode, event);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle can match its indicator to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }



    /**
     * These three provider callbacks have empty bodies. Only location fixes and the start and
     * complete location actions lead to changes here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerToggle.isDrawerIndicatorEnabled()) {
                    toggleSideBar(Gravity.LEFT);
                } else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the activity's own adapter and leaves the drawer as it is; the click listener instead
     * passes true to close it.
     */
    public void setFragmentByPosition(int position) {
        setFragmentByPosition(position, sideBarAdapter, false);
    }



    /**
     * Only TITLE_ITEMS rows react; a tap on any other row type changes nothing. The row is marked
     * selected before the delayed switch, so the highlight moves at once.
     */
    public void setFragmentByPosition(int position, SideBarAdapter adapter,
                                      boolean toggleSideBar) {
        SideBarItem item = (SideBarItem) adapter.getItem(position);
        SideBarItem.SideBarType sidebarType = item.getTypeItems();
        if (SideBarItem.SideBarType.TITLE_ITEMS.equals(sidebarType)) {
            adapter.setSelectedItem(position);
            if (toggleSideBar) {
                toggleSideBar(Gravity.LEFT);
            }
            final int fragmentID = getUniqueID(item);
            runFragmentAfterClosingSideBar(fragmentID);
        }
    }

    /**
     * Creates the helper if it is missing, as getMenuItems does, and maps the item to the screen
     * id handled by runFragmentAfterClosingSideBar.
     */
    private int getUniqueID(SideBarItem item) {
        if (menuHelper == null) {
            menuHelper = new MainMenuHelper();
        }
        return menuHelper.getUniqueID(this, item);
    }

    /**
     * Shows the screen for an id after TIME_CLOSING_SIDE_BAR ms. Ids with no case do nothing.
     */
    private void runFragmentAfterClosingSideBar(final int fragmentID) {
        // Cancels a pending end of the exit window, so the screen saved by showExitToast is not
        // written back after this switch.
        handler.removeCallbacks(menuRunnable);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (fragmentID) {
                    // Each case replaces the fragment only when that screen is not already
                    // current, so tapping the open screen again keeps its state. For example, id 1
                    // while on CALENDAR_FRAGMENT changes nothing.
                    case 4:
                        // Both the catalog and a catalog sub-item count as already on the catalog,
                        // so id 4 from a sub-item stays on the sub-item.
                        if (typeToogleMenuItem != TypeToogleMenuItem.CATALOG
                                && typeToogleMenuItem != TypeToogleMenuItem.CATALOG_SUB_ITEM) {
                            CatalogFragment fr = new CatalogFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_catalog));
                        }
                        break;

                    case 1:
                        if (typeToogleMenuItem != TypeToogleMenuItem.CALENDAR_FRAGMENT) {
                            CalendarFragment fr = new CalendarFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_calendar));
                        }
                        break;

                    case 2:
                        if (typeToogleMenuItem != TypeToogleMenuItem.EVENT_FRAGMENT) {
                            EventsFragment fr = new EventsFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_event));
                        }
                        break;

                    case 3:
                        if (typeToogleMenuItem != TypeToogleMenuItem.GIFT_IDEAS) {
                            GiftIdeasFragment fr = new GiftIdeasFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_gift_ideas));
                        }
                        break;

                    case 7:
                        if (typeToogleMenuItem != TypeToogleMenuItem.NONE_HISTORY
                                && typeToogleMenuItem != TypeToogleMenuItem.HISTORY) {
                            // The history records decide between the list and the empty screen: a
                            // count of 3 gives HistoryFragment, a count of 0 gives
                            // HistoryNoneFragment. The cursor is closed once the choice is made.
                            Cursor cursor = AportApplication.getInstance()
                                    .getData().recordDataBase
                                    .getCursorForAdapter();
                            if (cursor.getCount() > 0) {
                                HistoryFragment fr = new HistoryFragment();
                                replaceFragment(fr, false);
                            } else {
                                HistoryNoneFragment fr = new HistoryNoneFragment();
                                replaceFragment(fr, false);
                            }

                            cursor.close();
                        }
                        // This title is set even when the history screen is already current,
                        // unlike the other cases, and it uses the search string resource.
                        actionBar.setTitle(getResources().getString(
                                R.string.side_bar_item_search));
                        break;

                    case 0:
                        if (typeToogleMenuItem != TypeToogleMenuItem.ABOUT_APPLICATION) {
                            AboutApplicationFragment fr = new AboutApplicationFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_about));
                        }
                        break;

                    case 6:
                        if (typeToogleMenuItem != TypeToogleMenuItem.SCANNER) {
                            ScannerFragment fr = new ScannerFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_scanner));
                        }
                        break;

                    case 5:
                        // Opens the rating flow through GooglePlayUtil. No fragment is replaced
                        // and the title stays as it is.
                        GooglePlayUtil.rateApplication(AportMainActivity.this);

                        break;

                    case 8:
                        if (typeToogleMenuItem != TypeToogleMenuItem.BEST_TAPE_PRODUCT) {
                            TapeProductFragment fr = new TapeProductFragment();
                            replaceFragment(fr, false);
                            // The best-products screen uses the app name as its title.
                            actionBar.setTitle(getResources().getString(
                                    R.string.app_name));
                        }
                        break;

                    case 9:
                        // Logging out waits for the user to confirm in a dialog.
                        showLogoutWarningDialog();
                        break;

                }
            }
        }, TIME_CLOSING_SIDE_BAR);


    }

    private void showLogoutWarningDialog() {
        // The listener passed in runs logoutApp; the dialog itself comes from DialogsUtil.
        DialogsUtil.getAportStructure(AportMainActivity.this,
                R.string.allow_exit_message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutApp();
                    }
                }
        ).show();
    }

    private void logoutApp() {
        // The stored user is cleared first, so the sidebar and header rebuilt next see the
        // logged-out state.
        AportUser.getCurrent(this).clear(this);
        initSidebar();
        changeUserInformation();

    }

    /**
     * Keeps the dialog in contactListDialog so a later REQUEST_CODE_GET_FRIENDS result can notify
     * it.
     */
    public void callContactListDialog(AbstractContactListDialog.ContactBinder contactBinder, List<Contact> eventContacts) {
        contactListDialog = new ContactListDialog(this, contactBinder, eventContacts);
        contactListDialog.show();
    }

    public void callBirthdayListDialog(AbstractContactListDialog.ContactBinder contactBinder, List<Contact> eventContacts) {
        // The birthday import dialog is stored in the same field; assigning it there makes it a
        // ContactListDialog subclass.
        contactListDialog = new ImportBirthdayListDialog(this, contactBinder, eventContacts);
        contactListDialog.show();
    }

    /**
     * Fills the drawer header from the current user. It returns true only when a user is shown,
     * and the REQUEST_CODE_SOCIAL branch reads that as a successful sign-in.
     */
    private boolean changeUserInformation() {
        boolean userShown = false;
        AportUser user = AportUser.getCurrent(this);
        TextView userNameText = (TextView) findViewById(R.id.authorization_name_user);
        CircleImageView userPhoto = (CircleImageView) findViewById(R.id.authorization_icon_photo_user);

        // The sign-in prompt shows only when the user has neither profile info nor an email.
        // Either one is enough to show the name and avatar.
        if (!user.isContainInfo() && user.getEmail() == null) {
            userNameText.setText(R.string.text_sign_in);
            userPhoto.setImageResource(R.drawable.ic_action_person_grey);
        } else {
            // First and last name joined by one space, e.g. "Ann" and "Lee" give "Ann Lee". The
            // avatar loads asynchronously into the circle view.
            userNameText.setText(String.format("%s %s", user.getFirstName(),
                    user.getLastName()));
            ImageLoader.getInstance().displayImage(
                    user.getAvatar().getUrlNormal(), userPhoto,
                    AportApplication.getInstance().DISPLAY_IMAGE_OPTIONS(
                            AportApplication.IMAGE_LOADER_DISPLAY_OPTIONS_1));
            userShown = true;
        }

        return userShown;
    }

    private void checkRateStatus() {
        // The rate check and any dialog it shows are left to RateDialog.
        RateDialog rate = new RateDialog(this);
        rate.checkRateStatus();
    }



    private void createActionBar() {
        // Sets the title, then wraps the action bar in the helper that enables the home button
        // used to toggle the drawer.
        getSupportActionBar().setTitle(R.string.text_title_app);
        actionBar = createActionBarHelper();
        actionBar.init();
    }

    private ActionBarHelper createActionBarHelper() {
        return new ActionBarHelper();
    }

    /**
     * Items come from MainMenuHelper and depend on isLogined, so the adapter must be rebuilt after
     * login or logout.
     */
    private final SideBarAdapter createAdapter() {
        AportUser user = AportUser.getCurrent(this);
        boolean isUserLogined = user.isLogined();
        List<SideBarItem> items = getMenuItems(isUserLogined);
        return new SideBarAdapter(this, items);
    }

    /**
     * Creates the helper if it is missing, since it can be reached before onCreate has assigned
     * it.
     */
    public List<SideBarItem> getMenuItems(boolean isUserLogined) {
        if (menuHelper == null) {
            menuHelper = new MainMenuHelper();
        }
        return menuHelper.getMenuItems(this, isUserLogined);
    }



    /**
     * Looks up the drawer, sets the menu panel width, wires the profile header and creates the
     * toggle.
     */
    private void createNavigationMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout mainMenuLayout = (LinearLayout) drawerLayout
                .findViewById(R.id.side_bar_main_menu);
        DrawerLayout.LayoutParams p = (DrawerLayout.LayoutParams) mainMenuLayout.getLayoutParams();
        // The panel takes three quarters of the screen width; a 1080 px wide screen gives 810 px.
        p.width = (int) (DisplayUtil.screenWidth(this) * 0.75f);
        LinearLayout authLayout = (LinearLayout) mainMenuLayout
                .findViewById(R.id.authorization_user_layout);
        // A header tap closes the drawer and, after the same delay used for sidebar items, opens
        // the sign-in dialog when the user has no info, or the profile screen otherwise.
        authLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!AportUser.getCurrent(AportMainActivity.this)
                                .isContainInfo()) {
                            getSupportFragmentManager().getFragments();
                            AuthorizationDialog dialog = new AuthorizationDialog(
                                    AportMainActivity.this,
                                    ((AportApplication) getApplication()).getService());
                            dialog.show();
                        } else {
                            if (sideBarListView != null) {
                                SideBarAdapter adapter = (SideBarAdapter) sideBarListView
                                        .getAdapter();
                                if (adapter != null) {
                                    // Selected item -1 clears the sidebar highlight, because the
                                    // profile screen has no row of its own.
                                    adapter.setSelectedItem(-1);
                                }
                            }
                            ProfileUserFragment fr = new ProfileUserFragment();
                            replaceFragment(fr, false);
                            actionBar.setTitle(getResources().getString(
                                    R.string.side_bar_item_profile));
                        }
                    }
                }, TIME_CLOSING_SIDE_BAR);

            }
        });
        // The drawer listener forwards every drawer event to the toggle created below.
        drawerLayout.setDrawerListener(new NavigationDrawerListener());

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        drawerToggle = new SherlockActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_navigation_drawer, R.string.drawer_open,
                R.string.drawer_close);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public int getFragmentTransactionReplacementResource() {
        return R.id.fragment_added_new;
    }

    @Override
    public void onComplatedLocationAction() {
        TapeProductFragment fr = new TapeProductFragment();
        replaceFragment(fr, false);
        textLocationData.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartLocationAction() {
        textLocationData.setText(R.string.text_wait_data_location);
        textLocationData.setVisibility(View.VISIBLE);
    }

    public TypeToogleMenuItem getTypeToogleMenuItem() {
        return typeToogleMenuItem;
    }

    public Uri getUriDataIntent() {
        return uriDataIntent;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 100 is the location settings screen. When it comes back cancelled, the
            // provider setting is read again: API levels below 19 use LOCATION_PROVIDERS_ALLOWED
            // and later ones use LOCATION_MODE. An empty list or mode off (0) skips restarting
            // updates.
            case AportLocationHelper.GPS_ENABLE:
                if (resultCode == Activity.RESULT_CANCELED) {
                    String provider;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        provider = Settings.Secure.getString(
                                getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
                        );
                    } else {
                        provider = Settings.Secure.getString(
                                getContentResolver(),
                                Settings.Secure.LOCATION_MODE
                        );
                    }
                    if (!TextUtils.isEmpty(provider) && !String.valueOf(
                            Settings.Secure.LOCATION_MODE_OFF).equals(provider)) {
                        AportLocationHelper.getInstance().enableLocationUpdates();
                    }
                }
                break;

            case REQUEST_CODE_GALLERY:
                // A cancelled pick or a failed copy throws, for example a null data intent, and
                // ends in the catch. No editor is opened in that case.
                try {
                    File fileTemp = null;
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        fileTemp = new File(
                                Environment.getExternalStorageDirectory(),
                                TEMP_PHOTO_FILE_NAME);
                    } else {
                        fileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                    }

                    // The URI is saved before the copy, so it is kept even when the copy fails.
                    uriDataIntent = data.getData();
                    InputStream inputStream = getContentResolver()
                            .openInputStream(uriDataIntent);

                    FileOutputStream fileOutputStream = null;
                    // Both streams are closed also when the copy fails midway.
                    try {
                        fileOutputStream = new FileOutputStream(
                                fileTemp);

                        CropImageUtil.copyStream(inputStream, fileOutputStream);
                    } finally {
                        CropImageUtil.closeSilently(fileOutputStream);
                        CropImageUtil.closeSilently(inputStream);
                    }

                    // The editor gets the copied file's path, scaling on, and a 3:2 aspect ratio.
                    Bundle args = new Bundle();
                    args.putString("image-path",
                            fileTemp.getPath());
                    args.putBoolean("scale", true);
                    args.putInt("aspectX", 3);
                    args.putInt("aspectY", 2);

                    final File file = fileTemp;
                    ImageEditorFragment fr = new ImageEditorFragment();
                    // When editing finishes, the scanner gallery screen gets the edited image path
                    // and the temp file. Cancelling acts as a back press.
                    fr.setCallback(new ImageEditorCallback() {

                        @Override
                        public void onComplateEditor(String pathRotatedPhoto,
                                                     int rotateAngleDgr) {
                            ScannerGalleryFragment fr = new ScannerGalleryFragment();
                            fr.setImagePath(pathRotatedPhoto);
                            fr.setFileTemp(file);
                            replaceFragment(fr, false);
                        }

                        @Override
                        public void onCancelEditor() {
                            onBackPressed();
                        }
                    });

                    fr.setArguments(args);
                    // The editor is passed true, unlike the top-level screens, which are passed
                    // false.
                    replaceFragment(fr, true);
                } catch (Exception e) {
                    // a failed copy of the picked image is ignored
                }
                break;
            case REQUEST_CODE_SOCIAL:
                // Rebuilds the sidebar and syncs likes only when the header now shows a user. The
                // in-progress flag is cleared either way, so checkToken can start again.
                if (changeUserInformation()) {
                    initSidebar();
                    getSyncManager().syncLikesOperation();
                    getUserLikesInfo();
                }
                changeTokenInProgress = false;
                break;
            case REQUEST_CODE_GET_FRIENDS:
                // Tells the open contact dialog that the friend list request has returned. Nothing
                // happens when no dialog was shown.
                if (contactListDialog != null) {
                    contactListDialog.notifySocialListGet();
                }
                break;
            default:
                break;
        }
        // The superclass sees every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created if missing, since onCreate assigns it but callers may reach it first.
     */
    public SyncDataManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new SyncDataManager();
        }
        return syncManager;
    }

    /**
     * get like info for authorized user
     */
    public void getUserLikesInfo() {
        getSyncManager().processGetUserLikesInfo();
    }

    @Override
    public void onBackPressed() {
        boolean backPressed = false;
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            switch (typeToogleMenuItem) {
                // Second press inside the exit window: the activity finishes.
                case EXIT_APP:
                    finish();
                    break;
                case NONE_FRAGMENT:
                    showExitToast();
                    break;
                case SCANNER:
                    showExitToast();
                    break;
                case GALLERY_EDITOR:
                    // The editor, gallery and search screens handle back in their own fragments,
                    // found by their class-name tag.
                    ImageEditorFragment imageEditorFragment = (ImageEditorFragment) getSupportFragmentManager()
                            .findFragmentByTag(ImageEditorFragment.class.getName());
                    imageEditorFragment.onBackPressed();
                    break;
                case GALLERY:
                    ScannerGalleryFragment scannerGalleryFragment = (ScannerGalleryFragment) getSupportFragmentManager()
                            .findFragmentByTag(ScannerGalleryFragment.class.getName());
                    scannerGalleryFragment.onBackPressed();
                    break;
                case COMMENT_FRAGMENT:
                    // Nested screens pop through the superclass, then the drawer indicator is
                    // recomputed from the back stack below.
                    super.onBackPressed();
                    backPressed = true;
                    break;
                case SEARCH:
                    SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager()
                            .findFragmentByTag(SearchFragment.class.getName());
                    searchFragment.onBackPressed();
                    break;
                case BEST_TAPE_PRODUCT:
                    showExitToast();
                    break;
                case COMMODITY_CARD:
                    super.onBackPressed();
                    backPressed = true;
                    break;
                case RESULT_FILTER:
                    super.onBackPressed();
                    backPressed = true;
                    break;
                case RESULT_GIFT_IDEAS:
                    super.onBackPressed();
                    backPressed = true;
                    break;
                case NONE_HISTORY:
                    showExitToast();
                    break;
                case HISTORY:
                    showExitToast();
                    break;
                case ABOUT_APPLICATION:
                    showExitToast();
                    break;
                case CATALOG:
                    showExitToast();
                    break;
                case CATALOG_SUB_ITEM:
                    super.onBackPressed();
                    backPressed = true;
                    break;
                case GIFT_IDEAS:
                    // Gift ideas and events can be top-level or nested. A shown drawer indicator
                    // means top-level, so the exit toast is shown; otherwise the screen pops.
                    if (drawerToggle.isDrawerIndicatorEnabled()) {
                        showExitToast();
                    } else {
                        super.onBackPressed();
                        backPressed = true;
                    }
                    break;
                case CALENDAR_FRAGMENT:
                    showExitToast();
                    break;
                case EVENT_FRAGMENT:
                    if (drawerToggle.isDrawerIndicatorEnabled()) {
                        showExitToast();
                    } else {
                        super.onBackPressed();
                        backPressed = true;
                    }
                    break;
                case PROFILE_FRAGMENT:
                    showExitToast();
                    break;
                case WEBVIEW:
                    super.onBackPressed();
                    backPressed = true;
                    break;
            }
        }
        if (backPressed) {
            checkDrawerIndicatorState();
        }
    }

    /**
     * The drawer indicator shows only when the back stack is empty. Going from one entry to zero
     * brings it back, and the home button then opens the drawer again.
     */
    private void checkDrawerIndicatorState() {
        int itemsInStack = getSupportFragmentManager().getBackStackEntryCount();
        boolean hasItemsInStack = false;
        if (itemsInStack > 0) {
            hasItemsInStack = true;
        }
        setDrawerToogleIndicatorEnabled(!hasItemsInStack);
    }

    public void checkToken() {
        checkToken(false);
    }

    /**
     * Does nothing while a sign-in is pending. Otherwise a sign-in starts when forced, or when the
     * user has info but the token is invalid. Only Facebook and Google+ user types start an
     * activity; any other type leaves the flag false.
     */
    public void checkToken(boolean forceStart) {
        if (!changeTokenInProgress) {
            AportUser user = AportUser.getCurrent(this);
            if (forceStart
                    || (user.isContainInfo() && !user.isTokenValid())) {
                if (SocialNetworks.FACEBOOK_SOCIAL_NETWORKS_NAME.equals(user
                        .getType())) {
                    changeTokenInProgress = true;
                    startActivityForResult(new Intent(this,
                            FacebookActivity.class), REQUEST_CODE_SOCIAL);
                } else if (SocialNetworks.GOOGLE_PLUS_SOCIAL_NETWORKS_NAME
                        .equals(user.getType())) {
                    changeTokenInProgress = true;
                    startActivityForResult(new Intent(this,
                            GoogleActivity.class), REQUEST_CODE_SOCIAL);
                }
            }
        }
    }



    /**
     * Switches the home button between the drawer indicator and back, as read by
     * onOptionsItemSelected.
     */
    public void setDrawerToogleIndicatorEnabled(boolean enable) {
        drawerToggle.setDrawerIndicatorEnabled(enable);
    }

    /**
     * Lets other code record which screen is now shown; back handling and the duplicate checks
     * read this value.
     */
    public void setTypeToogleMenuItem(TypeToogleMenuItem typeToogleMenuItem) {
        this.typeToogleMenuItem = typeToogleMenuItem;
    }

    public void setUriDataIntent(Uri uriDataIntent) {
        this.uriDataIntent = uriDataIntent;
    }

    /**
     * Runs only while ActivityUtil reports this activity running. The current screen is saved and
     * the toast is shown on the main thread, where the state also switches to EXIT_APP. For
     * example, on CATALOG the saved value becomes CATALOG and the state becomes EXIT_APP.
     */
    private void showExitToast() {
        if (ActivityUtil.isActivityRunning(this,
                AportMainActivity.class.getName())) {
            toastTypeToogleMenuItem = typeToogleMenuItem;
            ActivityUtil.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(AportMainActivity.this,
                            R.string.allow_toast_exit_message, Toast.LENGTH_LONG)
                            .show();
                    typeToogleMenuItem = TypeToogleMenuItem.EXIT_APP;
                }
            });
            // The restore is posted on handler, so runFragmentAfterClosingSideBar can cancel it with
            // removeCallbacks. If the user presses back again within these 3500 ms, the state is
            // still EXIT_APP and onBackPressed finishes the activity.
            handler.postDelayed(menuRunnable, LENGTH_LONG);
        }

    }

    /**
     * Shows the sign-in dialog only when the current user has no info; otherwise nothing happens.
     */
    public void startAuthDialog() {
        if (!AportUser.getCurrent(AportMainActivity.this).isContainInfo()) {
            getSupportFragmentManager().getFragments();
            AuthorizationDialog dialog = new AuthorizationDialog(
                    AportMainActivity.this,
                    ((AportApplication) getApplication()).getService());
            dialog.show();
        }

    }

    /**
     * Same as startAuthDialog(), but also passes the callback used when the dialog is cancelled.
     */
    public void startAuthDialog(
            AuthorizationDialog.CancelAuthorizationDialog cancelAuthorizationDialog) {
        if (!AportUser.getCurrent(AportMainActivity.this).isContainInfo()) {
            getSupportFragmentManager().getFragments();
            AuthorizationDialog dialog = new AuthorizationDialog(
                    AportMainActivity.this,
                    ((AportApplication) getApplication()).getService());
            dialog.setCancelAuthorizationDialog(cancelAuthorizationDialog);
            dialog.show();
        }

    }

    public void closSideBar() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Opens the drawer on the given side when it is closed, otherwise closes it.
     */
    private void toggleSideBar(int gravitySideBar) {
        if (drawerLayout.isDrawerOpen(gravitySideBar)) {
            drawerLayout.closeDrawer(gravitySideBar);
        } else {
            drawerLayout.openDrawer(gravitySideBar);
        }
    }

    /**
     * Wraps the support action bar for title changes and setup. The two drawer hooks have empty
     * bodies and are called by the drawer listener.
     */
    private class ActionBarHelper {

        private final ActionBar actionBar;

        public void setTitle(CharSequence title) {
            actionBar.setTitle(title);
        }

        public ActionBarHelper() {
            this.actionBar = AportMainActivity.this.getSupportActionBar();
        }

        public void init() {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(R.drawable.icon_action_bar);
        }

        public void onDrawerClosed() {
        }

        public void onDrawerOpened() {
        }

    }

    /**
     * Passes every drawer event to the toggle so its indicator follows the drawer. Opening also
     * hides the soft keyboard first.
     */
    private class NavigationDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerClosed(View drawerView) {
            drawerToggle.onDrawerClosed(drawerView);
            actionBar.onDrawerClosed();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            KeyboardUtils.hideKeyboard(AportMainActivity.this);
            drawerToggle.onDrawerOpened(drawerView);
            actionBar.onDrawerOpened();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            drawerToggle.onDrawerStateChanged(newState);
        }

    }

    /**
     * Uses the adapter of the clicked list and passes true, so the drawer closes before the
     * delayed screen switch.
     */
    private class SideBarItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            SideBarAdapter adapter = (SideBarAdapter) adapterView.getAdapter();
            setFragmentByPosition(position, adapter, true);
        }
    }

    /**
     * Values for typeToogleMenuItem. onBackPressed and the duplicate checks in
     * runFragmentAfterClosingSideBar branch on them, and EXIT_APP lasts only for the exit window.
     */
    public enum TypeToogleMenuItem {
        BEST_TAPE_PRODUCT,
        SEARCH,
        SCANNER,
        ABOUT_APPLICATION,
        CATALOG,
        GIFT_IDEAS,
        CATALOG_SUB_ITEM,
        HISTORY,
        NONE_HISTORY,
        COMMODITY_CARD,
        GALLERY_EDITOR,
        GALLERY,
        WEBVIEW,
        FILTER,
        CALENDAR_FRAGMENT,
        RESULT_FILTER,
        RESULT_GIFT_IDEAS,
        NONE_FRAGMENT,
        COMMENT_FRAGMENT,
        EXIT_APP,
        PROFILE_FRAGMENT,
        EVENT_FRAGMENT
    }
}
