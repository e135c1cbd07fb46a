/*
 * PagerAdapter that builds one ImageView per slide path, loading each image from journalPath plus
 * the relative path. The ImageView itself is the page key, so adding, removing and matching a page
 * all use the same view object.
 */
package net.lanlemex.viewer.ui.journal.elements.slideshow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;

public class SlideShowPageAdapter extends PagerAdapter {
    private SlideShow slideShow;
    private LayoutInflater layoutInflater;
    private String journalPath;

    public SlideShowPageAdapter(Context context, String journalPath, SlideShow slideShow) {
        super();
        this.journalPath = journalPath;
        this.slideShow = slideShow;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.slide_show_pager_element, collection, false);
        // The path is joined by plain concatenation with no separator added, e.g. journalPath
        // "/j/" and slide "1.jpg" give "/j/1.jpg".
        String relativePathToImage = slideShow.getSlide().get(position);
        String fullImagePath = journalPath + relativePathToImage;
        ImageDownloaderWrapper.loadFromFileSystemAndDisplay(fullImagePath, imageView);
        collection.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // A null slide show or a null slide list counts as zero pages, so the pager asks
        // instantiateItem for no position in those cases.
        int result = 0;

        if (slideShow != null) {
            List<String> slides = slideShow.getSlide();

            if (slides != null) {
                result = slides.size();
            }
        }

        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
