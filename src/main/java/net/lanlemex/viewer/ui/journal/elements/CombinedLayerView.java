/*
 * A page element that hosts a caller-supplied ViewPager showing the layers of one layer group. The
 * pager gets a UnitingBlockPageAdapter built from the group, the linked buttons, the scale, the
 * two-page mode flag and any saved state. It opens on a visible layer. The view consumes every
 * touch itself.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import net.lanlemex.viewer.data.model.journal.Layer;
import net.lanlemex.viewer.data.model.journal.LayerGroup;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Scale;

@SuppressLint("ViewConstructor")
public class CombinedLayerView extends PageElementView {

	private ViewPager viewPager;

	/**
	 * Shows the layers of a group in the given pager and selects the visible one.
	 */
	public CombinedLayerView(Context context, String journalPath, LayerGroup layerGroup,
							 final ViewPager viewPager, List<CombinedButtonLayerView> buttons, Scale scale,
							 boolean is2PPSMode, Bundle savedInstanceState) {
		super(context);
		this.viewPager = viewPager;

		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundColor(Color.TRANSPARENT);

		UnitingBlockPageAdapter adapter = new UnitingBlockPageAdapter(context, journalPath,
				buttons, layerGroup, scale, is2PPSMode, savedInstanceState);

		viewPager.setAdapter(adapter);

        container.addView(viewPager);

		// No break, so when several layers are visible the pager ends on the last one; with none
		// visible it keeps its initial item. The false argument skips the scroll animation.
		for (int i = 0; i < layerGroup.getLayers().size(); i++)
			if (layerGroup.getLayers().get(i).isVisibility())
				viewPager.setCurrentItem(i, false);

		addView(container);

	}

	/**
	 * Consumes all touch events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void clear() {
		// Removes the pager's page views; the adapter stays set on the pager.
		if (viewPager != null)
			viewPager.removeAllViews();
	}
}
