/*
 * Reader screen for one journal: the launching intent must carry the journal and may carry a
 * banner response; without a banner response, the banner is requested from the service. One of two
 * journal fragments fills the content area, chosen by the fragment type stored in Settings (0 page
 * view, 1 table view), which replaceFragment updates and onBackPressed reads. At most one banner
 * view sits over the main layout, and showNavigationUi and replaceFragment set its visibility from
 * the banner's per-screen flags. The action bar starts hidden and fragments show it through
 * showNavigationUi; in non-Single builds a local journal-deleted broadcast closes the screen while
 * it is resumed.
 */
package net.lanlemex.viewer.ui.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.banners.BannerHelper;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.sources.PageDataSource;
import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.listeners.LanlemexServiceCallback;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.fragments.FragmentJournalBase;
import net.lanlemex.viewer.ui.fragments.FragmentJournalTableView;
import net.lanlemex.viewer.ui.fragments.FragmentJournalView;
import net.lanlemex.viewer.ui.fragments.IFragmentJournalListener;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.Log;

public class ActivityDisplayJournal extends SherlockFragmentActivity implements IFragmentJournalListener
{
    /**
     * Intent key for the Journal; initActivity writes it and initMagFromList reads it, failing
     * when it is absent.
     */
    private static final String MAGAZINE_EXTRA = "MagazineName";
    private static final String BANNER_EXTRA = "BANNER_EXTRA";

    protected PageDataSource dataSource;

    protected Journal journal;

    protected int deviceOrientation;
    protected ActionBar actionBar;

    private boolean onRetainNonConfigurationInstance = false;

    private BroadcastReceiver deleteReceiver;

    /**
     * Set from the intent or from the later service answer; addBanner is only ever given this
     * field, so whenever bannerView is non-null this is non-null too, which the visibility code
     * relies on.
     */
    private LanlemexService.BannerResponse mBannerResponse;
    private View bannerView;

    private FrameLayout layoutMain;
    /**
     * Stops a second banner view from being added if addBanner runs again.
     */
    private boolean isBannerAdded = false;

    @Override
    @SuppressLint("AppCompatMethod")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.setApplicationContext(getApplicationContext());
        Log.i("Create magazine showing");

        // Window features must be requested before setContentView; the overlay lets the action bar
        // float over the journal instead of pushing it down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_display_journal);

        layoutMain = (FrameLayout) findViewById(R.id.activity_display_journal_main);

        actionBar = getSupportActionBar();

        // Only non-Single builds show the up indicator; in both, the home item is handled as Back
        // in onOptionsItemSelected.
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Single)
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
        else
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // Stays hidden until a fragment calls showNavigationUi(true).
        actionBar.hide();

        deviceOrientation = DeviceUtils.getOrientation();
        initMagFromList(savedInstanceState);

        // initMagFromList throws when the intent holds no journal, so journal is non-null here.
        LanlemexAnalytics.journalReadingStarted(journal.getCaption());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_fragment_journal_view, menu);

        return true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        onRetainNonConfigurationInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private void initMagFromList(Bundle savedInstanceState)
    {
        // An intent without the journal extra that initActivity puts in ends in an
        // IllegalStateException, so this screen cannot open without a journal.
        journal = (Journal) getIntent().getSerializableExtra(MAGAZINE_EXTRA);
        if (journal != null)
        {
            initMagContinue(savedInstanceState);
        }
        else
        {
            throw new IllegalStateException("No journal in the MAGAZINE_EXTRA");
        }
        mBannerResponse = (LanlemexService.BannerResponse) getIntent().getSerializableExtra(BANNER_EXTRA);

        if (mBannerResponse != null && mBannerResponse.getBanner() != null)
        {
            // The banner is a candidate for this screen when any of its three screen flags is on;
            // BannerHelper makes the final decision.
            addBanner(mBannerResponse, mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentNavigation() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnPageNavigation());
        }
        else
        {
            // The wrapper satisfies the service's full callback interface and passes on only the
            // banner result; an empty answer leaves the screen without a banner.
            LanlemexService.getInstance().getBannerInfo(new LanlemexServiceCallbackWrapper(new SimpleLanlemexServiceCallback()
            {
                @Override
                public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse)
                {
                    if (bannerResponse != null && bannerResponse.getBanner() != null)
                    {
                        mBannerResponse = bannerResponse;
                        addBanner(mBannerResponse, mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentNavigation() || mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnPageNavigation());
                    }
                }

            }));
        }

        // Created here but registered only in onResume, and only in non-Single builds.
        deleteReceiver = new JournalDeletedReceiver();
    }

    /**
     * Adds the banner hidden; showNavigationUi and replaceFragment later decide when it shows, so
     * a banner that arrives after the first fragment stays hidden until one of them runs again.
     */
    private void addBanner(LanlemexService.BannerResponse bannerResponse, boolean shouldDisplayForCase)
    {
        if (bannerResponse != null)
        {
            BannerHelper bannerHelper = new BannerHelper();

            if (bannerHelper.shouldDisplayBanner(bannerResponse, shouldDisplayForCase) && !isBannerAdded)
            {
                bannerView = bannerHelper.getBannerView(ActivityDisplayJournal.this, bannerResponse);
                bannerView.setVisibility(View.GONE);
                layoutMain.addView(bannerView);
                isBannerAdded = true;
            }
        }
    }

    protected void initMagContinue(Bundle savedInstanceState)
    {
        actionBar.setTitle(journal.getCaption());

        // With saved state the fragment manager restores the previous fragment itself, so nothing
        // is added again.
        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            args.putSerializable(FragmentJournalBase.BUNDLE_EXTRA_JOURNAL, journal);

            Fragment fragment;
            // 0 picks the page view, 1 the table view, and any other stored value throws; an
            // existing fragment carrying the class-name tag that replaceFragment gives is reused
            // before a new one is made.
            int key = Settings.getLatestActivityDisplayJournalFragment();
            switch (key)
            {
                case 0:
                {
                    fragment = getSupportFragmentManager().findFragmentByTag(FragmentJournalView.class.getName());
                    if (fragment == null)
                    {
                        fragment = new FragmentJournalView();
                    }
                }
                break;

                case 1:
                {
                    fragment = getSupportFragmentManager().findFragmentByTag(FragmentJournalTableView.class.getName());

                    if (fragment == null)
                    {
                        fragment = new FragmentJournalTableView();
                    }
                }
                break;

                default: throw new IllegalArgumentException("Unhandled fragment type");
            }

            fragment.setArguments(args);
            replaceFragment(fragment, false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            // Home acts as Back; any other item is reported unhandled so the framework can process
            // it.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    protected void onStart()
    {
        Log.i("Start magazine showing");
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
    }

    @Override
    protected void onResume()
    {
        Log.i("Resume magazine showing");
        super.onResume();

        // Registration here and the unregister in onPause test the same condition and null check,
        // so they always pair up.
        if (BuildConfiguration.appType != BuildConfiguration.AppType.Single)
        {
            if (deleteReceiver != null)
            {
                LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter(LanlemexService.JOURNAL_DELETED));
            }
        }
    }

    @Override
    protected void onPause()
    {
        Log.i("Pause magazine showing");
        super.onPause();

        if (BuildConfiguration.appType != BuildConfiguration.AppType.Single)
        {
            if (deleteReceiver != null)
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
            }
        }
    }

    @Override
    protected void onStop()
    {
        Log.i("Stop magazine showing");
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
    }

    /**
     * Builds the launch intent; without a banner response the new screen asks the service for the
     * banner itself.
     */
    public static Intent initActivity(Journal journal, LanlemexService.BannerResponse bannerResponse)
    {
        Intent intent = new Intent(MagazineApplication.getInstance(),
        ActivityDisplayJournal.class);

        intent.putExtra(MAGAZINE_EXTRA, journal);

        if (bannerResponse != null)
        {
            intent.putExtra(BANNER_EXTRA, bannerResponse);
        }

        return intent;
    }

    class JournalDeletedReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                // The filter already limits the receiver to this action; any match closes the
                // reader.
                if (intent.getAction() != null
                        && intent.getAction().equals(LanlemexService.JOURNAL_DELETED))
                {
                    finish();
                }
            }
        }

    }

    //Fragment listener

    @Override
    public void showNavigationUi(boolean show)
    {
        // With navigation shown the banner follows its content-navigation flag; with it hidden,
        // the content-read flag.
        if (show)
        {
            LanlemexAnalytics.navigationShown();
            actionBar.show();
            if (bannerView != null && (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentNavigation()))
            {
                bannerView.setVisibility(View.VISIBLE);
            }
            else if (bannerView != null)
            {
                bannerView.setVisibility(View.GONE);
            }
        }
        else
        {
            if (bannerView != null)
            {
                if (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead())
                {
                    bannerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    bannerView.setVisibility(View.GONE);
                }
            }
            actionBar.hide();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean clearBackStack)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tagging by class name lets initMagContinue find this fragment again with
        // findFragmentByTag.
        ft.replace(R.id.activity_display_journal_fragment_content, fragment,
                fragment.getClass().getName());

        if (addToBackStack)
        {
            ft.addToBackStack(fragment.getClass().getName());
        }

        if (clearBackStack)
        {
            // popBackStack only queues pops, so one is queued per entry present when the loop
            // starts.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++)
            {
                getSupportFragmentManager().popBackStack();
            }
        }

        ft.commitAllowingStateLoss();

        // The page view stores type 0 and shows the banner per its content-read flag; the table
        // view below stores 1 and uses the page-navigation flag; other fragment classes change
        // neither.
        if (fragment.getClass().getName().equals(FragmentJournalView.class.getName()))
        {
            Settings.setLatestActivityDisplayJournalFragment(0);

            if (bannerView != null)
            {
                if (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnContentRead())
                {
                    bannerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    bannerView.setVisibility(View.GONE);
                }
            }
        }

        if (fragment.getClass().getName().equals(FragmentJournalTableView.class.getName()))
        {
            Settings.setLatestActivityDisplayJournalFragment(1);

            if (bannerView != null)
            {
                if (mBannerResponse.getBanner().getBannerParams().getScreens().isDisplayOnPageNavigation())
                {
                    bannerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    bannerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super handles the back stack first; when the table view was the last type, the page view
        // is put back with the back stack cleared, and replaceFragment resets the stored type to
        // 0. For example, with the table view shown, Back brings up the page view with type 0, and
        // the next Back runs only the default handling.
        int key = Settings.getLatestActivityDisplayJournalFragment();
        if (key == 1)
        {
            Bundle args = new Bundle();
            args.putSerializable(FragmentJournalBase.BUNDLE_EXTRA_JOURNAL, journal);

            Fragment f = new FragmentJournalView();
            f.setArguments(args);

            replaceFragment(f, false, true);
        }
    }

    /**
     * Adapter from the service's callback interface to the single-method one below; journal-list
     * results are ignored, and a null callback drops the banner result.
     */
    private static class LanlemexServiceCallbackWrapper implements LanlemexServiceCallback
    {
        private SimpleLanlemexServiceCallback callback;

        LanlemexServiceCallbackWrapper(SimpleLanlemexServiceCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onNetworkJournalsLoaded(ServerDataJournal response)
        {
        }

        @Override
        public void onNetworkJournalsLoadingFailed(Error error)
        {
        }

        @Override
        public void onBannerLoaded(LanlemexService.BannerResponse bannerResponse)
        {
            if (callback != null)
            {
                callback.onBannerLoaded(bannerResponse);
            }
        }
    }

    private interface SimpleLanlemexServiceCallback
    {
        void onBannerLoaded(LanlemexService.BannerResponse bannerResponse);
    }
}
