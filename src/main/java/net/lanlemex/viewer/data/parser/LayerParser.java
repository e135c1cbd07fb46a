/*
 * Builds a Layer from its element and gathers the page objects nested directly inside it. The
 * constructor hooks one child parser to each kind of child element, and every child callback
 * appends its finished object to the Layer in result. Children end before their layer does, so all
 * of them are in place when BaseParser hands the Layer to its own callback at layer end.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

/**
 * Парсър данните за слоевете парснати от журнал структурата.
 *
 */
class LayerParser extends BaseLayerObjectParser<Layer> {
	
	private static final String ATTRIBUTE_VISIBLE = "visible";

	LayerParser(Element element, BaseParserCallback<Layer> callback) {

		super(element, callback);

		// The child parsers are built once here and reused for every layer element. Their
		// callbacks read result at call time, so they always add to the layer that is currently
		// open.
		Element internalLinkElement = element.getChild("Link");
		new LinkParser(internalLinkElement, new BaseParserCallback<Link>() {
			
			@Override
			public void onResult(Link parsedData) {
				
				result.addLink(parsedData);
				
			}
		});
		
		Element internalAudioElement = element.getChild("Audio");
		new AudioParser(internalAudioElement, new BaseParserCallback<Audio>() {
			
			@Override
			public void onResult(Audio parsedData) {

				result.addAudio(parsedData);
				
			}
		});
		
		Element internalVideoElement = element.getChild("Video");
		new VideoParser(internalVideoElement, new BaseParserCallback<Video>() {
			
			@Override
			public void onResult(Video parsedData) {

				result.addVideo(parsedData);
				
			}
		});
		
		Element internalSlideShowElement = element.getChild("SlideShow");
		new SlideShowParser(internalSlideShowElement, new BaseParserCallback<SlideShow>() {
			
			@Override
			public void onResult(SlideShow parsedData) {

				result.addSlideShow(parsedData);
				
			}
		});

		Element internalHtmlElement = element.getChild("html");
		new HtmlBlockParser(internalHtmlElement, new BaseParserCallback<HtmlBlock>() {
			
			@Override
			public void onResult(HtmlBlock parsedData) {

				result.addHtmlBlock(parsedData);
				
			}
		});
		
		Element internalJournalMapElement = element.getChild("Map");
		new JournalMapParser(internalJournalMapElement, new BaseParserCallback<JournalMap>() {
			
			@Override
			public void onResult(JournalMap parsedData) {
				
				// Map children go through JournalMapParser, which has already collected the map's
				// Object entries before handing the map here.
				result.addJournalMap(parsedData);
			}
		});
		
		Element internalLayerButtonElement = element.getChild("LayerButton");
		new LayerButtonParser(internalLayerButtonElement, new BaseParserCallback<LayerButton>() {
			
			@Override
			public void onResult(LayerButton parsedData) {
				
				result.addLayerButton(parsedData);
			}
		});
	}

	@Override
	protected Layer getInitializedObject() {

		return new Layer();
	}

	@Override
	protected void parse(Attributes attributes) {

        // The group is read first by BaseLayerObjectParser. visible is stored only when non-empty,
        // and like group only when the element carries PortraitOrientation, because BaseParser
        // calls parse only in that case.
        super.parse(attributes);

		String visible = attributes.getValue(ATTRIBUTE_VISIBLE);
		if (!StringUtilities.isNullOrEmpty(visible)) {
			
			result.setVisibility(ParserUtil.convertStringToBoolean(visible));
		}
	}
}
