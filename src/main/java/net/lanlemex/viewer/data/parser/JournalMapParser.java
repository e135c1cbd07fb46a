/*
 * Builds a JournalMap from a Map element and collects its Object children as JournalMapObject
 * entries. The map's own attributes go through the shared BaseParser path. A second listener on
 * the Object child element fills one JournalMapObject at each Object start and appends it to the
 * map at that Object's end. Both listeners share the journalMapObject field and the inherited
 * result, so Object entries are added to whichever map is currently open.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.StartElementListener;

import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.JournalMapObject;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Парсър данните за JournalMap парснати от журнал структурата.
 */
class JournalMapParser extends BaseParser<JournalMap> {

	private static final String ATTRIBUTE_CENTER = "center";
	private static final String ATTRIBUTE_ZOOM_LEVEL = "zoomLevel";
	private static final String ATTRIBUTE_FULL_SCREEN = "fullScreen";
	private static final String ATTRIBUTE_LINK = "Link";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	
	private static final String ATTRIBUTE_INTERNAL_NAME = "name";
	private static final String ATTRIBUTE_INTERNAL_LATITUDE = "latitude";
	private static final String ATTRIBUTE_INTERNAL_LONGITUDE = "longitude";
	private static final String ATTRIBUTE_INTERNAL_COUNTRY = "country";
	private static final String ATTRIBUTE_INTERNAL_STATE = "state";
	private static final String ATTRIBUTE_INTERNAL_CITY = "city";
	private static final String ATTRIBUTE_INTERNAL_STREET = "street";
	private static final String ATTRIBUTE_INTERNAL_STREET_2 = "street2";
	private static final String ATTRIBUTE_INTERNAL_PHONE = "phone";
	private static final String ATTRIBUTE_INTERNAL_URL = "url";
	private static final String ATTRIBUTE_INTERNAL_EMAIL = "email";
	private static final String ATTRIBUTE_INTERNAL_IMAGE = "image";
	
	private static final String CHILD_OBJECT = "Object";
	
	/**
	 * Holds the Object entry between its start and end, and is replaced at each Object start.
	 */
	private JournalMapObject journalMapObject;
	
	JournalMapParser(Element element, BaseParserCallback<JournalMap> callback) {

		super(element, callback);

		// Only direct Object children of this element are wired, and both their start and their
		// end go to one listener instance.
		Element journalMapObjectElement = element.getChild(CHILD_OBJECT);
        JournalMapElementListenerImpl listener = new JournalMapElementListenerImpl();
		journalMapObjectElement.setStartElementListener(listener);
		journalMapObjectElement.setEndElementListener(listener);
	}

	@Override
	protected JournalMap getInitializedObject() {

		return new JournalMap();
	}

	@Override
	protected void parse(Attributes attributes) {

		// center is kept as raw text, or null when absent.
		result.setCenter(attributes.getValue(ATTRIBUTE_CENTER));
		
		// zoomLevel must be an integer when non-empty. An absent or empty value leaves the
		// JournalMap default.
		String zoomLevel = attributes.getValue(ATTRIBUTE_ZOOM_LEVEL);
		if (!StringUtilities.isNullOrEmpty(zoomLevel)) {
			
			result.setZoomLevel(Integer.parseInt(zoomLevel));
		}
		
		String fullScreen = attributes.getValue(ATTRIBUTE_FULL_SCREEN);
		if (!StringUtilities.isNullOrEmpty(fullScreen)) {
			
			result.setFullScreenAllowed(ParserUtil.convertStringToBoolean(fullScreen));
		}
		
		// Link is converted to a boolean and stored as showImagePath, as in HtmlBlockParser;
		// ImagePath is stored as given.
		String link = attributes.getValue(ATTRIBUTE_LINK);
		if (!StringUtilities.isNullOrEmpty(link)) {
			
			result.setShowImagePath(ParserUtil.convertStringToBoolean(link));
		}
		result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
	}

    /**
     * An inner, non-static class, so it can write the outer journalMapObject field and the current
     * map in result.
     */
    private class JournalMapElementListenerImpl implements StartElementListener, EndElementListener {

        @Override
        public void start(Attributes attributes) {

            // A fresh object per Object element keeps entries from different Object elements
            // separate. Every attribute is stored as text, including latitude and longitude, and a
            // missing one stays null.
            journalMapObject = new JournalMapObject();
            journalMapObject.setName(attributes.getValue(ATTRIBUTE_INTERNAL_NAME));
            journalMapObject.setLatitude(attributes.getValue(ATTRIBUTE_INTERNAL_LATITUDE));
            journalMapObject.setLongitude(attributes.getValue(ATTRIBUTE_INTERNAL_LONGITUDE));
            journalMapObject.setCountry(attributes.getValue(ATTRIBUTE_INTERNAL_COUNTRY));
            journalMapObject.setState(attributes.getValue(ATTRIBUTE_INTERNAL_STATE));
            journalMapObject.setCity(attributes.getValue(ATTRIBUTE_INTERNAL_CITY));
            journalMapObject.setStreet(attributes.getValue(ATTRIBUTE_INTERNAL_STREET));
            journalMapObject.setStreet2(attributes.getValue(ATTRIBUTE_INTERNAL_STREET_2));
            journalMapObject.setPhone(attributes.getValue(ATTRIBUTE_INTERNAL_PHONE));
            journalMapObject.setUrl(attributes.getValue(ATTRIBUTE_INTERNAL_URL));
            journalMapObject.setEmail(attributes.getValue(ATTRIBUTE_INTERNAL_EMAIL));
            journalMapObject.setImage(attributes.getValue(ATTRIBUTE_INTERNAL_IMAGE));
        }

        @Override
        public void end() {

            // Appends even when the map element lacked PortraitOrientation, because BaseParser
            // creates result at map start regardless.
            result.addObject(journalMapObject);
        }
    }
}
