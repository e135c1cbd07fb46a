/*
 * Describes a layer-group button: the Layer it targets by id, two images for its states, and what
 * it does to that layer and to the rest of its group. getType returns LayerButton, which lets code
 * holding BaseLayerObject values tell buttons from layers.
 */
package net.lanlemex.viewer.data.model.journal;

/**
 * Button that switches the layers of its group. The layer ID is the ObjectID of the Layer it
 * belongs to.
 */
public class LayerButton extends BaseLayerObject {

    public enum LayerAction {
        Show,
        Hide,
        ShowHide
    }

    public enum GroupAction {
        None,
        Same,
        Invert
    }

    /**
     * An int that starts at 0 when never set, so an unset button compares as targeting id 0.
     */
    private int layerID;
    private String defaultImagePath;
    private String selectedImagePath;
    /**
     * Both actions stay null until their setters run.
     */
    private LayerAction layerAction;
    private GroupAction groupAction;

    @Override
    public Type getType() {
        return Type.LayerButton;
    }

    public int getLayerID() {
        return layerID;
    }

    public void setLayerID(int layerID) {
        this.layerID = layerID;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath(String selectedImagePath) {
        this.selectedImagePath = selectedImagePath;
    }

    public void setLayerAction(LayerAction layerAction) {
        this.layerAction = layerAction;
    }

    public void setGroupAction(GroupAction groupAction) {
        this.groupAction = groupAction;
    }
}
