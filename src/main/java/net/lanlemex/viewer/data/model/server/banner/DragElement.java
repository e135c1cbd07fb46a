/*
 * Gson-mapped model of the banner's drag handle: the JSON "open" and "close" objects are each read
 * into a DragState that holds a size and a list of DragVisualElement pictures. The getters return
 * the deserialized fields as they are, so a key missing from the JSON comes back as null.
 */
package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The handle that opens and closes a banner, with its look in each state.
 */
public class DragElement implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("open")
    private DragState openElement;

    @SerializedName("close")
    private DragState closeElement;

    public DragState getOpenElement() {
        return openElement;
    }

    public DragState getCloseElement() {
        return closeElement;
    }

    /**
     * Nested as a static class, so it is serialized and deserialized on its own, without an
     * enclosing DragElement.
     */
    public static class DragState implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("size")
        private BannerParams.Size size;

        @SerializedName("visual_elements")
        private List<DragVisualElement> visualElements;

        public BannerParams.Size getSize() {
            return size;
        }

        public List<DragVisualElement> getVisualElements() {
            return visualElements;
        }
    }
}
