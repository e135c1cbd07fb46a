/*
 * Parses a SlideShow element: the Transparent attribute sets transparency, and each inner slide
 * value is appended as a slide, in order.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

class SlideShowParser extends BaseParserWithInternalSlideElement<SlideShow> {

	private static final String ATTRIBUTE_TRANSPARENT = "Transparent";

	SlideShowParser(Element owner, BaseParserCallback<SlideShow> callback) {
		super(owner, callback);
	}

	@Override
	protected SlideShow getInitializedObject() {
		return new SlideShow();
	}

	@Override
	protected void parse(Attributes attributes) {
		String transparent = attributes.getValue(ATTRIBUTE_TRANSPARENT);
		// An empty or absent Transparent attribute leaves the SlideShow's own default; only "1"
		// sets it to true.
		if (!StringUtilities.isNullOrEmpty(transparent)) {
			result.setTransparent(ParserUtil.convertStringToBoolean(transparent));
		}
		
	}

	@Override
	void onInternalSlideElementValue(String body) {
		result.addSlide(body);
	}

}
