/*
 * Parses a SingleImage element; it reads no attributes and appends each inner slide value to the
 * image's list, in order.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.SingleImage;

import org.xml.sax.Attributes;

class SingleImageParser extends BaseParserWithInternalSlideElement<SingleImage> {

	SingleImageParser(Element owner, BaseParserCallback<SingleImage> callback) {
		super(owner, callback);
	}

	@Override
	protected void parse(Attributes attributes) {
	}

	@Override
	protected SingleImage getInitializedObject() {
		return new SingleImage();
	}

	@Override
	void onInternalSlideElementValue(String body) {
		result.addImage(body);
	}

}
