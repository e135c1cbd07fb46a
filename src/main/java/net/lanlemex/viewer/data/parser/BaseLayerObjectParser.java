/*
 * Adds the layer group number to the shared page-object parsing so that layers and layer buttons
 * can be grouped. Subclasses call super.parse before reading their own attributes.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.BaseLayerObject;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Парсър за елементи, които са със слоеве.
 */
abstract class BaseLayerObjectParser<T extends BaseLayerObject> extends BaseParser<T> {
	
	BaseLayerObjectParser(Element element, BaseParserCallback<T> callback) {
		
		super(element, callback);
	}
	
	@Override
	protected void parse(Attributes attributes) {
		
		String group = attributes.getValue(BaseParser.ATTRIBUTE_GROUP);
		// A missing or empty group stores -1. Any other value must be a decimal integer or
		// Integer.parseInt throws; for example, group="2" stores 2.
		if (!StringUtilities.isNullOrEmpty(group)) {
			
			result.setGroup(Integer.parseInt(group));
		}
		else {
			
			// без група
			result.setGroup(-1);
		}		
	}
}
