/*
 * Full-page journal reader made of a CustomViewPager for the pages and a bottom CustomGallery of
 * thumbnails, kept in step through selectedPage. onActivityCreated loads the pages synchronously,
 * builds both adapters, picks the start page from the arguments or from the last page stored in
 * Settings, and then hides the navigation UI. When a page settles in the pager, the gallery
 * selection follows; a gallery click moves the pager. onShowOptionsMenu toggles the gallery, the
 * popup button and the low-profile system bar together, and onDestroy stores selectedPage as the
 * last page.
 */
package net.lanlemex.viewer.ui.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.sources.PageDataSource;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.adapters.CustomGalleryBottomAdapter;
import net.lanlemex.viewer.ui.customviews.CustomGallery;
import net.lanlemex.viewer.ui.customviews.CustomGalleryAdapterView;
import net.lanlemex.viewer.ui.customviews.CustomGalleryAdapterView.OnItemClickListener;
import net.lanlemex.viewer.ui.customviews.CustomGalleryAdapterView.OnItemSelectedListener;
import net.lanlemex.viewer.ui.journal.view.CustomPageAdapter;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomOnPageChangeListener;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.OnShowOptionMenuListener;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ViewUtil;

/**
 * Fragment representing journal preview in view mode
 * 
 */
public class FragmentJournalView extends FragmentJournalBase implements CustomOnPageChangeListener, OnShowOptionMenuListener,
        OnItemClickListener, OnItemSelectedListener {

    private FrameLayout frameLayoutMain;
    private CustomViewPager viewPagerTop;
    private CustomGallery customGalleryBottom;
    private Button buttonPopup;

    private CustomPageAdapter viewPagerTopAdapter;

    /**
     * Set once when the pages load and used only for the "page of total" label.
     */
    private int totalPages = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_journal_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        frameLayoutMain = (FrameLayout) view.findViewById(R.id.fragment_journal_view);
        viewPagerTop = (CustomViewPager) view.findViewById(R.id.fragment_journal_view_view_pager_top);
        customGalleryBottom = (CustomGallery) view.findViewById(R.id.fragment_journal_view_custom_gallery);
        buttonPopup = (Button) view.findViewById(R.id.fragment_journal_view_button_popup);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_fragment_journal_view_switch:
                // The switch to the grid view passes (true, false), the opposite of the grid's
                // switch back here.
                switchToOtherView(new FragmentJournalTableView(), true, false);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guarded because viewPagerTop is only assigned in onViewCreated.
        if (viewPagerTop != null) {
            viewPagerTop.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Low-profile mode is turned on before loading; showNavigationUi(false) at the end sets it
        // again.
        lightOutModeOn();

        PageDataSource pageDataSource = new PageDataSource(journalArgument);
        pageDataSource.forceLoad();
        Magazine magazine = pageDataSource.getMagazine();
        if (magazine == null) {
            Toast.makeText(getActivity(), getString(R.string.toast_journal_view_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        frameLayoutMain.setBackgroundResource(magazine.getBackgroundDocumentResource());

        Journal journal = pageDataSource.getJournal();
        List<Page> pageList = pageDataSource.getData();
        // totalPages stays fixed for the life of the fragment.
        totalPages = pageList.size();

        String journalPath = FileManager.getInstance().getMagazineDirectory(journal);

        CustomGalleryBottomAdapter customGalleryBottomAdapter = new CustomGalleryBottomAdapter(getActivity(), pageList,
                journalPath, magazine);
        customGalleryBottom.setAdapter(customGalleryBottomAdapter);
        customGalleryBottom.setOnItemClickListener(this);
        customGalleryBottom.setOnItemSelectedListener(this);

        // true only in landscape for a magazine that has no portrait orientation
        boolean hasLandscapeOrientationOnly = false;

        // Example: a magazine with only landscape pages, opened on a landscape device, sets the
        // flag; in portrait the flag always stays false.
        if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            if (magazine.hasLandscapeOrientation() && !magazine.hasPortraitOrientation()) {
                hasLandscapeOrientationOnly = true;
            }
        }

        viewPagerTop.setMagazine(magazine);
        // The adapter receives the same savedInstanceState that onSaveInstanceState filled through
        // viewPagerTop.
        viewPagerTopAdapter = new CustomPageAdapter(getActivity(), viewPagerTop, pageList, journalPath,
                savedInstanceState, magazine.getBackgroundDocumentColorInteger(), hasLandscapeOrientationOnly);
        viewPagerTop.setAdapter(viewPagerTopAdapter);
        viewPagerTop.setOnShowOptionMenuListener(this);
        viewPagerTop.setCustomOnPageChangeListener(this);
        viewPagerTop.setMagazinePath(FileManager.getInstance().getMagazineDirectory(journal));

        // A page index passed by switchToOtherView wins; only without it is the stored last page
        // used.
        if (getArguments().containsKey(BUNDLE_EXTRA_SELECTED_PAGE)) {
            selectedPage = getArguments().getInt(BUNDLE_EXTRA_SELECTED_PAGE);
        } else {
            selectedPage = Settings.getJournalViewLastPage();
            // if two pages per screen are supported, convert the last page index for the current orientation
            if (MagazineApplication.getInstance().isTwoPagesPerScreenSupported()) {
                // if last page is not one of the first two
                if (selectedPage != 0 && selectedPage != 1) {
                    if (DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                        // Worked numbers: a stored 5 becomes ceil(5 / 2.0) = 3 in landscape, and 5
                        // * 2 = 10 in portrait; 0 and 1 are left as they are.
                        selectedPage = (int) Math.ceil(selectedPage / 2.0);
                    } else {
                        selectedPage *= 2;
                    }
                }
            }
        }

        // Pager and gallery start on the same index.
        viewPagerTop.setCurrentItem(selectedPage);
        customGalleryBottom.setSelection(selectedPage);
        showNavigationUi(false);
    }

    @Override
    public void onDestroy() {
        // Saves the index as it is now; the next start without a page argument reads it back and,
        // with two pages per screen, converts it as above.
        Settings.setJournalViewLastPage(selectedPage);
        super.onDestroy();
    }

    @Override
    public void onItemClick(CustomGalleryAdapterView<?> parent, View view, int position, long id) {
        selectedPage = position;
        // Setting selectedPage here as well keeps it current even before the pager reports the
        // page change.
        viewPagerTop.setCurrentItem(position);
    }

    @Override
    public void onItemSelected(CustomGalleryAdapterView<?> parent, View view, int position, long id) {
        // Example: position 0 in a 20-page journal fills the label with "1" and "20".
        buttonPopup.setText(getString(R.string.fragment_journal_view, String.valueOf(position + 1),
                String.valueOf(totalPages)));
    }

    @Override
    public void onNothingSelected(CustomGalleryAdapterView<?> parent) {
        // do nothing.
    }

    @Override
    public void onPageSelectedCustom(int position) {
        // Turning a page hides the navigation UI, moves the gallery to the same page and records
        // the index.
        showNavigationUi(false);
        customGalleryBottom.setSelection(position);
        selectedPage = position;
    }

    @Override
    public void onPageShownCustom(int currentPagePosition) {
        // On devices before Jelly Bean, the current page gets its extra child views and its
        // neighbours are stripped to the page image.
        if (DeviceUtils.isPreJBDevice()) {
            addAndRemoveViewsForAnimationInPrejellyBeanDevice(currentPagePosition);
        }
        // Both neighbours are reset each time a page settles; on the first page the previous index
        // is -1 and is passed to the adapter as is.
        viewPagerTopAdapter.restorePageToDefault(currentPagePosition - 1);
        viewPagerTopAdapter.restorePageToDefault(currentPagePosition + 1);
    }

    private void addAndRemoveViewsForAnimationInPrejellyBeanDevice(int currentPagePosition) {
        // Page views are found by a tag equal to their position; the current page is used without
        // a null check, unlike its neighbours.
        ViewGroup pageViewCurrent = (ViewGroup) viewPagerTop.findViewWithTag(currentPagePosition);
        viewPagerTopAdapter.addPageElementsIfNecessary(pageViewCurrent, currentPagePosition);

        ViewGroup pageViewPrevious = (ViewGroup) viewPagerTop.findViewWithTag(currentPagePosition - 1);
        if (pageViewPrevious != null) {
            // A neighbour keeps only its child with id ivPage.
            ViewUtil.removeAllChildViewsExceptId(pageViewPrevious, R.id.ivPage);
        }

        ViewGroup pageViewNext = (ViewGroup) viewPagerTop.findViewWithTag(currentPagePosition + 1);
        if (pageViewNext != null) {
            ViewUtil.removeAllChildViewsExceptId(pageViewNext, R.id.ivPage);
        }
    }

    private void showNavigationUi(boolean isVisible) {
        if (isVisible) {
            customGalleryBottom.setVisibility(View.VISIBLE);
            buttonPopup.setVisibility(View.VISIBLE);
            lightOutModeOff();
        } else {
            customGalleryBottom.setVisibility(View.GONE);
            buttonPopup.setVisibility(View.GONE);
            lightOutModeOn();
        }
        // The host is told the same visibility, so its own navigation UI matches.
        fragmentJournalListener.showNavigationUi(isVisible);
    }

    @Override
    public void onShowOptionsMenu() {
        // Whether the UI is visible is read from the gallery's visibility, so the gallery and the
        // button must always change together, as showNavigationUi does.
        showNavigationUi(!isNavigationUiVisible());
    }

    @Override
    public boolean isNavigationUiVisible() {
        return customGalleryBottom.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("NewApi")
    protected void lightOutModeOn() {
        // System UI visibility flags exist only from Honeycomb on; older devices skip this call,
        // which is why the NewApi lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            frameLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @SuppressLint("NewApi")
    private void lightOutModeOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            frameLayoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
