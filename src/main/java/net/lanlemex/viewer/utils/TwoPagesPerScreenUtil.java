/*
 * Merges pairs of consecutive pages into single pages for two-pages-per-screen display.
 * postProcessPages walks the list and uses BuildConfiguration.twoPagesPerScreen to decide which
 * indexes stay alone. For each pair, it copies the second page's background and interactive
 * elements onto the first page, which is changed in place and marked for two-page mode. The result
 * pairs the new list with a flag saying whether any pair used portrait data.
 */
package net.lanlemex.viewer.utils;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.data.model.journal.Page;

public class TwoPagesPerScreenUtil {
    public static TwoPagerPerScreenObject postProcessPages(List<Page> pages) {
        List<Page> newPagesList = new ArrayList<Page>();
        boolean useTwoSeparateLists = false;

        Boolean addAsSeparatePage;
        Page currentPage;
        Page nextPage;

        for (int i = 0; i < pages.size(); i++) {
            addAsSeparatePage = false;

            // FIRST_WITH_SECOND pairs 0+1, 2+3 and so on, leaving the last index alone if reached:
            // 5 pages give (0,1), (2,3), 4. FIRST_SEPARATELY keeps index 0 and the last two
            // indexes alone when reached: 7 pages give 0, (1,2), (3,4), 5, 6. Any other value
            // makes every index try to pair.
            switch (BuildConfiguration.twoPagesPerScreen) {
                case FIRST_WITH_SECOND:
                    if (i == pages.size() - 1) {
                        addAsSeparatePage = true;
                    }
                    break;
                case FIRST_SEPARATELY:
                    if (i == 0 || i == pages.size() - 1 || i == pages.size() - 2) {
                        addAsSeparatePage = true;
                    }
                    break;
                default:
                    break;
            }

            if (addAsSeparatePage) {
                newPagesList.add(pages.get(i));
            } else {
                currentPage = pages.get(i);
                nextPage = pages.get(i + 1);

                // The second page's landscape data is copied when it has landscape orientation.
                // Otherwise its portrait data is copied and the separate-lists flag is set, and
                // the flag stays set for the rest of the run.
                if (nextPage.hasLandscapeOrientation()) {
                    currentPage.setLandscapeOrientationFor2Page(nextPage.hasLandscapeOrientation());
                    currentPage.setLandscapeBackgroundFilenameFor2Page(nextPage.getLandscapeBackgroundFilename());
                } else {
                    useTwoSeparateLists = true;
                    currentPage.setPortraitOrientationFor2Page(nextPage.hasPortraitOrientation());
                    currentPage.setPortraitBackgroundFilenameFor2Page(nextPage.getPortraitBackgroundFilename());

                }

                currentPage.set2PPSMode(true);

                copyInteractiveElements(currentPage, nextPage);

                newPagesList.add(currentPage);
                // Together with the loop increment, this skips the page just merged.
                i++;
            }
        }

        return new TwoPagerPerScreenObject(newPagesList, useTwoSeparateLists);
    }

    /**
     * Each non-null element list of the second page is handed to the first page's two-page slots;
     * null lists leave those slots as they were.
     */
    private static void copyInteractiveElements(Page currentPage, Page nextPage) {
        // Copy audio layers
        if (nextPage.getAudio() != null) {
            currentPage.setAudiosFor2PPSMode(nextPage.getAudio());
        }

        // Copy links
        if (nextPage.getLinks() != null) {
            currentPage.setLinksFor2PPSMode(nextPage.getLinks());
        }

        // Copy videos
        if (nextPage.getVideo() != null) {
            currentPage.setVideosFor2PPSMode(nextPage.getVideo());
        }

        // Copy slideshows
        if (nextPage.getSlideShows() != null) {
            currentPage.setSlideShowsFor2PPSMode(nextPage.getSlideShows());
        }

        // Copy images
        if (nextPage.getSingleImage() != null) {
            currentPage.setSingleImagesFor2PPSMode(nextPage.getSingleImage());
        }

        // Copy maps
        if (nextPage.getJournalMaps() != null) {
            currentPage.setJournalMapsFor2PPSMode(nextPage.getJournalMaps());
        }

        // Copy info blocks
        if (nextPage.getSlideObjects() != null) {
            currentPage.setInfoBlocksFor2PPSMode(nextPage.getSlideObjects());
        }

        // Copy html blocks
        if (nextPage.getHtmlBlocks() != null) {
            currentPage.setHtmlBlocksFor2PPSMode(nextPage.getHtmlBlocks());
        }

        // Copy Text blocks
        if (nextPage.getTextBlocks() != null) {
            currentPage.setTextBlocksFor2PPSMode(nextPage.getTextBlocks());
        }

        // Copy layer groups
        if (nextPage.getLayerGroups() != null) {
            currentPage.setLayerGroupsFor2PPSMode(nextPage.getLayerGroups());
        }
    }

    /**
     * Result holder built only within this package; it exposes the processed list and the portrait
     * flag.
     */
    public static class TwoPagerPerScreenObject {
        private List<Page> pages;
        private boolean useTwoSeparateLists;

        TwoPagerPerScreenObject(List<Page> pages, boolean useTwoSeparateLists) {
            this.pages = pages;
            this.useTwoSeparateLists = useTwoSeparateLists;
        }

        public boolean isUseTwoSeparateLists() {
            return useTwoSeparateLists;
        }

        public List<Page> getPages() {
            return pages;
        }
    }

}
