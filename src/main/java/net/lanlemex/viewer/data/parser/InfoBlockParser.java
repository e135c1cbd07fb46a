/*
 * Builds an InfoBlock from its element's position, offsets and image path, or drops the block when
 * the element has no position.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.InfoBlock;

import org.xml.sax.Attributes;

/**
 * Парсър данните за инфо блок парснат от журнал структурата.
 */
class InfoBlockParser extends BaseParser<InfoBlock> {

	private static final String ATTRIBUTE_FULL_HEIGHT = "FullHeight";
	private static final String ATTRIBUTE_FULL_WIDTH = "FullWidth";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	private static final String ATTRIBUTE_POSITION = "Position";
	private static final String ATTRIBUTE_X_OFFSET = "XOffset";
	private static final String ATTRIBUTE_Y_OFFSET = "YOffset";
	
	InfoBlockParser(Element element, BaseParserCallback<InfoBlock> callback) {

		super(element, callback);
	}
	
	@Override
	protected InfoBlock getInitializedObject() {

		return new InfoBlock();
	}

	@Override
	protected void parse(Attributes attributes) {

        String position = attributes.getValue(ATTRIBUTE_POSITION);

        // A missing Position, or "-1", sets result to null, so the callback gets null at element
        // end. Otherwise XOffset and YOffset must be integers; for example, Position="3",
        // XOffset="10", YOffset="20" gives position 3 at offset 10, 20.
        if(position != null && !"-1".equals(position)) {

            result.setXOffset(Integer.parseInt(attributes.getValue(ATTRIBUTE_X_OFFSET)));
            result.setYOffset(Integer.parseInt(attributes.getValue(ATTRIBUTE_Y_OFFSET)));

            result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
            result.setPosition(Integer.parseInt(position));
        } else {

            result = null;
        }
	}
}
