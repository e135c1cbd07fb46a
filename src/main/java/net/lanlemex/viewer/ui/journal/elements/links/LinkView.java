/*
 * Base for tappable page links. The constructor adds an image loaded from the journal folder only
 * when an image path is given, applies the subclass's background colour and registers the view as
 * its own click listener, so each subclass supplies only getBackgroundColor and onClick.
 */
package net.lanlemex.viewer.ui.journal.elements.links;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.ui.journal.elements.PageElementView;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.StringUtilities;

abstract class LinkView extends PageElementView implements View.OnClickListener {

    /**
     * Called from the constructor before subclass fields are assigned, so implementations must not
     * read those fields.
     */
    abstract int getBackgroundColor();

    public LinkView(Context context, String imagePath, String journalPath) {
        super(context);

        if (!StringUtilities.isNullOrEmpty(imagePath)) {
            ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.link_view, this, false);
            // The path is plain concatenation with no separator added, e.g. journalPath "/j/" and
            // imagePath "a.png" give "/j/a.png".
            String fullImagePath = journalPath + imagePath;
            ImageDownloaderWrapper.loadFromFileSystemAndDisplay(fullImagePath, imageView);
            addView(imageView);
        }

        setBackgroundColor(getBackgroundColor());
        setOnClickListener(this);
    }

    @Override
    public void clear() {
    }
}
