/*
 * Builds an HtmlBlock from an html element, adding an internal flag, an image path and whether
 * that path is shown to the shared page-object attributes.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Парсване на html блок.
 */
class HtmlBlockParser extends BaseParser<HtmlBlock> {
	
	private static final String ATTRIBUTE_INDEX = "index";
	private static final String ATTRIBUTE_INTERNAL_STRING = "internalString";
	private static final String ATTRIBUTE_LINK = "Link";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	
	HtmlBlockParser(Element element, BaseParserCallback<HtmlBlock> callback) {

		super(element, callback);
	}

	@Override
	protected HtmlBlock getInitializedObject() {

		return new HtmlBlock();
	}

	@Override
	protected void parse(Attributes attributes) {
		
		result.setLink(attributes.getValue(ATTRIBUTE_INDEX));
		
		String internalString = attributes.getValue(ATTRIBUTE_INTERNAL_STRING);
		// Any non-empty internalString marks the block internal, but its text is not stored. When
		// the attribute is absent the flag keeps the HtmlBlock default.
		if (!StringUtilities.isNullOrEmpty(internalString)) {
			
			result.setInternal(true);
		}
		
		String link = attributes.getValue(ATTRIBUTE_LINK);
		// Link is read as a boolean through ParserUtil and stored as showImagePath. ImagePath
		// below is stored as given, or null when absent.
		if (!StringUtilities.isNullOrEmpty(link)) {
			
			result.setShowImagePath(ParserUtil.convertStringToBoolean(link));
		}
		result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
	}
}
