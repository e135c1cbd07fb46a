/*
 * Maps the attributes of a Video element onto a new Video. The two paths are copied as given, even
 * when absent. The flags and the repeat count are set only when their attribute is non-empty, so
 * absent ones keep the Video's defaults. Flags read "1" as true.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

class VideoParser extends BaseParser<Video> {

	private static final String ATTRIBUTE_VIDEO_PATH = "VideoPath";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	private static final String ATTRIBUTE_SHOW_START_BUTTON = "ShowStartButton";
	private static final String ATTRIBUTE_SHOW_VIDEO_FRAME = "ShowVideoFrame";
	private static final String ATTRIBUTE_AUTO_PLAY = "Autoplay";
	private static final String ATTRIBUTE_FULLSCREEN = "Fullscreen";
	private static final String ATTRIBUTE_LINK = "Link";
	private static final String ATTRIBUTE_FRAME_REPEAT_COUNT = "RepeatCount";

	VideoParser(Element owner, BaseParserCallback<Video> callback) {
		super(owner, callback);
	}

	@Override
	protected Video getInitializedObject() {
		return new Video();
	}

	@Override
	protected void parse(Attributes attributes) {
		result.setVideoPath(attributes.getValue(ATTRIBUTE_VIDEO_PATH));
		result.setImagePath(attributes.getValue(ATTRIBUTE_IMAGE_PATH));
		String showStartButton = attributes.getValue(ATTRIBUTE_SHOW_START_BUTTON);
		if (!StringUtilities.isNullOrEmpty(showStartButton)) {
			result.setShowStartButton(ParserUtil.convertStringToBoolean(showStartButton));
		}
		String showVideoFrame = attributes.getValue(ATTRIBUTE_SHOW_VIDEO_FRAME);
		if (!StringUtilities.isNullOrEmpty(showVideoFrame)) {
			result.setShowVideoFrame(ParserUtil.convertStringToBoolean(showVideoFrame));
		}

		String autoplay = attributes.getValue(ATTRIBUTE_AUTO_PLAY);
		if (!StringUtilities.isNullOrEmpty(autoplay)) {
			result.setAutoPlay(ParserUtil.convertStringToBoolean(autoplay));
		}
		String frameRepeatCount = attributes.getValue(ATTRIBUTE_FRAME_REPEAT_COUNT);
		if (!StringUtilities.isNullOrEmpty(frameRepeatCount)) {
			// A non-numeric RepeatCount throws NumberFormatException; for example, "3" gives 3.
			result.setRepeatCount(Integer.parseInt(frameRepeatCount));
		}
		String link = attributes.getValue(ATTRIBUTE_LINK);
		// When Link is non-empty, it alone decides full screen and Fullscreen is ignored: Link="0"
		// with Fullscreen="1" gives false.
		if (!StringUtilities.isNullOrEmpty(link)) {
			result.setFullScreen(ParserUtil.convertStringToBoolean(link));
		} else {
			String fullscreen = attributes.getValue(ATTRIBUTE_FULLSCREEN);
			if (!StringUtilities.isNullOrEmpty(fullscreen)) {
				result.setFullScreen(ParserUtil.convertStringToBoolean(fullscreen));
			}
		}

	}

}
