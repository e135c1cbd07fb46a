/*
 * Displays one journal image, decoded from a file, inside an inflated single_slide layout in one
 * of two modes fixed at construction. In inline mode the bottom bar and the button are visible,
 * and tapping the button launches SinglePageSlideShowActivity with the same path and image. In
 * full-screen mode, which that activity uses, both are hidden and the button does nothing.
 */
package net.lanlemex.viewer.ui.journal.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.SingleImage;

@SuppressLint("ViewConstructor") public class SingleSlideShowView extends PageElementView{
	    private Context context;
	    private SingleImage singleImage;
	    private String journalPath;
	    /**
	     * Set only by the constructor; it decides both what is shown and whether the button opens
	     * the full-screen activity.
	     */
	    private boolean fullScreen;
	
	    public SingleSlideShowView(Context context, String journalPath,
	      SingleImage singleImage) {
	    	this(context, journalPath,singleImage, false);
	    }

	    public SingleSlideShowView(Context context, String journalPath,
	      SingleImage singleImage, boolean fullScreen) {
	    	super(context);
	        this.context = context;
	        this.singleImage = singleImage;
	        this.journalPath = journalPath;
	        this.fullScreen = fullScreen;

	        LayoutInflater li = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated without attaching so the layout can be configured first and added with
	        // addView at the end of the constructor.
	        ViewGroup slideShowLayout = (ViewGroup) li.inflate(R.layout.single_slide, this, false);
	        ImageView iv = (ImageView) slideShowLayout.findViewById(R.id.image);
	        // Plain concatenation, so journalPath must end with a separator or the body must start
	        // with one; for example "/j/" + "img.png" gives "/j/img.png".
	        String imagePath = journalPath + singleImage.getBody();

	        // decodeFile returns null when the file is missing or can't be decoded, and in that
	        // case the image view is left as the layout defines it.
	        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
	        Button btn = (Button) slideShowLayout.findViewById(R.id.btn);
    		RelativeLayout rl = (RelativeLayout) slideShowLayout.findViewById(com.viewpagerindicator.R.id.bottom);

	        if (fullScreen) {
	        	rl.setVisibility(RelativeLayout.GONE);
		        btn.setVisibility(View.GONE);
	        } else {
	        	rl.setVisibility(RelativeLayout.VISIBLE);
		        btn.setVisibility(View.VISIBLE);
	        }
	        btn.bringToFront();
	        btn.setOnClickListener(new OnClickListener() { 
				  
	             @Override
	             public void onClick(View v) {
	            	 // This guard keeps the full-screen view from launching another copy of the
	            	 // activity that hosts it.
	            	 if (!fullScreen) {
	            		 startFullScreen();
	            	 }
	             }
	         });
	        if (bitmap != null) { 
	          iv.setImageBitmap(bitmap);
	        }

	        addView(slideShowLayout);
	    }
	    
	    private void startFullScreen() {
	    	Intent intent = new Intent(context, SinglePageSlideShowActivity.class);
	    	intent.putExtra(SinglePageSlideShowActivity.JOURNAL_PATH_EXTRA, journalPath);
	    	// The SingleImage goes in as a Serializable extra, and the activity casts it back.
	    	intent.putExtra(SinglePageSlideShowActivity.SLIDE_SHOW_EXTRA, singleImage);
	    	context.startActivity(intent);
	    }

		@Override
		public void clear() {
			
		}
}
