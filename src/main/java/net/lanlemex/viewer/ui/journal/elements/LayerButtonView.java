/*
 * Shows a button image decoded from the journal files. A click hides the linked layer and its page
 * view and gives each group button this button's default image. The long constructor runs the
 * short one first and only then sets the layer, layer page and group buttons; this works because
 * the click listener reads those fields when the click happens.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;

@SuppressLint("ViewConstructor")
public class LayerButtonView extends PageElementView {
    private Layer layer;
    private List<CombinedButtonLayerView> groupButtons;
    private View layerPage;
    /**
     * Decoded image shown by the button; clear recycles it.
     */
    private Bitmap bitmap;

    public LayerButtonView(Context context, final String journalPath, final LayerButton layerButton, Layer layer, List<CombinedButtonLayerView> groupButtons, View layerPage) {
        this(context, journalPath, layerButton);
        this.layer = layer;
        this.layerPage = layerPage;
        this.groupButtons = groupButtons;

    }


    public LayerButtonView(Context context, final String journalPath, final LayerButton layerButton) {
        super(context);
        ImageButton img = new ImageButton(getContext());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        img.setLayoutParams(rl);
        String imagePath = journalPath + layerButton.getDefaultImagePath();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // decodeFile returns null for a missing or unreadable file, and the button then stays
        // without an image.
        bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        }

        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The short constructor sets no layer, group buttons or layer page, so a button
                // made that way changes nothing here.
                if (layer != null) {
                    // Clears the layer object's visibility flag; the layerPage view below is what
                    // actually disappears.
                    layer.setVisibility(false);
                }
                if (layerPage != null) {
                    layerPage.setVisibility(View.GONE);
                }
                if (groupButtons != null) {
                    for (CombinedButtonLayerView buttonView : groupButtons) {
                        String imagePath = journalPath + layerButton.getDefaultImagePath();
                        // A bitmap of its own each pass: the one in the field is still shown by this
                        // button.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        if (bitmap != null) {
                            buttonView.setImageBitmap(bitmap);
                        }
                    }
                }

            }
        });
        addView(img);
    }

    @Override
    public void clear() {
        // Recycling frees the bitmap's pixels, so the button must not draw it afterwards.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
