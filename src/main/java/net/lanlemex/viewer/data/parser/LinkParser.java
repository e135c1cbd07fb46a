package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Parses a link. As with html blocks, "index" holds the target: a URL (web, mailto:, tel:,
 * skype:), or, when "internalString" is set, the 1-based number of a page of the journal.
 */
class LinkParser extends BaseParser<Link> {

    private static final String ATTRIBUTE_INDEX = "index";
    private static final String ATTRIBUTE_INTERNAL_STRING = "internalString";
    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";

    LinkParser(Element element, BaseParserCallback<Link> callback) {

        super(element, callback);
    }

    @Override
    protected Link getInitializedObject() {

        return new Link();
    }

    @Override
    protected void parse(Attributes attributes) {

        String index = attributes.getValue(ATTRIBUTE_INDEX);
        if (!StringUtilities.isNullOrEmpty(attributes.getValue(ATTRIBUTE_INTERNAL_STRING))) {

            // An internal link keeps no URL; a non-numeric page throws NumberFormatException.
            result.setNumber(Integer.parseInt(index.trim()));
        } else {

            result.setLink(index);
        }
        result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
    }
}
