/*
 * A page element that shows one image button for a layer of a layer group. The button shows the
 * selected image when its layer is visible and the default image otherwise. A click resets every
 * button in the shared group list to its default image, then moves the shared pager to this
 * button's layer and marks this button as selected. The group list and pager are set after
 * construction through setGroupButtons and setViewPager; until both are set, a click changes
 * nothing.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerButton;
import net.lanlemex.viewer.data.model.journal.LayerGroup;

@SuppressLint("ViewConstructor")
public class CombinedButtonLayerView extends PageElementView {

    private LayerButton layerButton;

    private Bitmap bitmap;
    private final ImageButton button;
    /**
     * Shared by all buttons of one group, so a click can reset its siblings, and possibly itself,
     * before selecting.
     */
    List<CombinedButtonLayerView> groupButtons;
    private ViewPager viewPager;

	public CombinedButtonLayerView(Context context, final String journalPath, LayerButton layerButton, LayerGroup layerGroup) {
		super(context);
		this.layerButton = layerButton;
        button = new ImageButton(getContext());
        RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(rellp);

		String path = journalPath + layerButton.getDefaultImagePath();

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

        this.setBackgroundColor(Color.TRANSPARENT);
		// Only this default bitmap is stored in the field, so clear() recycles it alone; the
		// selected bitmaps decoded below are not tracked.
		bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            button.setImageBitmap(bitmap);
            button.setBackgroundColor(Color.TRANSPARENT);
        }

        List<Layer> layers = layerGroup.getLayers();
        for (final Layer layer: layers) {
            // Layers match a button by comparing the button's layer ID with each layer's object
            // ID; if the decode of the selected image fails, the default image stays.
            if (layerButton.getLayerID() == layer.getObjectId()) {
                if (layer.isVisibility()) {
                    String pathSelected = journalPath + layerButton.getSelectedImagePath();
                    Bitmap bitmapSelected = BitmapFactory.decodeFile(pathSelected);
                    if (bitmapSelected != null)
                        button.setImageBitmap(bitmapSelected);
                }
            }
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (groupButtons != null) {
                    for (CombinedButtonLayerView buttonView : groupButtons) {

                    // Child 0 is the ImageButton, because the constructor adds only that one view.
                    ImageButton imageButton = (ImageButton) buttonView.getChildAt(0);
                    LayerButton layerButton = buttonView.getLayerButton();

                    String path = journalPath + layerButton.getDefaultImagePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null)
                        imageButton.setImageBitmap(bitmap);
                    }
                }
                // shows this button's layer in the group's pager, with the button selected
                if (viewPager != null) {
                    // The layer's position in the group list is used as the pager page; for
                    // example, a button whose layer is third in the list moves the pager to item
                    // 2. CombinedLayerView uses the same list positions when it picks the initial
                    // page.
                    for (int i = 0; i < layers.size(); i++) {
                        if (layerButton.getLayerID() == layers.get(i).getObjectId()) {
                            viewPager.setCurrentItem(i);
                            Bitmap bitmapSelected = BitmapFactory.decodeFile(journalPath + layerButton.getSelectedImagePath());
                            if (bitmapSelected != null)
                                button.setImageBitmap(bitmapSelected);
                        }
                    }
                }
            }
        });

        addView(button);
	}

    protected LayerButton getLayerButton(){
        return layerButton;
    }

    /**
     * Recycles only the default bitmap; it is nulled so a second call does nothing.
     */
    @Override
    public void clear() {
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setGroupButtons(List<CombinedButtonLayerView> groupButtons) {
        this.groupButtons = groupButtons;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setImageBitmap(Bitmap bit) {
        if (bitmap != null)
            button.setImageBitmap(bitmap);
    }
}
