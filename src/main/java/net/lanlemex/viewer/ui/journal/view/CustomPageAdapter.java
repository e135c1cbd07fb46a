/*
 * Supplies the journal's pages to a CustomViewPager. For each position it inflates a page layout,
 * sizes and loads the background image, and registers that background with the pager to get a
 * Scale. It may then lay interactive elements over the page. Element placement runs through
 * addPageElements, which walks each element kind of the Page, skips kinds the server configuration
 * disallows, builds views with PageElementViewFactory and passes their corner coordinates to the
 * pager through addView. Pages share state: the first decoded background fixes the size of every
 * later page, and scales are stored per position so addPageElementsIfNecessary can add elements
 * after initPage has run.
 */
package net.lanlemex.viewer.ui.journal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerConfig.ServerConfigName;
import net.lanlemex.viewer.ui.journal.elements.CombinedButtonLayerView;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.ui.journal.elements.PageElementViewFactory;
import net.lanlemex.viewer.ui.journal.elements.links.MailLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.TelLinkView;
import net.lanlemex.viewer.ui.journal.elements.links.UrlLinkView;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.CustomViewPager;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

public class CustomPageAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * When true, initPage adds elements as soon as a page is built. On pre-Jelly Bean devices it
     * is switched off after the first page, so later pages get no elements until
     * addPageElementsIfNecessary is called for them.
     */
    private boolean addPageElementsAutomatically = true;
    private CustomViewPager customViewPager;
    private PageElementViewFactory viewFactory;
    private List<Page> pages;
    private String journalPath;
    private Bundle savedInstanceState;
    private int backgroundDocumentRes;
    /**
     * Width and height of the first decoded background. Zero means nothing has been decoded yet;
     * once set, each value overrides the matching dimension of every later page.
     */
    private int firstPageWidth;
    private int firstPageHeight;
    /**
     * Scale of the page most recently initialised. It is overwritten by each initPage call, so
     * per-position lookups go through pageScales instead.
     */
    private Scale scale;
    private SparseArray<Scale> pageScales = new SparseArray<Scale>();
    /**
     * Orientation of the page most recently initialised, overwritten on each initPage call.
     */
    private int pageOrientation;
    private boolean hasLandscapeOrientationOnly;

    /**
     * savedInstanceState is handed on to the element views the factory creates.
     * backgroundDocumentRes is only compared with zero, to pick the page background colour.
     */
    public CustomPageAdapter(Context context,
                             CustomViewPager customViewPager,
                             List<Page> pages,
                             String journalPath,
                             Bundle savedInstanceState,
                             int backgroundDocumentRes,
                             boolean hasLandscapeOrientationOnly) {
        this.context = context;
        layoutInflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.customViewPager = customViewPager;
        this.viewFactory = new PageElementViewFactory(context);
        this.journalPath = journalPath;
        this.pages = pages;
        this.savedInstanceState = savedInstanceState;
        this.backgroundDocumentRes = backgroundDocumentRes;
        this.hasLandscapeOrientationOnly = hasLandscapeOrientationOnly;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The layout is inflated with attachToRoot false and added to the collection only after
        // initPage has filled it in. The returned view itself serves as the page key checked in
        // isViewFromObject.
        ViewGroup itemView = (ViewGroup) layoutInflater.inflate(R.layout.pager_item, collection, false);
        Page page = pages.get(position);
        initPage(position, itemView, page);

        itemView.setTag(position);
        collection.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Besides detaching the view, the pager is told to delete its record of this position.
        collection.removeView((View) view);
        customViewPager.delete(position);
    }

    private void initPage(int position, View pageView, Page page) {
        ViewGroup root = (ViewGroup) pageView.findViewById(R.id.root);
        ImageView imageView = (ImageView) pageView.findViewById(R.id.ivPage);

        // The background variant, and from it the page orientation, follow the device orientation
        // at the moment the page is built.
        int deviceOrientation = DeviceUtils.getOrientation();

        Page.BackgroundType backgroundType = page.getBackgroundType(deviceOrientation);
        pageOrientation = page.getPageOrientation(backgroundType);
        String pathReSizedBackground = journalPath + page.getBackgroundFilename(backgroundType);

        BitmapFactory.Options optionsReSizedBackground = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and does not
        // keep the pixels, so reading the size stays cheap.
        optionsReSizedBackground.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(journalPath + page.getBackgroundFilename(backgroundType), optionsReSizedBackground);
        Size reSizedBitmapSize = new Size(optionsReSizedBackground.outWidth, optionsReSizedBackground.outHeight);

        // All pages are laid out with the size of the first decoded page
        if (firstPageWidth == 0) {
            firstPageWidth = reSizedBitmapSize.width;
        } else {
            reSizedBitmapSize.width = firstPageWidth;
        }
        if (firstPageHeight == 0) {
            firstPageHeight = reSizedBitmapSize.height;
        } else {
            reSizedBitmapSize.height = firstPageHeight;
        }

        // A zero backgroundDocumentRes gives a black backdrop behind the image; any other value
        // gives white.
        if (backgroundDocumentRes == 0) {
            imageView.setBackgroundColor(Color.BLACK);
        } else {
            imageView.setBackgroundColor(Color.WHITE);
        }

        // The image is displayed from the same path whose bounds were read above.
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(pathReSizedBackground, imageView);

        // The flag is true only for the LANDSCAPE_2PPS_MODE background. The pager gets it together
        // with the page's own 2PPS setting and the landscape-only flag.
        boolean isLandscape2PPSBackground = backgroundType == Page.BackgroundType.LANDSCAPE_2PPS_MODE;
        // The returned scale is also kept per position, for addPageElementsIfNecessary.
        scale = customViewPager.addPageBackground(imageView, position, reSizedBitmapSize, pageOrientation, page.is2PPSMode(), hasLandscapeOrientationOnly, isLandscape2PPSBackground);
        pageScales.put(position, scale);

        if (addPageElementsAutomatically) {
            // On pre-Jelly Bean devices only the first page gets its elements here
            if (DeviceUtils.isPreJBDevice()) {
                addPageElementsAutomatically = false;
            }
            addPageElements(position, page, root, pageOrientation, scale, page.is2PPSMode());
            // The same two pager calls follow element placement in addPageElementsIfNecessary.
            customViewPager.undefineCurrentPagePosition();
            customViewPager.highlightInteractiveElements(position);
        }
    }


    /**
     * Element kinds are added in a fixed order: links, then video, audio, slideshows, maps, info
     * blocks, text, HTML, single images and layer groups. Single images and layer groups are never
     * gated by a server feature. Each other kind is checked against ServerConfiguration at the
     * time of the call.
     */
    public void addPageElements(int position, Page page, ViewGroup root, int magazineOrientation, Scale scale, boolean is2PPSMode) {

        addLinkViews(page.getLinks(), root, position, magazineOrientation, scale, is2PPSMode);
        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.VIDEO)) {
            addViews(page.getVideo(), root, position, magazineOrientation, scale, is2PPSMode);
        }
        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.AUDIO)) {
            addViews(page.getAudio(), root, position, magazineOrientation, scale, is2PPSMode);
        }
        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.SLIDESHOW)) {
            addViews(page.getSlideShows(), root, position, magazineOrientation, scale, is2PPSMode);
        }

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.MAP)) {
            addViews(page.getJournalMaps(), root, position, magazineOrientation, scale, is2PPSMode);
        }

        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.INFOBLOCK)) {
            addViews(page.getSlideObjects(), root, position, magazineOrientation, scale, is2PPSMode);
        }
        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.TEXT)) {
            addTextBlock(page.getTextBlocks(), root, position, magazineOrientation, scale, is2PPSMode);
        }
        if (ServerConfiguration.getInstance().shouldAllowFeature(ServerConfigName.HTML)) {
            addViews(page.getHtmlBlocks(), root, position, magazineOrientation, scale, is2PPSMode);
        }

        addViews(page.getSingleImage(), root, position, magazineOrientation, scale, is2PPSMode);

        addCombinedLayers(page.getLayerGroups(), root, position, magazineOrientation, scale, is2PPSMode);

    }

    /**
     * A null or empty list adds nothing. Each object gets a view built with the pager, the scale,
     * the saved state and the 2PPS flag, and addView then places it.
     */
    private void addViews(List<? extends PageObject> pageObjects, ViewGroup root, int position, int magazineOrientation, Scale scale, boolean is2PPSMode) {
        if (pageObjects != null && pageObjects.size() > 0) {
            for (PageObject object : pageObjects) {
                PageElementView view = viewFactory.create(customViewPager, journalPath, object, scale, savedInstanceState, is2PPSMode);
                addView(root, view, object, position, magazineOrientation, scale, is2PPSMode);
            }
        }
    }

    /**
     * Text blocks use the two-argument factory method, so their views receive no scale or saved
     * state. Their placement still goes through addView.
     */
    private void addTextBlock(List<FormattedTextBlock> formattedTextBlocks, ViewGroup root, int position, int magazineOrientation, Scale scale, boolean is2PPSMode) {
        if (formattedTextBlocks != null && formattedTextBlocks.size() > 0) {
            for (FormattedTextBlock object : formattedTextBlocks) {
                PageElementView view = viewFactory.create(journalPath, object);
                addView(root, view, object, position, magazineOrientation, scale, is2PPSMode);
            }
        }
    }

    private void addLinkViews(List<Link> links, ViewGroup root, int position, int magazineOrientation, Scale scale, boolean is2PPSMode) {
        if (links != null && links.size() > 0) {
            for (Link link : links) {
                PageElementView view = viewFactory.create(customViewPager, journalPath, link);
                // In this nested test, a URL view is skipped when WEB_LINK is disallowed, a mail
                // view when MAIL_LINK is disallowed, and a phone view when PHONE_LINK is
                // disallowed. Any other result, including null, evaluates to false here and falls
                // through to the null check. Example: a MailLinkView with MAIL_LINK off takes the
                // middle branch, gets true and is skipped.
                if (view instanceof UrlLinkView ? !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.WEB_LINK) :
                        view instanceof MailLinkView ? !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.MAIL_LINK) :
                                view instanceof TelLinkView && !ServerConfiguration.getInstance().shouldAllowFeature(ServerConfig.ServerConfigName.PHONE_LINK))
                    continue;

                if (view != null) {
                    addView(root, view, link, position, magazineOrientation, scale, is2PPSMode);
                }
            }
        }
    }

    private void addCombinedLayers(List<LayerGroup> layerGroups, ViewGroup root, int position, int magazineOrientation, Scale scale, boolean is2PPSMode) {
        if (layerGroups != null && layerGroups.size() > 0) {
            for (LayerGroup layerGroup : layerGroups) {
                // Each group gets its own new ViewPager, shared by the group's buttons and its
                // layer view.
                ViewPager viewPager = new ViewPager(context);

                List<LayerButton> layerButtons = layerGroup.getLayerButtons();
                List<CombinedButtonLayerView> buttonViews = new ArrayList<>();
                for (LayerButton layerButton : layerButtons) {
                    PageElementView btnView = viewFactory.create(journalPath, layerButton, layerGroup);
                    // The cast requires the factory to return a CombinedButtonLayerView for a
                    // LayerButton; any other type throws ClassCastException.
                    buttonViews.add((CombinedButtonLayerView) btnView);
                    addView(root, btnView, layerButton, position, magazineOrientation, scale, is2PPSMode);
                }
                // This runs only after every button has been created, so each one receives the
                // group's complete button list.
                for (CombinedButtonLayerView buttonView : buttonViews) {
                    buttonView.setGroupButtons(buttonViews);
                    buttonView.setViewPager(viewPager);
                }

                PageElementView view = viewFactory.create(journalPath, layerGroup, viewPager, buttonViews, scale, is2PPSMode, savedInstanceState);

                // The group view is placed with the coordinates of its first layer, which requires
                // the group to have at least one layer; an empty list throws
                // IndexOutOfBoundsException.
                addView(root, view, layerGroup.getLayers().get(0), position, magazineOrientation, scale, is2PPSMode);
            }
        }
    }

    private void addView(ViewGroup root, PageElementView view, PageObject pageObject,
                         int position, int magazineOrientation, Scale scale, boolean is2PPSMode) {
        // A view is placed only when its object has coordinates for the current orientation, given
        // as corners x1,y1 and x2,y2. Otherwise the view is cleared and never added to the page.
        if (pageObject.hasOrientation(magazineOrientation)) {
            int x1 = pageObject.getX1(magazineOrientation);
            int y1 = pageObject.getY1(magazineOrientation);
            int x2 = pageObject.getX2(magazineOrientation);
            int y2 = pageObject.getY2(magazineOrientation);
            customViewPager.addView(root, view, x1, y1, x2, y2, position, pageObject.isFromNextPage(), is2PPSMode);
        } else {
            view.clear();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so plain equality is enough to
        // match them.
        return view.equals(object);
    }

    /**
     * Adds elements to a page that initPage left without them. pageScales must already hold this
     * position, or a null scale is passed on.
     */
    public void addPageElementsIfNecessary(ViewGroup pageView, int position) {
        Page page = pages.get(position);
        // 2PPS layout is used only when the page is in 2PPS mode and the device is not in
        // portrait. initPage passes page.is2PPSMode() unchanged.
        boolean showAs2PPS = page.is2PPSMode() && DeviceUtils.getOrientation() != Configuration.ORIENTATION_PORTRAIT;
        // The orientation and scale of this page, as initPage took them
        int orientation = page.getPageOrientation(page.getBackgroundType(DeviceUtils.getOrientation()));
        addPageElements(position, page, pageView, orientation, pageScales.get(position), showAs2PPS);
        customViewPager.undefineCurrentPagePosition();
        customViewPager.highlightInteractiveElements(position);
    }

    public void restorePageToDefault(int pageToRestore) {
        customViewPager.restorePageToDefault(pageToRestore);
    }

}
