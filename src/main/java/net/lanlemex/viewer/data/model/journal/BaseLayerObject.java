package net.lanlemex.viewer.data.model.journal;

/**
 * Page object that takes part in a layer group: a Layer or a LayerButton. Objects with the same
 * group number on a page form one LayerGroup; -1 means no group.
 */
public abstract class BaseLayerObject extends PageObject {

    public enum Type {
        Layer,
        LayerButton
    }

    private int group = -1;

    @Override
    public void clear() {
        super.clear();
        group = -1;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public abstract Type getType();
}
