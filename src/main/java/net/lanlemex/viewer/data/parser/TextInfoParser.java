package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Parses a text block. The element body is the text file name, as in textOld; "Link" = 1 shows
 * the block's own image instead of the built-in text button.
 */
class TextInfoParser extends BaseParser<FormattedTextBlock> {

    private static final String ATTRIBUTE_LINK = "Link";
    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";

    TextInfoParser(Element element, BaseParserCallback<FormattedTextBlock> callback) {

        super(element, callback, true);
    }

    @Override
    protected FormattedTextBlock getInitializedObject() {

        return new FormattedTextBlock();
    }

    @Override
    protected void parse(Attributes attributes) {

        String link = attributes.getValue(ATTRIBUTE_LINK);
        if (!StringUtilities.isNullOrEmpty(link)) {

            result.setShowImage(ParserUtil.convertStringToBoolean(link));
        }
        result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
    }

    @Override
    protected void parseBody(String body) {

        result.setTextFile(body.trim());
    }
}
