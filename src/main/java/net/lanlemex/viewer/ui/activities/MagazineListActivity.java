/*
 * Shows the magazine library screen: the newest journal sits in a header view above a grid in
 * portrait, and a paged carousel and/or a grid appear in landscape, with the server's
 * configuration deciding between them. Start-up restores state retained across a configuration
 * change, or loads journals from the local database through LanlemexService; that callback then
 * asks the service for the server list and the banner. A successful server reply applies the
 * server configuration, draws the list and starts an in-app billing inventory query whose listener
 * fills in prices and purchase flags and redraws. Adapters report user actions back through
 * onTopJournalAction, and two local broadcast receivers feed in download progress and login
 * events. isIabHelperTaskInProgress keeps billing calls from overlapping.
 */
package net.lanlemex.viewer.ui.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.android.vending.util.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.banners.BannerHelper;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.Store;
import net.lanlemex.viewer.data.model.server.Subscriptions;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.service.DownloadStatusUpdateIntent;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.listeners.IGetDatabaseJournals;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewBottomAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewLandscapeAdapter;
import net.lanlemex.viewer.ui.customviews.HeaderGridView;
import net.lanlemex.viewer.ui.customviews.PagerContainer;
import net.lanlemex.viewer.ui.customviews.PagerContainerListener;
import net.lanlemex.viewer.ui.customviews.TopJournalView;
import net.lanlemex.viewer.ui.dialogs.ClearConfirmationFragment;
import net.lanlemex.viewer.ui.dialogs.DeleteConfirmationFragment;
import net.lanlemex.viewer.ui.dialogs.RateMeDialogFragment;
import net.lanlemex.viewer.ui.dialogs.SelectRegionsDialogFragment;
import net.lanlemex.viewer.ui.dialogs.SelectRegionsDialogFragmentCallback;
import net.lanlemex.viewer.ui.dialogs.SubscriptionsDialogFragment;
import net.lanlemex.viewer.ui.fragments.FragmentPopupLogin;
import net.lanlemex.viewer.utils.BitmapUtil;
import net.lanlemex.viewer.utils.BlurCreationHelper;
import net.lanlemex.viewer.utils.BlurTarget;
import net.lanlemex.viewer.utils.CollectionUtilities;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.Log;
import net.lanlemex.viewer.utils.NetworkUtils;
import net.lanlemex.viewer.utils.StringUtilities;
import net.lanlemex.viewer.utils.UriUtils;

/**
 * Serves as the single callback target for its adapters, the pager container, the region dialog,
 * the database loader, the service and the swipe refresh layout, so every one of those reports
 * back into this activity.
 */
public class MagazineListActivity extends SherlockFragmentActivity implements MenuItem.OnMenuItemClickListener,
                                                                              SelectRegionsDialogFragmentCallback,
                                                                              JournalsViewAdapterCallback,
                                                                              PagerContainerListener,
                                                                              IGetDatabaseJournals,
                                                                              LanlemexServiceCallback,
                                                                              SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private static final int SUBMENU_SUBSCRIBE_ID = 10;
    /**
     * Tags handed to BlurTarget so the blur helper can tell which view, the portrait top journal
     * view or the landscape pager container, receives the blurred cover of the first journal.
     */
    private static final String VIEW_TAG_TOP_JOURNAL_VIEW = "view_tag_top_journal_view";
    private static final String VIEW_TAG_PAGERCONTAINER = "view_tag_pagercontainer";

    /**
     * Request code passed to launchPurchaseFlow; onActivityResult hands every result to iabHelper,
     * which recognises this code and routes the outcome to the purchase listener.
     */
    private static final int BILLING_REQUEST_CODE = 10001;

    /**
     * Null when the inflated layout has no landscape pager; isLandscapeOrientation relies on that.
     */
    private ViewPager viewPagerLandscape;
    private SubMenu subMenu;
    private MenuItem menuItemRefreshItem;
    private MenuItem menuItemSupport;
    private MenuItem menuItemAbout;
    private MenuItem menuItemLogin;
    private MenuItem menuItemCoupons;
    private MenuItem menuItemFeedback;
    private MenuItem menuItemSelectRegion;
    private MenuItem menuItemClearLibrary;
    private MenuItem menuItemSubscriptions;
    /**
     * Non-null only in the portrait layout, and isPortraitOrientation tests exactly this, so the
     * field doubles as the orientation flag.
     */
    private HeaderGridView gridView;
    private GridView gridViewLandscape;

    private TopJournalView topJournalView;

    private JournalsViewBottomAdapter bottomAdapter;
    private JournalsViewBottomAdapter bottomAdapterLandscape;

    private PagerContainer pagerContainer;

    /**
     * Mirrors the indeterminate progress state so that a menu built while loading
     * (onCreateOptionsMenu) starts with the refresh item already hidden.
     */
    private boolean isSupportProgressBarIndeterminateVisible = false;

    private JournalsViewLandscapeAdapter journalViewLandscapeAdapter;

    private DownloadBroadcastReceiver downloadReceiver;

    private MagazineListActivityBroadcastReceiver magazineListActivityBroadcastReceiver;

    /**
     * Local broadcast actions that MagazineListActivityBroadcastReceiver listens for; any
     * component that sends one through LocalBroadcastManager makes this screen reload the server
     * list.
     */
    public static final String ACTION_LOGIN_PERFORMED = "action_login_performed";
    public static final String ACTION_NEW_JOURNAL = "action_new_journal";
    public static final String ACTION_COUPONS_LOGIN_PERFORMED = "ACTION_COUPONS_LOGIN_PERFORMED";

    /**
     * Subscription stores from the last successful server reply. It is null until that reply
     * arrives and is reset when the region changes; showSubscribeDialog refuses to open while it
     * is null.
     */
    private Subscriptions subscriptions;
    /**
     * Kept even when no banner is shown, so it can be retained across rotation and handed to
     * ActivityDisplayJournal when a journal is opened.
     */
    private LanlemexService.BannerResponse bannerResponse;
    
    private FrameLayout layoutMain;
    
    /**
     * The list most recently drawn. Null means nothing has been loaded yet, which makes onCreate
     * read the database; logout empties it in place.
     */
    private List<Journal> lastJournals;

    private LinearLayout linearLayoutTop;

    /**
     * Billing inventory from the last query; both purchase paths require it to be non-null before
     * launching a purchase.
     */
    private Inventory inventory;
    private IabHelper iabHelper;

    /**
     * Set before each asynchronous billing call and cleared by the query and purchase listeners;
     * while true, buy and subscribe taps are ignored without a message.
     */
    private boolean isIabHelperTaskInProgress = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View bannerView;
    
    /**
     * Stops onBannerLoaded from adding a second server banner view when the banner is reloaded on
     * refresh.
     */
    private boolean isBannerAdded = false;

    @Override
    @SuppressLint("AppCompatMethod")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the indeterminate
        // progress feature cannot be enabled.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgress(Window.PROGRESS_END);

        setContentView(R.layout.activity_magazine_list);
        layoutMain = (FrameLayout) findViewById(R.id.activity_magazine_list_main);
        Log.d("Creating IAB helper.");
        iabHelper = new IabHelper(this);

        downloadReceiver = new DownloadBroadcastReceiver();

        magazineListActivityBroadcastReceiver = new MagazineListActivityBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MagazineListActivity.ACTION_LOGIN_PERFORMED);
        intentFilter.addAction(MagazineListActivity.ACTION_COUPONS_LOGIN_PERFORMED);
        intentFilter.addAction(MagazineListActivity.ACTION_NEW_JOURNAL);

        // Registered for the activity's whole lifetime, including while it is stopped, and
        // unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(magazineListActivityBroadcastReceiver, intentFilter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME);

        gridView = (HeaderGridView) findViewById(R.id.activity_magazine_list_gridview);

        String appName = getString(R.string.app_name);

        // The title is measured with a default TextView paint and compared with half the screen
        // width. With a portrait width of 720 the limit is 360, so a title that measures 400
        // pixels is replaced by the shorter alternative name.
        TextView textView = new TextView(this);
        textView.setText(appName);
        float measuredTextWidth = textView.getPaint().measureText(appName);
        int deviceWidth;
        if(isPortraitOrientation()){
            deviceWidth = Settings.getDeviceWidthPortrait();
        } else {
            deviceWidth = Settings.getDeviceWidthLandscape();
        }

        if (measuredTextWidth > (double) deviceWidth * 0.5) {
            actionBar.setTitle(getString(R.string.app_name_alternative));
        } else {
            actionBar.setTitle(appName);
        }

        linearLayoutTop = (LinearLayout) findViewById(R.id.activity_magazine_list_top);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_magazine_list_refresh_layout);

        // Portrait branch: the top journal view becomes the grid header, the remaining journals go
        // to bottomAdapter, and pull-to-refresh and the banner are set up only here.
        if(isPortraitOrientation()){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (getResources().getBoolean(R.bool.isTablet)) {
                topJournalView = (TopJournalView) inflater.inflate(
                        R.layout.journals_view_adapter_item_top_tablet, gridView, false);
            } else {
                topJournalView = (TopJournalView) inflater.inflate(R.layout.journals_view_adapter_item_top, gridView,
                        false);
            }
            // Gives the top view this activity as its callback, so its buttons reach
            // onTopJournalAction.
            topJournalView.setCallbackAndInitHelper(this);

            gridView.addHeaderView(topJournalView);

            bottomAdapter = new JournalsViewBottomAdapter(this, this, false, null);

            gridView.setAdapter(bottomAdapter);

            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorScheme(android.R.color.black,
                    android.R.color.darker_gray, android.R.color.white,
                    android.R.color.black);
            
            displayBannerIfNeeded();
        }

        // findViewById returns null for views that the current layout lacks, so these lookups are
        // what isLandscapeOrientation later tests.
        viewPagerLandscape = (ViewPager) findViewById(R.id.activity_magazine_list_view_pager_landscape);
        pagerContainer = (PagerContainer) findViewById(R.id.activity_magazine_list_pager_container);

        gridViewLandscape = (GridView) findViewById(R.id.activity_magazine_list_gridview_landscape);

        if(isLandscapeOrientation()) {
            viewPagerLandscape.setClipChildren(false);
            // Clip children off, a margin and an offscreen limit of five pages let neighbouring
            // covers show beside the current page and stay built while swiping.
            viewPagerLandscape.setPageMargin(10);
            viewPagerLandscape.setOffscreenPageLimit(5);

            journalViewLandscapeAdapter = new JournalsViewLandscapeAdapter(this, this);

            viewPagerLandscape.setAdapter(journalViewLandscapeAdapter);

            pagerContainer.setPagerContainerListener(this);

            // The column count and thumbnail size come from the same helper that applyGridViewMode
            // uses later, so the grid and its adapter agree on cell size.
            JournalThumbnailUtil.ThumbnailInfo thumbnailInfo = JournalThumbnailUtil.calculateColumnsCountForBottomAdapterLandscape();

            gridViewLandscape.setNumColumns(thumbnailInfo.getColumnCount());
            bottomAdapterLandscape = new JournalsViewBottomAdapter(this, this, true, thumbnailInfo);
            gridViewLandscape.setAdapter(bottomAdapterLandscape);
        }

        // Applies grid or pager mode from whatever server configuration is held now;
        // applyServerSideConfig repeats this once the server reply arrives.
        applyGridViewMode();

        // State handed over by the previous instance in onRetainCustomNonConfigurationInstance; it
        // lets a rotation skip another billing query and subscriptions fetch.
        final RotationInfo rotationInfo = (RotationInfo) getLastCustomNonConfigurationInstance();
        if (rotationInfo != null) {
            inventory = rotationInfo.getInventory();
            subscriptions = rotationInfo.getSubscriptions();
            bannerResponse = rotationInfo.getBannerResponse();
            // The previous instance removed its banner view before going away, so the banner is
            // rebuilt here from the retained response.
            if(layoutMain!=null && bannerResponse != null){
                onBannerLoaded(bannerResponse);
            }
        }

        // On a fresh first start with regions supported and none chosen, only the region dialog
        // appears; loading begins when onChannelSelected fires. Checking savedInstanceState
        // prevents a second dialog after recreation.
        if (BuildConfiguration.isRegionsSupported == true && Settings.isRegionSelected() == false && savedInstanceState == null) {
            showRegionChoiceDialog();
        } else {
            // ru: области уже были выбраны, показываем экран и пытаемся загрузить журналы и обновить их описания
            // en: areas have already been selected, show the screen and try to download and update the journal descriptions
            if (rotationInfo != null)
                lastJournals = rotationInfo.getLastJournals();
            // A null list starts the database then server sequence. A retained but empty list
            // draws nothing and triggers no load, because drawUIDependsOnJournals reads the first
            // element.
            if (lastJournals == null) {
                showProgress();
                LanlemexService.getInstance().getJournalsFromDatabase(this);
            } else if (lastJournals.size() > 0){
                drawUIDependsOnJournals(lastJournals);
            }
        }

        // Viewer builds open the login screen on every fresh start; the rate dialog below is shown
        // only for the other app types.
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && savedInstanceState == null) {
            showLoginDialog();
        }

        // ru: показываем диалог с просьбой о рейтинге
        // en: shows a dialog box with a request for rating
        if (Settings.showRateMeDialog() && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer && savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            RateMeDialogFragment rateMeDialogFragment = new RateMeDialogFragment();
            rateMeDialogFragment.show(ft, null);
        }

        // Download progress broadcasts are delivered from here until onDestroy.
        downloadReceiver.register();

    }
    
    /**
     * Inflates the bottom stub, or the top one when bannerPosition is TOP, once the build enables
     * banners. AdMob banners are sized to their content and start loading an ad at once; the other
     * type is an image wired to onClick.
     */
    private void displayBannerIfNeeded(){
        if(BuildConfiguration.isBannerActive()){
            // The refresh layout is switched to weighted height first, so the banner gets room
            // inside the vertical layout.
            changeLayoutParamsForBannerMode();
            ViewStub bannerStub = (ViewStub) findViewById(R.id.activity_magazine_list_banner_bottom_stub);
            if(BuildConfiguration.bannerPosition == BuildConfiguration.BannerPosition.TOP){
                bannerStub = (ViewStub) findViewById(R.id.activity_magazine_list_banner_top_stub);
            }
            if(BuildConfiguration.bannerType == BuildConfiguration.BannerType.ADMOB){
                bannerStub.setLayoutResource(R.layout.banner_view_admob);
                // With a weight sum of 0 or less, LinearLayout sums its children's weights
                // instead. The zero-weight, wrap-height banner then takes only its own height and
                // the refresh layout takes the rest.
                linearLayoutTop.setWeightSum(0);
                LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) bannerStub.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.weight = 0.0f;
                bannerStub.setLayoutParams(layoutParams);
                AdView adView = (AdView) bannerStub.inflate();
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                bannerStub.setLayoutResource(R.layout.banner_view);
                ImageView bannerTopView = (ImageView) bannerStub.inflate();
                bannerTopView.setOnClickListener(this);
            }
        }
    }
    
    /**
     * Height 0 with weight 3 lets the parent divide its space by weight. The cast requires the
     * refresh layout's parent to be a LinearLayout, otherwise a ClassCastException is thrown.
     */
    private void changeLayoutParamsForBannerMode(){
        if(swipeRefreshLayout != null){
            LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.weight = 3;
            swipeRefreshLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Carries the journal list, billing inventory, subscriptions and banner reply to the next
     * instance after a configuration change; onCreate reads them back through
     * getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        final RotationInfo rotationInfo = new RotationInfo();

        rotationInfo.setLastJournals(lastJournals);
        rotationInfo.setInventory(inventory);
        rotationInfo.setSubscriptions(subscriptions);
        // The banner view is detached from this instance's layout; the next instance builds a
        // fresh one from the retained response in onCreate.
        if(layoutMain != null && bannerView != null){
            layoutMain.removeView(bannerView);
        }
        rotationInfo.setBannerResponse(bannerResponse);

        return rotationInfo;
    }

    /**
     * Orientation is inferred from which views the inflated layout contains, not from the device
     * configuration.
     */
    private boolean isPortraitOrientation(){
        return gridView != null;
    }

    private boolean isLandscapeOrientation(){
        return viewPagerLandscape != null || gridViewLandscape != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
    }

    /**
     * The cached list is drawn at once so the screen is not empty, unfinished downloads are
     * resumed, and then the server list is always requested.
     */
    public void onDatabaseJournalsLoaded(List<Journal> journals) {
        hideProgress();
        
        if (!CollectionUtilities.isNullOrEmpty(journals)) {
            addFakeJournalIfNeeded(journals);
            drawUIDependsOnJournals(journals);
        }
        
        checkShouldRetryDownload(journals);

        downloadJournalsFromServer();
    }

    private void addFakeJournalIfNeeded(List<Journal> journals) {

    }

    /**
     * Clears every notification this app has posted, shows progress and fires two requests. The
     * journal reply arrives in onNetworkJournalsLoaded or onNetworkJournalsLoadingFailed, and the
     * banner arrives in onBannerLoaded.
     */
    private void downloadJournalsFromServer() {
        Log.d("downloadJournalsFromServer");
        LanlemexAnalytics.loadJournals();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        showProgress();
        LanlemexService.getInstance().getJournalsFromServer(this);
        LanlemexService.getInstance().getBannerInfo(this);
    }

    /**
     * The response is stored before any check, so a reply that is not displayed still reaches
     * rotation and the journal viewer.
     */
    @Override
    public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse) {
        this.bannerResponse = bannerResponse;
        BannerHelper bannerHelper = new BannerHelper();
        if (bannerResponse != null && bannerResponse.getBanner() != null
        		&& bannerHelper.shouldDisplayBanner(bannerResponse, bannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnDocumentList())
        		&& !isBannerAdded) {
	        	bannerView = bannerHelper.getBannerView(this, bannerResponse);
	        	// Without the main layout the view is not added and isBannerAdded stays false, so
	        	// a later reply can still add it.
	        	if(layoutMain!=null){
	        		layoutMain.addView(bannerView);
		        	isBannerAdded = true;
	        	}
        }
    }

    /**
     * Handles three outcomes: an error reply, a normal reply, or no reply object at all, in which
     * case only the portrait background turns white.
     */
    @Override
    public void onNetworkJournalsLoaded(ServerDataJournal serverDataJournal) {

        hideProgress();

        if (serverDataJournal != null) {
            // Any error reply ends the coupon authorization and resets the coupon menu title; only
            // two specific error codes also show their own toast.
            if (serverDataJournal.getError() != null) {
                if ("-34".equals(serverDataJournal.getError())) {
                    Toast.makeText(this, getString(R.string.username_not_exist), Toast.LENGTH_SHORT).show();
                } else if ("-30".equals(serverDataJournal.getError())) {
                    Toast.makeText(this, getString(R.string.no_password), Toast.LENGTH_SHORT).show();
                }
                Settings.setCouponsAuthorized(false);
                if (menuItemCoupons != null) {
                    menuItemCoupons.setTitle(R.string.menu_item_login);
                }
            } else {
                if (gridView != null) {
                    gridView.setBackgroundResource(R.drawable.magazine_list_activity_background_bottom);
                }
                // The server parameters must be loaded into ServerConfiguration before
                // applyServerSideConfig reads feature flags and grid mode from it.
                ServerConfiguration.getInstance().init(serverDataJournal.getParameters());
                subscriptions = serverDataJournal.getSubscriptions();
                applyServerSideConfig();
                if(!CollectionUtilities.isNullOrEmpty(serverDataJournal.getMap())) {
                    List<Journal> journals = serverDataJournal.getMap();
                    addFakeJournalIfNeeded(journals);
                    drawUIDependsOnJournals(journals);
                    // The list is drawn once without purchase data, then redrawn by
                    // InternalQueryListener after prices and purchase flags are filled in. The
                    // flag blocks purchases until the query ends.
                    isIabHelperTaskInProgress = true;
                    iabHelper.queryInventoryAsync(new InternalQueryListener(journals));
                }
            }
        } else {
            if (gridView != null) {
                gridView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Also runs after a failed load, when it re-applies whatever configuration ServerConfiguration
     * already holds; it shows and hides menu items, toasts the greeting text and re-applies the
     * grid mode.
     */
    private void applyServerSideConfig() {
        if (menuItemLogin != null) {
            if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_LOGIN) == true) {
                menuItemLogin.setVisible(true);
            } else {
                menuItemLogin.setVisible(false);
            }
        }

        if (menuItemCoupons != null) {
            if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_COUPONS) == true) {
                menuItemCoupons.setVisible(true);
            } else {
                menuItemCoupons.setVisible(false);
            }
        }

        String helloText = ServerConfiguration.getInstance().getHelloText();
        // The greeting text can arrive as the literal text "null", which is treated the same as a
        // missing value.
        if (helloText != null && !helloText.equalsIgnoreCase("null")) {
            Toast.makeText(this, helloText, Toast.LENGTH_LONG).show();
        }

        applyGridViewMode();
    }

    /**
     * In grid mode the pager is detached from its container, the container is removed from the
     * first child of the main layout, and the pager adapter is dropped. In pager mode the
     * landscape grid is removed and its adapter dropped, so later draws and progress updates skip
     * it.
     */
    private void applyGridViewMode() {
        if (ServerConfiguration.getInstance().useGridViewForLandscape() == true) {
            if (pagerContainer != null && layoutMain != null) {
                pagerContainer.removeView(viewPagerLandscape);
                // Assumes the pager container's parent is the main layout's first child.
                ViewGroup viewGroup = (ViewGroup) layoutMain.getChildAt(0);
                if (viewGroup != null) {
                    viewGroup.removeView(pagerContainer);
                }
                journalViewLandscapeAdapter = null;
            }
            // The grid that pager mode removed before the server asked for grid mode is put back.
            if (gridViewLandscape != null && layoutMain != null && gridViewLandscape.getParent() == null) {
                layoutMain.addView(gridViewLandscape, 1);
                // The adapter is read back from the grid because an earlier pager-mode call may
                // have nulled the field.
                bottomAdapterLandscape = (JournalsViewBottomAdapter) gridViewLandscape.getAdapter();
            }

            // Columns are recalculated on every call, so the grid and its adapter pick up the
            // current thumbnail layout.
            JournalThumbnailUtil.ThumbnailInfo thumbnailInfo = JournalThumbnailUtil.calculateColumnsCountForBottomAdapterLandscape();
            if (gridViewLandscape != null) {
                gridViewLandscape.setNumColumns(thumbnailInfo.getColumnCount());
            }
	    if(bottomAdapterLandscape != null) {
		bottomAdapterLandscape.setThumbnailInfo(thumbnailInfo);
	    }
        	
        } else {
            if (layoutMain != null) {
                layoutMain.removeView(gridViewLandscape);
                bottomAdapterLandscape = null;
            }
        }
    }

    /**
     * Only portrait registers this listener. The spinner is turned on explicitly here and stopped
     * in hideProgress when a journal callback arrives.
     */
    @Override
    public void onRefresh() {

        if(isPortraitOrientation()){
            swipeRefreshLayout.setRefreshing(true);
            downloadJournalsFromServer();
        }
    }
    
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        // The top banner id falls through to the bottom one, so both banner positions share one
        // branch.
        case R.id.activity_magazine_list_banner_top:
            ;
        case R.id.activity_magazine_list_banner_bottom:
            String bannerUrl = "";
            if(!StringUtilities.isNullOrEmpty(bannerUrl)){
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, UriUtils.convertStringToUri(bannerUrl));
                startActivity(linkIntent);
            }
            break;
        }
    }

    /**
     * Filters the subscription stores to those named "google" and builds two parallel arrays, so
     * the dialog's chosen index maps to the store identifier at the same position. With three
     * stores of which only the first and third are "google", both arrays have length 2 and index 1
     * maps to the third store.
     */
    private void showSubscribeDialog() {
        if (subscriptions == null) {
            Toast.makeText(this, getString(R.string.in_app_purchase_setup_in_progress), Toast.LENGTH_SHORT).show();
            return;
        }

        if (subscriptions.getStores() != null && subscriptions.getStores().getMass() != null) {

            // ru: здесь происходит отсеивание месяцев по гуглу
            // en: keep only the subscription periods of the Google store
            List<Store> stores = new ArrayList<Store>();
            for (Store store : subscriptions.getStores().getMass()) {
                if (store.getName().equals("google")) {
                    stores.add(store);
                }
            }

            final String[] displayValues = new String[stores.size()];
            final String[] subscriptionValues = new String[stores.size()];

            for (int i = 0; i < stores.size(); i++) {
                displayValues[i] = stores.get(i).getDuration();
                subscriptionValues[i] = stores.get(i).getIdentifier();
            }

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            SubscriptionsDialogFragment.newInstance(displayValues, new SubscriptionsDialogFragment.SubscriptionsDialogFragmentListener() {
                @Override
                public void onSubscriptionSelected(int which) {
                    // A purchase starts only when the inventory is loaded and does not already own
                    // the identifier; a missing inventory gives the same buy_unable toast as an
                    // existing purchase.
                    if (inventory != null && !inventory.hasPurchase(subscriptionValues[which])) {
                        if (iabHelper.subscriptionsSupported()) {
                            if (!isIabHelperTaskInProgress) {
                                // The duration text travels to BuySubscribeListener, which parses
                                // it with Integer.valueOf after a successful purchase, so store
                                // durations need to be plain integers.
                                iabHelper.launchPurchaseFlow(MagazineListActivity.this, subscriptionValues[which], BILLING_REQUEST_CODE, new BuySubscribeListener(subscriptionValues[which], displayValues[which]));
                                isIabHelperTaskInProgress = true;
                            }
                        } else {
                            Toast.makeText(MagazineListActivity.this, getString(R.string.in_app_purchase_not_supported), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MagazineListActivity.this, getString(R.string.buy_unable), Toast.LENGTH_SHORT).show();
                    }
                }
            }).show(ft, null);

        }
    }

    /**
     * The error type chooses the toast. The existing server configuration is then re-applied, so
     * menu visibility and grid mode remain consistent after a failed refresh.
     */
    @Override
    public void onNetworkJournalsLoadingFailed(LanlemexServiceCallback.Error networkError) {

        hideProgress();

        switch (networkError) {
            case NO_INTERNET_CONNECTION:
                Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, getString(R.string.journal_list_cant_load), Toast.LENGTH_LONG).show();
                break;
        }
        applyServerSideConfig();
    }

    /**
     * Takes a list that must be non-empty, because the first element is read. The list is kept as
     * lastJournals, then in portrait the grid scrolls to the top and in landscape both landscape
     * adapters, when present, receive the whole list.
     */
    private void drawUIDependsOnJournals(List<Journal> journals) {
        lastJournals = journals;

        BlurTarget blurTarget = null;

        if(isPortraitOrientation()){
            gridView.scrollTo(0,0);
            blurTarget = new BlurTarget(topJournalView, VIEW_TAG_TOP_JOURNAL_VIEW, false);
        }

        if(isLandscapeOrientation()){
            if(journalViewLandscapeAdapter != null) {
                journalViewLandscapeAdapter.updateItems(journals);
            }
            if(bottomAdapterLandscape != null) {
                bottomAdapterLandscape.updateItems(journals);
            }
            blurTarget = new BlurTarget(pagerContainer, VIEW_TAG_PAGERCONTAINER, false);
        }

        // The first journal's cover is blurred into the chosen target view, and the detected
        // brightness decides the top view's text and icon colours.
        if (journals != null && journals.get(0) != null && blurTarget != null) {
            if(isPortraitOrientation()){
                topJournalView.setVisibilityToChildren(View.VISIBLE);
            }
            BlurCreationHelper.getInstance().run(this, blurTarget, journals.get(0), new BlurCreationHelper.BlurCreationListener() {

                @Override
                public void onBitmapGammaDetected(BitmapUtil.Gamma gamma) {
                    if(isPortraitOrientation()){
                        topJournalView.setElementsColor(gamma);
                    }
                }
            });
        }

        if(isPortraitOrientation()){
            // The first journal goes to the top view and the rest to the grid. Five journals give
            // the top view index 0 and the grid indices 1 to 4; a single journal leaves the grid
            // empty.
            topJournalView.updateItems(journals.subList(0, 1));
            bottomAdapter.updateItems(journals.subList(1, journals.size()));
        }
    }


    /**
     * retryDownload is called once for every matching journal, so three unfinished journals cause
     * three calls.
     */
    private void checkShouldRetryDownload(List<Journal> journals) {
        
        for (Journal journal : journals) {
            // statuses between -1 and 5 are downloads that have not finished yet
            if(journal.getDownloadStatus() > Journal.STATUS_NOT_DOWNLOADED && journal.getDownloadStatus() < Journal.STATUS_UNZIPPED){
                LanlemexService.getInstance().retryDownload();
            }
        }
    }

    /**
     * The subscriptions are dropped because they belong to the previous region, which also keeps
     * the subscribe dialog closed until the new reply arrives.
     */
    @Override
    public void onChannelSelected(int channelId) {
        LanlemexAnalytics.selectRegion(String.valueOf(channelId));
        Settings.setSelectedRegionChannel(channelId);
        subscriptions = null;
        downloadJournalsFromServer();
    }

    /**
     * Dispatches actions raised by the top view and the adapters. Cancel goes straight to the
     * service, and unknown actions are only logged.
     */
    @Override
    public void onTopJournalAction(JournalsViewAdapterCallback.JournalAction action, Journal journal) {

        switch (action) {
            case OPEN:
                onOpenJournalClicked(journal);
                break;
            case DOWNLOAD:
                onDownloadJournalClicked(journal);
                break;
            case CANCEL_DOWNLOAD:
                LanlemexService.getInstance().cancelJournalDownload(journal);
                break;
            case DELETE:
                onJournalDeleteClicked(journal);
                break;
            case BUY:
                onBuyJournalClicked(journal);
                break;
            case OPEN_LOGIN:
                showLoginDialog();
                break;
            case SUBSCRIBE:
                showSubscribeDialog();
                break;
            default:
                Log.w("action : " + action + " isn't handled");
                break;
        }
    }

    /**
     * Forwards scroll and page changes only while the pager adapter exists; grid mode nulls it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if(journalViewLandscapeAdapter != null) {
            journalViewLandscapeAdapter.onPageScrolled(position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if(journalViewLandscapeAdapter != null) {
            journalViewLandscapeAdapter.onPageSelected(position);
        }
    }

    /**
     * Only the home button acts, closing the screen; overflow entries are handled by their own
     * click listeners, and true is returned whatever the item.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Builds one overflow submenu. Every entry shares a style resource constant as its id, so
     * onMenuItemClick matches items by reference to these fields rather than by id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        subMenu = menu.addSubMenu("").setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_normal_holo_dark);

        menuItemRefreshItem = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, R.string.menu_item_refresh);
        menuItemRefreshItem.setOnMenuItemClickListener(this);
        // Hidden when the menu is built during a load, using the flag that showProgress keeps.
        menuItemRefreshItem.setVisible(!isSupportProgressBarIndeterminateVisible);

        menuItemAbout = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, R.string.menu_item_about);
        menuItemAbout.setOnMenuItemClickListener(this);

        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
            menuItemSupport = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock, 1, R.string.menu_item_support);
            menuItemSupport.setOnMenuItemClickListener(this);
        }

        if (BuildConfiguration.isRegionsSupported) {
            menuItemSelectRegion = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, R.string.menu_item_select_region);
            menuItemSelectRegion.setOnMenuItemClickListener(this);
        }

        menuItemClearLibrary = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, R.string.menu_item_clear_library);
        menuItemClearLibrary.setOnMenuItemClickListener(this);

        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
            // The login entry exists only in Viewer builds; its title reflects the stored
            // authorization and the server's login flag sets its visibility.
            menuItemLogin = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, Settings.isAuthorized() == true ? R.string.menu_item_logout : R.string.menu_item_login);
            menuItemLogin.setOnMenuItemClickListener(this);

            if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_LOGIN) == true) {
                menuItemLogin.setVisible(true);
            } else {
                menuItemLogin.setVisible(false);
            }
        }

        menuItemCoupons = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, Settings.isCouponsAuthorized() ? R.string.menu_item_logout : R.string.menu_item_login);
        menuItemCoupons.setOnMenuItemClickListener(this);
        menuItemCoupons.setVisible(ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_COUPONS));

        menuItemFeedback = subMenu.add(0, com.actionbarsherlock.R.style.Theme_Sherlock_Light_DarkActionBar, Menu.NONE, R.string.fragment_popup_feedback_title);
        menuItemFeedback.setOnMenuItemClickListener(this);
        return true;
    }

    /**
     * The menu may not exist yet when loading starts in onCreate; the flag lets
     * onCreateOptionsMenu catch up.
     */
    private void showProgress() {
        setSupportProgressBarIndeterminateVisibility(true);
        isSupportProgressBarIndeterminateVisible = true;
        if(menuItemRefreshItem != null) {
            Log.d("Show progress ok");
            menuItemRefreshItem.setVisible(false);
        } else {
            Log.d("Show progress null");
        }
    }

    /**
     * Also stops the pull-to-refresh spinner in portrait, so every load path that ends here clears
     * both indicators.
     */
    private void hideProgress() {
        Log.d("Hide progress");
        setSupportProgressBarIndeterminateVisibility(false);
        isSupportProgressBarIndeterminateVisible = false;
        if(menuItemRefreshItem != null) {
            Log.d("Hide progress ok");
            menuItemRefreshItem.setVisible(true);
        } else {
            Log.d("Hide progress null");
        }

        if(isPortraitOrientation()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns true for about, support, refresh, region and login taps, and false for coupons,
     * clear library and feedback, even though those are acted on. menuItemSupport and
     * menuItemLogin stay null outside Viewer builds, so they never match there.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean isHandled = false;

        if (item != null) {
            if (item.equals(menuItemAbout)) {
                startActivityByUrl(R.string.aboutProgramm);
                isHandled = true;
            } else if (item.equals(menuItemSupport)) {
                startActivityByUrl(R.string.help);
                isHandled = true;
            } else if (item.equals(menuItemRefreshItem)) {
                downloadJournalsFromServer();
                isHandled = true;
            } else if (BuildConfiguration.isRegionsSupported && item.equals(menuItemSelectRegion)) {
                showRegionChoiceDialog();
                isHandled = true;
            } else if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && item.equals(menuItemLogin)) {
                // Logout clears the stored user, empties the shared list and every visible
                // adapter, and then reloads so the server returns the list for a signed-out user.
                if (Settings.isAuthorized() == true) {
                    Toast.makeText(this, getString(R.string.toast_logout), Toast.LENGTH_SHORT).show();

                    Settings.clearCurrentUserData();
                    Settings.setAuthorized(false);
                    menuItemLogin.setTitle(R.string.menu_item_login);
                    if (lastJournals != null) {
                        lastJournals.clear();
                    }
                    if(isPortraitOrientation()){
                        bottomAdapter.clear();
                        topJournalView.clear();
                    }
                    if(isLandscapeOrientation()){
                        if(journalViewLandscapeAdapter != null) {
                            journalViewLandscapeAdapter.clear();
                        }
                        if(bottomAdapterLandscape != null) {
                            bottomAdapterLandscape.clear();
                        }
                    }
                    downloadJournalsFromServer();
                } else {
                    showLoginDialog();
                }
            } else if (item.equals(menuItemCoupons)) {
                // An authorized tap ends the coupon authorization, as an error reply of the list does.
                if (Settings.isCouponsAuthorized()) {
                    Settings.setCouponsAuthorized(false);
                    menuItemCoupons.setTitle(R.string.menu_item_login);
                } else {
                    showCouponLoginDialog();
                }
            } else if (item.equals(menuItemClearLibrary)) {
                // Clearing happens only after confirmation in ClearConfirmationFragment.
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ClearConfirmationFragment.newInstance().show(ft, null);
            } else if (item.equals(menuItemFeedback)) {
                showFeedbackDialog();
            }
        }
        return isHandled;
    }

    /**
     * Resets the stored last page before opening. An unpaid metered journal in a non-Viewer build
     * is only logged; a journal that is unzipped and present on the card opens in
     * ActivityDisplayJournal with the banner reply; anything else is downloaded.
     */
    private void onOpenJournalClicked(Journal journal) {

        Settings.setJournalViewLastPage(0);
        Settings.setLatestActivityDisplayJournalFragment(0);

        if (journal.isMetered() && !journal.isPurchased() && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer) {
            Log.w("Try to open metered journal without payment. " + journal);
        } else if (journal.getDownloadStatus() == Journal.STATUS_UNZIPPED && FileManager.getInstance().isJournalExistsOnSdCard(journal)) {
            Log.v("Open ", journal.getCaption());
            Intent intent = ActivityDisplayJournal.initActivity(journal,bannerResponse);
            startActivity(intent);

        } else {
            downloadJournal(journal);
        }
    }

    /**
     * Downloads only free journals, purchased ones, or any journal in Viewer builds; other taps do
     * nothing.
     */
    private void onDownloadJournalClicked(Journal journal) {
        Log.v("Clicked ", journal.getCaption());
        if (!journal.isMetered() || journal.isPurchased() || BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
            downloadJournal(journal);
        }
    }

    private void onJournalDeleteClicked(Journal journal) {

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        DeleteConfirmationFragment.newInstance(journal).show(ft, null);
    }

    /**
     * Requires the server's payments flag. Metered journals go through the billing flow, using
     * subscriptionsSupported as the billing check, while free journals are simply downloaded.
     */
    private void onBuyJournalClicked(Journal journal) {
        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_PAYMENTS) == false) {
            Toast.makeText(this, R.string.buy_unable, Toast.LENGTH_SHORT).show();
            return;
        }

        if (journal.isMetered()) {
            if (inventory != null && !inventory.hasPurchase(journal.getSKU_JOURNAL())) {

                if (iabHelper.subscriptionsSupported()) {
                    if (!isIabHelperTaskInProgress) {
                        isIabHelperTaskInProgress = true;
                        iabHelper.launchPurchaseFlow(MagazineListActivity.this, journal.getSKU_JOURNAL(),
                                BILLING_REQUEST_CODE, new BuyJournalListener());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.in_app_purchase_not_supported), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, getString(R.string.buy_unable), Toast.LENGTH_SHORT).show();
            }
        } else {
            downloadJournal(journal);
        }
    }

    /**
     * Checks in order: network, mounted card, free space, a non-zero archive size and the publish
     * state; each failure shows its own toast and only a journal passing them all is handed to the
     * service.
     */
    public void downloadJournal(Journal journal) {

        if (NetworkUtils.hasConnection(getApplicationContext())) {
            if (FileManager.getInstance().isSdCardMounted()) {
                long availableSpace = 0;
                try {
                    availableSpace = DeviceUtils.getAvailableBytes();
                } catch (IllegalArgumentException e) {
                    availableSpace = Long.MAX_VALUE;
                }
                long neededAmount = journal.getBytes();

                // A 50 MB journal with 30 MB free stops here with the no-space toast.
                if (neededAmount > availableSpace) {
                    showNoSpaceToast();
                } else {
                    if (journal.getArchiveSize() != 0) {
                        if (!journal.isRemovedFromPublish()) {
                            LanlemexService.getInstance().startJournalDownload(journal);
                        } else {
                            Toast.makeText(this, getString(R.string.journal_cant_load_removed_from_publish), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.journal_cant_load) + journal.getCaption(), Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                Toast.makeText(this, getString(R.string.no_sd_card), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void showNoSpaceToast() {
        Toast.makeText(this, getString(R.string.journal_cant_load_no_space), Toast.LENGTH_LONG).show();
    }

    /**
     * Fans each progress update out to every view that holds journals in the current orientation,
     * passing the journal id along with the percentage and status.
     */
    private void onDownloadStatusUpdate(long id, int downloadProgress, int status) {
        
        Log.d("onDownloadStatusUpdate. id : " + id + " downloadProgress: " + downloadProgress + " status : " + status);
        
        // -2 is the download error status
        if(status == Journal.STATUS_DOWNLOAD_ERROR){
            Toast.makeText(this, getString(R.string.toast_journal_download_error), Toast.LENGTH_SHORT).show();
        }

        if(isPortraitOrientation()) {
            topJournalView.updateItemProgress(id, downloadProgress, (short) status);
            bottomAdapter.updateItemProgress(id, downloadProgress, (short) status);
        }

        if(isLandscapeOrientation()) {
            if(journalViewLandscapeAdapter != null) {
                journalViewLandscapeAdapter.updateItemProgress(id, downloadProgress, (short) status);
            }
            if(bottomAdapterLandscape != null) {
                bottomAdapterLandscape.updateItemProgress(id, downloadProgress, (short) status);
            }
        }
    }

    /**
     * The dialog can be cancelled only once a region exists, so the first choice cannot be
     * skipped.
     */
    private void showRegionChoiceDialog() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        SelectRegionsDialogFragment selectRegionsDialogFragment = new SelectRegionsDialogFragment();
        selectRegionsDialogFragment.setCancelable(Settings.isRegionSelected());
        selectRegionsDialogFragment.show(ft, null);
    }

    /**
     * The viewer login and the coupon login share ActivityPopupLogin and differ only in the login
     * type extra.
     */
    private void showLoginDialog() {
        Intent intent = new Intent(this, ActivityPopupLogin.class);
        intent.putExtra(FragmentPopupLogin.BUNDLE_LOGIN_TYPE, FragmentPopupLogin.LOGIN_TYPE_VIEWER);
        startActivity(intent);
    }

    private void showFeedbackDialog() {
        Intent intent = new Intent(this, ActivityPopupFeedback.class);
        startActivity(intent);
    }

    private void showCouponLoginDialog() {
        Intent intent = new Intent(this, ActivityPopupLogin.class);
        intent.putExtra(FragmentPopupLogin.BUNDLE_LOGIN_TYPE, FragmentPopupLogin.LOGIN_TYPE_COUPONS);
        startActivity(intent);
    }

    private void startActivityByUrl(int stringId) {
        String url = getString(stringId);
        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openLink);
    }

    /**
     * Purchase results come back here; without passing them to iabHelper first, the purchase
     * listeners would never run and the progress flag would stay set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unregisters both local receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (magazineListActivityBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(magazineListActivityBroadcastReceiver);
        }
        
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Unpacks progress, status and journal id from each status intent and forwards them to
     * onDownloadStatusUpdate.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int downloadProgress = DownloadStatusUpdateIntent.getPercent(intent);
            int status = DownloadStatusUpdateIntent.getStatus(intent);
            long id = DownloadStatusUpdateIntent.getMagId(intent);
            MagazineListActivity.this.onDownloadStatusUpdate(id, downloadProgress, status);
        }

        public void register() {

            IntentFilter intentFilter = DownloadStatusUpdateIntent.filter();
            LocalBroadcastManager.getInstance(MagazineListActivity.this).registerReceiver(this, intentFilter);
        }
    }

    /**
     * Login, coupon login and new-journal broadcasts all reload the server list. A viewer login
     * also stores the authorization, flags the download channel link for refresh and shows the top
     * view's children again.
     */
    private class MagazineListActivityBroadcastReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().equals(ACTION_LOGIN_PERFORMED)) {
                    Settings.setAuthorized(true);
                    Settings.setRefreshDownloadChannelLink(true);
                    if(isPortraitOrientation()){
                        topJournalView.setVisibilityToChildren(View.VISIBLE);
                    }
                    downloadJournalsFromServer();
                } else if (intent.getAction().equals(ACTION_NEW_JOURNAL)) {
                    downloadJournalsFromServer();
                } else if (intent.getAction().equals(ACTION_COUPONS_LOGIN_PERFORMED)) {
                    Settings.setCouponsAuthorized(true);
                    downloadJournalsFromServer();
                }

                // After any action both menu titles are recalculated from the stored flags, so
                // they match even if this instance raised no login itself.
                if (menuItemLogin != null) {
                    int stringResource = Settings.isAuthorized() ? R.string.menu_item_logout : R.string.menu_item_login;
                    menuItemLogin.setTitle(stringResource);
                }

                if (menuItemCoupons != null) {
                    int stringResource = Settings.isCouponsAuthorized() ? R.string.menu_item_logout : R.string.menu_item_login;
                    menuItemCoupons.setTitle(stringResource);
                }
            }
        }
    }

    /**
     * Plain holder passed from onRetainCustomNonConfigurationInstance to the next instance's
     * onCreate. It stores references, so the new instance works on the same list and objects.
     */
    private static class RotationInfo {

        private List<Journal> lastJournals;
        private Inventory inventory;
        private Subscriptions subscriptions;
        private LanlemexService.BannerResponse bannerResponse;
        
        public LanlemexService.BannerResponse getBannerResponse() {
            return bannerResponse;
        }
        
        public void setBannerResponse(LanlemexService.BannerResponse bannerResponse) {
            this.bannerResponse = bannerResponse;
        }

        public Subscriptions getSubscriptions() {
            return subscriptions;
        }

        public void setSubscriptions(Subscriptions subscriptions) {
            this.subscriptions = subscriptions;
        }

        public List<Journal> getLastJournals() {
            return lastJournals;
        }

        public void setLastJournals(List<Journal> lastJournals) {
            this.lastJournals = lastJournals;
        }

        public Inventory getInventory() {
            return inventory;
        }

        public void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

    }

    /**
     * Keeps the list that started the query, so the billing result is applied to that list even if
     * another list was drawn meanwhile.
     */
    private class InternalQueryListener implements IabHelper.QueryInventoryFinishedListener {

        private List<Journal> journals;

        InternalQueryListener(List<Journal> journals) {
            this.journals = journals;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // The inventory is stored before the result is checked, so the purchase paths use
            // whatever the query returned.
            inventory = inv;

            if (result.isSuccess()) {
                boolean markAllAsBuy = false;

                // Owning any subscription store identifier marks every journal purchased and skips
                // the per-journal price and store setup. With stores A and B and only B owned, all
                // journals become purchased.
                if (subscriptions != null && subscriptions.getStores() != null
                        && subscriptions.getStores().getMass() != null) {
                    Store[] stores = subscriptions.getStores().getMass();

                    for (int i = 0; i < stores.length; i++) {
                        if (inventory.hasPurchase(stores[i].getIdentifier())) {
                            markAllAsBuy = true;
                        }
                    }
                }
                for (Journal journal : journals) {
                    if (markAllAsBuy) {
                        journal.setPurchased(true);
                    } else {
                        // Otherwise each journal gets its store price, its own purchase flag and
                        // the current subscription stores, or null when none are held.
                        SkuDetails skuDetails = inv.getSkuDetails(journal.getSKU_JOURNAL());
                        if (skuDetails != null) {
                            journal.setPrice(skuDetails.getPrice());
                        }
                        if (inventory.hasPurchase(journal.getSKU_JOURNAL())) {
                            journal.setPurchased(true);
                        }
                        if (subscriptions == null) {
                            journal.setStores(null);
                        } else {
                            journal.setStores(subscriptions.getStores());
                        }
                    }
                }
                hideProgress();
                drawUIDependsOnJournals(journals);
            } else {

                // On a failed query the message and response code are shown, and the list is still
                // redrawn without purchase data.
                String errorMsg = "";

                if (result.getMessage() != null) {
                    errorMsg = result.getMessage();
                }

                Toast.makeText(
                        MagazineListActivity.this,
                        getString(R.string.in_app_purchase_query_error,
                                errorMsg,
                                result.getResponse()), Toast.LENGTH_SHORT)
                        .show();

                hideProgress();
                drawUIDependsOnJournals(journals);
            }

            // Cleared after either branch so purchases can start again.
            isIabHelperTaskInProgress = false;
        }
    }

    /**
     * On success the server list is reloaded so new purchase flags appear; a cancellation by the
     * user shows no message, while other failures show buy_unable.
     */
    private class BuyListener implements IabHelper.OnIabPurchaseFinishedListener {


        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isSuccess()) {
                Toast.makeText(MagazineListActivity.this,
                        getString(R.string.buy_subscribe_success),
                        Toast.LENGTH_SHORT).show();
                downloadJournalsFromServer();
            } else {
                if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                    Toast.makeText(MagazineListActivity.this,
                            getString(R.string.buy_unable),
                            Toast.LENGTH_LONG).show();
                }
            }
            isIabHelperTaskInProgress = false;
        }

    }

    /**
     * Records the journal purchase for analytics before the shared handling runs.
     */
    private class BuyJournalListener extends BuyListener {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isSuccess()) {
                LanlemexAnalytics.purchasedJournal();
            }

            super.onIabPurchaseFinished(result, info);
        }
    }

    /**
     * On success the purchase is reported to the server with its sku, the store identifier, the
     * purchase time and the period parsed as an integer, then the shared handling runs.
     */
    private class BuySubscribeListener extends BuyListener {

        private String subIdentifier;
        private String subLenght;

        BuySubscribeListener(String subIdentifier, String subLenght) {

            super();

            this.subIdentifier = subIdentifier;
            this.subLenght = subLenght;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if (result.isSuccess()) {
                LanlemexAnalytics.purchasedSubscribe();
                LanlemexService.getInstance().sendSubriptionToServer(info.getSku(), subIdentifier, info.getPurchaseTime(), Integer.valueOf(subLenght));
            }

            super.onIabPurchaseFinished(result, info);
        }
    }

    /**
     * Blocks the subscribe dialog while payments are disabled by the server; it returns true in
     * both cases.
     */
    private MenuItem.OnMenuItemClickListener menuItemSubscriptionsListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.ALLOW_PAYMENTS) == false) {
                Toast.makeText(MagazineListActivity.this, R.string.buy_unable, Toast.LENGTH_SHORT).show();
                return true;
            }

            showSubscribeDialog();

            return true;
        }
    };

}
