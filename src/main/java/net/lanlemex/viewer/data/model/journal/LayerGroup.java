package net.lanlemex.viewer.data.model.journal;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers and layer buttons of one page that share a group number. The lists are never null.
 */
public class LayerGroup {

    private int group;
    private List<Layer> layers = new ArrayList<Layer>();
    private List<LayerButton> layerButtons = new ArrayList<LayerButton>();

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public List<LayerButton> getLayerButtons() {
        return layerButtons;
    }

    public void addLayerButtons(LayerButton layerButton) {
        layerButtons.add(layerButton);
    }

    /**
     * The group is placed by its first layer and the buttons by themselves, so the mark goes to
     * each of them.
     */
    public void setFromNextPage(boolean isFromNextPage) {
        for (Layer layer : layers) {
            layer.setFromNextPage(isFromNextPage);
        }
        for (LayerButton layerButton : layerButtons) {
            layerButton.setFromNextPage(isFromNextPage);
        }
    }
}
