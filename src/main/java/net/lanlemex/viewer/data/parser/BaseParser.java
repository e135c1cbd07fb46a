/*
 * Turns one kind of XML element into a page object through android.sax listeners. On element start
 * it makes a fresh object and fills in the shared id, orientation and coordinate attributes, and
 * subclasses add their own attributes through parse. On element end the object is handed to the
 * callback. The same parser instance serves every matching element in turn, so result holds only
 * the object of the element that is currently open.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import net.lanlemex.viewer.data.model.journal.PageObject;

import org.xml.sax.Attributes;

/**
 * Базов парсер, който парсва общите атрибути на всички обекти.
 *
 */
abstract class BaseParser<T extends PageObject> implements StartElementListener, EndElementListener, EndTextElementListener {
	
	private static final String ATTRIBUTE_LANDSCAPE_ORIENTATION = "LandscapeOrientation";
	private static final String ATTRIBUTE_LANDSCAPE_X1 = "lx1";
	private static final String ATTRIBUTE_LANDSCAPE_X2 = "lx2";
	private static final String ATTRIBUTE_LANDSCAPE_Y1 = "ly1";
	private static final String ATTRIBUTE_LANDSCAPE_Y2 = "ly2";
	private static final String ATTRIBUTE_OBJECT_ID = "ObjectID";
	private static final String ATTRIBUTE_PORTRAIT_ORIENTATION = "PortraitOrientation";
	private static final String ATTRIBUTE_PORTRAIT_X1 = "x1";
	private static final String ATTRIBUTE_PORTRAIT_X2 = "x2";
	private static final String ATTRIBUTE_PORTRAIT_Y1 = "y1";
	private static final String ATTRIBUTE_PORTRAIT_Y2 = "y2";

	/**
	 * Protected so that BaseLayerObjectParser can read the group attribute under the same name.
	 */
	protected static final String ATTRIBUTE_GROUP = "group";
	
	private final BaseParserCallback<T> callback;

	/**
	 * Set anew at each element start. Subclass parse, parseBody and nested-child callbacks read it
	 * until that element ends.
	 */
	protected T result;

	BaseParser(Element element, BaseParserCallback<T> callback) {

        this(element, callback, false);
	}

    /**
     * Registers this parser on the element. With endTextElementListener true the end arrives
     * through end(String) with the body text; otherwise it arrives through end() without it, since
     * only one of the two end listeners is set.
     */
    BaseParser(Element element, BaseParserCallback<T> callback, boolean endTextElementListener) {

        element.setStartElementListener(this);
        if(endTextElementListener) {

            element.setEndTextElementListener(this);
        } else {

            element.setEndElementListener(this);
        }

        this.callback = callback;
    }
	
	@Override
	public void start(Attributes attributes) {

		result = getInitializedObject();
		
		if (attributes.getValue(ATTRIBUTE_OBJECT_ID) != null) {
			
			// ObjectID must be a decimal long when present, otherwise Long.valueOf throws and the
			// XML parse stops.
			result.setObjectId(Long.valueOf(attributes.getValue(ATTRIBUTE_OBJECT_ID)));
		}
		
		// Everything below, including the subclass parse, runs only when PortraitOrientation is
		// present. Without it the object keeps only its id and the defaults of its class.
		if (attributes.getValue(ATTRIBUTE_PORTRAIT_ORIENTATION) != null) {
			
			result.setPortraitOrientation(ParserUtil.convertStringToBoolean(attributes.getValue(ATTRIBUTE_PORTRAIT_ORIENTATION)));
			result.setLandscapeOrientation(ParserUtil.convertStringToBoolean(attributes.getValue(ATTRIBUTE_LANDSCAPE_ORIENTATION)));
			
			// All eight coordinate attributes are required once PortraitOrientation exists: a
			// missing one passes null to Integer.parseInt, which throws NumberFormatException.
			result.setPortraitX1(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_X1)));
			result.setPortraitX2(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_X2)));
			result.setPortraitY1(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_Y1)));
			result.setPortraitY2(Integer.parseInt(attributes.getValue(ATTRIBUTE_PORTRAIT_Y2)));
			
			result.setLandscapeX1(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_X1)));
			result.setLandscapeX2(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_X2)));
			result.setLandscapeY1(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_Y1)));
			result.setLandscapeY2(Integer.parseInt(attributes.getValue(ATTRIBUTE_LANDSCAPE_Y2)));
			
			parse(attributes);
		}
	}
	
	/**
	 * Инициализира изходния обект, който ще бъде върнат от този парсър.
	 * 
	 * @return създаден и инициализиран обект от тип 'T'.
	 */
	protected abstract T getInitializedObject();
	
	/**
	 * Парсва специфичните атрибути на парснаниа обект.
	 * 
	 * @param attributes тупъла от атрибути, за да достъпи те елементите от XML-а.
	 */
	protected abstract void parse(Attributes attributes);
	
	/**
	 * Парсва тялото на елемента.
	 * 
	 * @param body тялото на елемента.
	 */
	protected void parseBody(String body) {
		
		// empty
	}

	@Override
	public void end() {
		
		// result may be null here if a subclass cleared it in parse, and the callback then
		// receives null.
		callback.onResult(result);
	}

	@Override
	public void end(String body) {
		
		// The body is parsed before the callback so that the delivered object already carries it.
		parseBody(body);
		
		callback.onResult(result);
	}

}
