/*
 * Lets a page-object parser take the text of a Slide child element. The element itself still ends
 * through end(), while the Slide text goes to onInternalSlideElementValue for the subclass to
 * store in the current result.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;

import net.lanlemex.viewer.data.model.journal.PageObject;
import net.lanlemex.viewer.utils.StringUtilities;

abstract class BaseParserWithInternalSlideElement<T extends PageObject> extends BaseParser<T> implements EndTextElementListener {

    private static final String CHILD_SLIDE = "Slide";

    BaseParserWithInternalSlideElement(Element element, BaseParserCallback<T> callback) {

        super(element, callback);

        Element internalSlideElement = element.getChild(CHILD_SLIDE);
        internalSlideElement.setEndTextElementListener(this);
    }

    @Override
    public void end(String endText) {

        // Null or empty Slide text is dropped. This override replaces BaseParser.end(String), so
        // it never calls parseBody or the callback.
        if(!StringUtilities.isNullOrEmpty(endText)) {

            this.onInternalSlideElementValue(endText);
        }
    }

    abstract void onInternalSlideElementValue(String endText);
}
