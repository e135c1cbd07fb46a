/*
 * Builds a LayerButton from its element after the group number from BaseLayerObjectParser. It
 * reads the target layer id, optional normal and selected image paths, and what a press does to
 * the layer and to its group.
 */
package net.lanlemex.viewer.data.parser;

import android.sax.Element;

import net.lanlemex.viewer.data.model.journal.LayerButton;

import org.xml.sax.Attributes;

class LayerButtonParser extends BaseLayerObjectParser<LayerButton> {
	
	/**
	 * The accepted groupAction values are none, same and invert, and the accepted layerAction
	 * values are show, hide and showhide. All are compared case-sensitively.
	 */
	private static final String NONE = "none";
    private static final String SAME = "same";
    private static final String INVERT = "invert";
    private static final String SHOW = "show";
    private static final String HIDE = "hide";
    private static final String SHOW_HIDE = "showhide";

	private static final String ATTRIBUTE_LAYER_ID = "LayerID";
	private static final String ATTRIBUTE_LAYER_ACTION = "layerAction";
	private static final String ATTRIBUTE_GROUP_ACTION = "groupAction";
	private static final String ATTRIBUTE_IMAGE_PATH = "ImagePath";
	private static final String ATTRIBUTE_SELECTED_IMAGE_PATH = "SelectedImagePath";
	
	LayerButtonParser(Element element, BaseParserCallback<LayerButton> callback) {

		super(element, callback);
	}

	@Override
	protected LayerButton getInitializedObject() {

		return new LayerButton();
	}

	@Override
	protected void parse(Attributes attributes) {

        super.parse(attributes);
		
		// LayerID is required: a missing or non-integer value makes Integer.valueOf throw.
		result.setLayerID(Integer.valueOf(attributes.getValue(ATTRIBUTE_LAYER_ID)));
		
		String imagePath = attributes.getValue(ATTRIBUTE_IMAGE_PATH);
		// Image paths are set only when present, so an absent one keeps the LayerButton default.
		if (imagePath != null) {
			
			result.setDefaultImagePath(imagePath);
		}
		
		String selectedImagePath = attributes.getValue(ATTRIBUTE_SELECTED_IMAGE_PATH);
		if (selectedImagePath != null) {
			
			result.setSelectedImagePath(selectedImagePath);
		}
		
		String layerAction = attributes.getValue(ATTRIBUTE_LAYER_ACTION);
		if (layerAction != null) {

			// Any other value, such as "Show" with a capital letter, throws
			// IllegalArgumentException, which propagates out of the XML parse. An absent attribute
			// leaves the action unset.
			if (SHOW.equals(layerAction)) {

				result.setLayerAction(LayerButton.LayerAction.Show);
			} else if (HIDE.equals(layerAction)) {

				result.setLayerAction(LayerButton.LayerAction.Hide);
			} else if (SHOW_HIDE.equals(layerAction)) {

				result.setLayerAction(LayerButton.LayerAction.ShowHide);
			} else {

				throw new IllegalArgumentException("Unknown layer action: " + layerAction);
			}
		}
		
		String groupAction = attributes.getValue(ATTRIBUTE_GROUP_ACTION);
		if (groupAction != null) {

			// The same rule as for layerAction applies: none, same and invert map to GroupAction
			// values, and anything else throws.
			if (NONE.equals(groupAction)) {

				result.setGroupAction(LayerButton.GroupAction.None);
			} else if (SAME.equals(groupAction)) {

				result.setGroupAction(LayerButton.GroupAction.Same);
			} else if (INVERT.equals(groupAction)) {

				result.setGroupAction(LayerButton.GroupAction.Invert);
			} else {

				throw new IllegalArgumentException("Unknown group action: " + groupAction);
			}
		}
	}

}
