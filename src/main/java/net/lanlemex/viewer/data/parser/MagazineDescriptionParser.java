/*
 * Builds a Magazine from an XML description with android.sax listeners. initParser wires the tree:
 * initMagazine binds the document-level children of Root, initPage binds the attributes and text
 * children of each Page, and one sub-parser per element type under Page hands its result to a
 * callback that adds it to the current page. The fields page, pageCount and layer are shared by
 * all these listeners. They rely on document order: everything inside a Page lands in `page` until
 * the Page end listener numbers it, adds it to the magazine and swaps in a fresh one.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.journal.Audio;
import net.lanlemex.viewer.data.model.journal.BaseLayerObject;
import net.lanlemex.viewer.data.model.journal.FormattedTextBlock;
import net.lanlemex.viewer.data.model.journal.HtmlBlock;
import net.lanlemex.viewer.data.model.journal.InfoBlock;
import net.lanlemex.viewer.data.model.journal.JournalMap;
import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.data.model.journal.Link;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.model.journal.SingleImage;
import net.lanlemex.viewer.data.model.journal.SlideShow;
import net.lanlemex.viewer.data.model.journal.Video;
import net.lanlemex.viewer.utils.DeviceUtils;
import net.lanlemex.viewer.utils.StringUtilities;

import org.xml.sax.Attributes;

public class MagazineDescriptionParser extends AbstractParser<Magazine> {

	private static final String ELEMENT_ROOT = "Root";
	private static final String CHILD_FORMAT_VERSION = "FormatVersion";
	private static final String CHILD_DOCUMENT_NAME = "DocumentName";
	private static final String CHILD_DOCUMENT_DATE = "DocumentDate";
	private static final String CHILD_PAGE = "Page";
	private static final String CHILD_STRETCH_DOCUMENT_PAGES = "StretchDocumentPages";
	private static final String CHILD_BACKGROUND_DOCUMENT_COLOR = "BackgroundDocumentColor";
	private static final String CHILD_PORTRAIT_ORIENTATION = "PortraitOrientation";
	private static final String CHILD_LANDSCAPE_ORIENTATION = "LandscapeOrientation";
	private static final String CHILD_DEFAULT_ORIENTATION = "DefaultOrientation";
	private static final String CHILD_LAYER = "Layer";
	private static final String CHILD_BACK_LIGHT_COLOR = "Backlight";
	private static final String CHILD_L_BACKGROUND = "lBackground";
	private static final String CHILD_BACKGROUND = "Background";


	public static final String CHILD_VIDEO = "Video";
	public static final String CHILD_AUDIO = "Audio";
	public static final String CHILD_LINK = "Link";
	public static final String CHILD_LAYER_BUTTON = "LayerButton";
	public static final String CHILD_MAP = "Map";
	public static final String CHILD_SLIDE_SHOW = "SlideShow";
	public static final String CHILD_SLIDE_OBJECT = "SlideObject";
	public static final String CHILD_SINGLE_IMAGE = "SingleImage";
	public static final String CHILD_HTML = "html";

	private static final String CHILD_TEXT_INFO = "text";
	private static final String CHILD_TEXT = "textOld";

	private static final String CHILD_BACK_LIGHT_COLOR_ATTR_COLOR = "color";
	private static final String CHILD_BACK_LIGHT_COLOR_ATTR_ACTIVE = "active";
	private static final String ATTRIBUTE_PORTRAIT = "portrait";
	private static final String ATTRIBUTE_LANDSCAPE = "landscape";


	/**
	 * Page whose element is currently open; every callback writes into it, and it is replaced at
	 * each Page end.
	 */
	private Page page;

	/**
	 * Next page number to assign; starts at 1 and grows by one per finished Page for the life of
	 * this parser.
	 */
	private int pageCount = 1;
	/**
	 * Most recent Layer result on the page; each LayerButton parsed after it is added to it.
	 */
	private Layer layer;

	/**
	 * The Magazine container is set here, before parsing, so the listeners have an object to fill.
	 */
	public MagazineDescriptionParser(InputStream inputStream) {
		super(inputStream);
		setParsedDataContainer(new Magazine());
	}

	@Override
	protected RootElement initParser(final Magazine magazine) {
		// The Page child Elements are taken once here, so each sub-parser and listener binds only
		// to direct children of Page under Root.
		RootElement root = new RootElement(ELEMENT_ROOT);
		Element pageElement = root.getChild(CHILD_PAGE);
		Element pageLink = pageElement.getChild(CHILD_LINK);
		Element pageVideo  = pageElement.getChild(CHILD_VIDEO);
		Element pageAudio = pageElement.getChild(CHILD_AUDIO);
		Element pageSlideShow = pageElement.getChild(CHILD_SLIDE_SHOW);
		Element pageSingleImage = pageElement.getChild(CHILD_SINGLE_IMAGE);
		Element pageJournalMap = pageElement.getChild(CHILD_MAP);
		Element pageInfoBlock = pageElement.getChild(CHILD_SLIDE_OBJECT);
		Element pageHtmlBlock = pageElement.getChild(CHILD_HTML);
		Element pageTextInfo = pageElement.getChild(CHILD_TEXT_INFO);
		Element pageLayer = pageElement.getChild(CHILD_LAYER);

		Element pageLayerButton = pageElement.getChild(CHILD_LAYER_BUTTON);

		// Both start fresh before any listener can fire; a LayerButton that precedes every Layer
		// is added to this placeholder Layer.
		page = new Page();
		//Used by CHILD_LAYER and CHILD_LAYER_BUTTON
		layer = new Layer();

		//Init magazine
		initMagazine(root, magazine);

		//Init page
		initPage(pageElement, magazine);

		// The sub-parsers are built only for their effect, and the returned objects are not kept;
		// each callback adds its result to whatever `page` is current.
		new LinkParser(pageLink, new BaseParserCallback<Link>() {
			@Override
			public void onResult(Link resultObject) {
				page.addLink(resultObject);
			}
		});

		new VideoParser(pageVideo, new BaseParserCallback<Video>() {

			@Override
			public void onResult(Video resultObject) {
				page.addVideo(resultObject);
			}
		});

		new AudioParser(pageAudio, new BaseParserCallback<Audio>() {

			@Override
			public void onResult(Audio resultObject) {
				page.addAudio(resultObject);
			}
		});

		new SlideShowParser(pageSlideShow, new BaseParserCallback<SlideShow>() {

			@Override
			public void onResult(SlideShow resultObject) {
				page.addSlideShow(resultObject);
			}
		});

		new SingleImageParser(pageSingleImage, new BaseParserCallback<SingleImage>() {

			@Override
			public void onResult(SingleImage resultObject) {
				page.addSingleImage(resultObject);
			}
		});

		// Without ES2 support no parser is built for Map, so Map elements add nothing to the page.
		if (DeviceUtils.isSupportsEs2()) {
			new JournalMapParser(pageJournalMap, new BaseParserCallback<JournalMap>() {

				@Override
				public void onResult(JournalMap resultObject) {
					page.addJournalMap(resultObject);
				}
			});
		}

		//InfoBlock for all versions
		new InfoBlockParser(pageInfoBlock, new BaseParserCallback<InfoBlock>() {

			@Override
			public void onResult(InfoBlock resultObject) {
				//Can be null
				if (resultObject != null) {
					// Derived values are computed before the block is stored; a null result is
					// dropped.
					resultObject.calculateParamsAfterParsing();
					page.addSlideObject(resultObject);
				}
			}
		});

		new HtmlBlockParser(pageHtmlBlock, new BaseParserCallback<HtmlBlock>() {

			@Override
			public void onResult(HtmlBlock resultObject) {
				page.addHtmlBlock(resultObject);

			}
		});

		new TextInfoParser(pageTextInfo, new BaseParserCallback<FormattedTextBlock>() {

			@Override
			public void onResult(FormattedTextBlock resultObject) {
				page.addTextBlock(resultObject);
			}
		});

		new LayerParser(pageLayer, new BaseParserCallback<Layer>() {

			// The Layer is grouped and stays in `layer`, where it collects the LayerButtons that
			// follow it.
			@Override
			public void onResult(Layer resultObject) {
				layer = resultObject;
				processLayerGroups(layer);

			}
		});

		new LayerButtonParser(pageLayerButton, new BaseParserCallback<LayerButton>() {

			@Override
			public void onResult(LayerButton resultObject) {
				// The button is recorded twice: in its page layer group and in the Layer that came
				// before it.
				processLayerGroups(resultObject);
				layer.addLayerButton(resultObject);
			}
		});

		return root;
	}

	/**
	 * Each listener sets one Magazine property when its Root child ends; a missing child leaves
	 * that property untouched.
	 */
	private void initMagazine(Element root, final Magazine magazine) {
		root.getChild(CHILD_DOCUMENT_DATE).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				magazine.setDate(body);
			}
		});

		root.getChild(CHILD_DOCUMENT_NAME).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				magazine.setName(body);
			}
		});

		root.getChild(CHILD_PORTRAIT_ORIENTATION).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The body is trimmed first, so " 1 " counts as true; any other value is false.
				magazine.setPortraitOrientation(ParserUtil.convertStringToBoolean(body.trim()));
			}
		});

		root.getChild(CHILD_LANDSCAPE_ORIENTATION).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				magazine.setLandscapeOrientation(ParserUtil.convertStringToBoolean(body.trim()));
			}
		});

		root.getChild(CHILD_FORMAT_VERSION).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Empty text is skipped; "1.5" gives 1.5, and a non-numeric body throws
				// NumberFormatException out of the listener.
				if (!StringUtilities.isNullOrEmpty(body))
					magazine.setFormatVersion(Double.parseDouble(body));
			}
		});

		root.getChild(CHILD_STRETCH_DOCUMENT_PAGES).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body))
					magazine.setStretchDocumentPages(ParserUtil.convertStringToBoolean(body));
			}
		});

		root.getChild(CHILD_BACKGROUND_DOCUMENT_COLOR).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The body must be a decimal integer: "255" gives 255, while a value such as
				// "#FFFFFF" throws NumberFormatException.
				if (!StringUtilities.isNullOrEmpty(body))
					magazine.setBackgroundDocumentResource(Integer.parseInt(body));
			}
		});

		root.getChild(CHILD_DEFAULT_ORIENTATION).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body))
					magazine.setDefaultOrientation(body);
			}
		});

		// Both values come from attributes at element start, and an empty or absent attribute
		// keeps the magazine's current value.
		root.getChild(CHILD_BACK_LIGHT_COLOR).setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				String color = attributes.getValue(CHILD_BACK_LIGHT_COLOR_ATTR_COLOR);
				String active = attributes.getValue(CHILD_BACK_LIGHT_COLOR_ATTR_ACTIVE);
				if (!StringUtilities.isNullOrEmpty(color)) {
					magazine.setBackLightColor(color);
				}
				if (!StringUtilities.isNullOrEmpty(active)) {
					magazine.setHighlightElements(ParserUtil.convertStringToBoolean(active));
				}
			}
		});
	}

	/**
	 * Fills the page's orientation flags, background file names and legacy text blocks, and closes
	 * each page when its element ends.
	 */
	private void initPage(Element pageElement, final Magazine magazine) {
		pageElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String portraitOrientation = attributes.getValue(ATTRIBUTE_PORTRAIT);
				String landscapeOrientation = attributes.getValue(ATTRIBUTE_LANDSCAPE);
				if (!StringUtilities.isNullOrEmpty(portraitOrientation)) {
					page.setPortraitOrientationPresent(ParserUtil.convertStringToBoolean(portraitOrientation));
				}
				if (!StringUtilities.isNullOrEmpty(landscapeOrientation)) {
					page.setLandscapeOrientationPresent(ParserUtil.convertStringToBoolean(landscapeOrientation));
				}
			}

		});
		pageElement.getChild(CHILD_BACKGROUND).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body))
					page.setPortraitBackgroundFilename(body);
			}
		});
		// Each legacy text element becomes a block shown in both orientations, with the trimmed
		// body as its file name; there is no empty check, so an empty body still adds a block.
		pageElement.getChild(CHILD_TEXT).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				FormattedTextBlock textInfo = new FormattedTextBlock();
				textInfo.setPortraitOrientation(true);
				textInfo.setLandscapeOrientation(true);
				String filename = body.trim();
				textInfo.setTextFile(filename);
				page.addTextBlock(textInfo);
			}
		});
		pageElement.getChild(CHILD_L_BACKGROUND).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!StringUtilities.isNullOrEmpty(body))
					page.setLandscapeBackgroundFilename(body);
			}
		});

		// The order matters: the number is set and the page stored before `page` is replaced.
		// Example: the third Page gets number 3 and pageCount becomes 4.
		pageElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				page.setPageNumber(pageCount++);
				magazine.addPage(page);
				page = new Page();
			}
		});
	}

	/**
	 * Files a Layer or LayerButton under the page's LayerGroup with the same group value, creating
	 * that group if none matches. The page's list is copied first. A match mutates the shared
	 * group object in place, so the copy is not stored back. A new group is appended to the copy,
	 * which then replaces the page's list. Example: page groups [1], a button with group 2 gives
	 * [1, 2]. A button with group 1 only extends group 1. Any type other than Layer or LayerButton
	 * throws IllegalArgumentException.
	 */
	private void processLayerGroups(BaseLayerObject layer) {
		LayerGroup layerGroup = new LayerGroup();
		List<LayerGroup> layerGroups = null;
		if (page.getLayerGroups() != null) {
			layerGroups = new ArrayList<LayerGroup>(page.getLayerGroups());
		}
		if (layerGroups == null) {
			layerGroups = new ArrayList<LayerGroup>();
			layerGroup.setGroup(layer.getGroup());
			addToLayerGroup(layer, layerGroup);
			layerGroups.add(layerGroup);
			page.setLayerGroups(layerGroups);
		} else {
			boolean found = false;
			for (LayerGroup group : layerGroups) {
				// Groups are compared with ==, and the first matching group wins.
				if (group.getGroup() == layer.getGroup()) {
					switch (layer.getType()) {
					case Layer:
						group.addLayer((Layer) layer);
						break;
					case LayerButton:
						group.addLayerButtons((LayerButton) layer);
						break;
					default:
						throw new IllegalArgumentException("BaseLayerObject type: " + layer.getType() + " isn't handled");
					}
					found = true;
					break;
				}
			}
			if (!found) {
				layerGroup.setGroup(layer.getGroup());
				addToLayerGroup(layer, layerGroup);
				layerGroups.add(layerGroup);
				page.setLayerGroups(layerGroups);
			}
		}
	}

	/**
	 * Puts the object in the group's layer list or its button list, depending on its type, and
	 * throws for any other type.
	 */
	private void addToLayerGroup(BaseLayerObject layer, LayerGroup group) {

		switch (layer.getType()) {
		case Layer:
			group.addLayer((Layer) layer);
			break;
		case LayerButton:
			group.addLayerButtons((LayerButton) layer);
			break;
		default:
			throw new IllegalArgumentException("BaseLayerObject type: " + layer.getType() + " isn't handled");
		}
	}
}
