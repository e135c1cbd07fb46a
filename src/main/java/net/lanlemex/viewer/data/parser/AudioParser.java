/*
 * Builds an Audio object from one XML element: BaseParser obtains the empty object from
 * getInitializedObject, and parse copies the three path attributes onto it.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Audio;

import org.xml.sax.Attributes;

/**
 * Parses an audio track with its play and stop images.
 */
class AudioParser extends BaseParser<Audio> {

    private static final String ATTRIBUTE_AUDIO_PATH = "AudioPath";
    private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
    private static final String ATTRIBUTE_STOP_IMAGE_PATH = "StopImagePath";

    AudioParser(Element element, BaseParserCallback<Audio> callback) {

        super(element, callback);
    }

    @Override
    protected Audio getInitializedObject() {

        return new Audio();
    }

    @Override
    protected void parse(Attributes attributes) {

        // SAX Attributes.getValue returns null for an absent attribute, so a missing path is
        // stored as null rather than rejected.
        result.setAudioPath(attributes.getValue(ATTRIBUTE_AUDIO_PATH));
        result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
        result.setStopImagePath(attributes.getValue(ATTRIBUTE_STOP_IMAGE_PATH));
    }
}
