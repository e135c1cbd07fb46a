/*
 * Builds the info windows for journal map markers, looking up each marker's JournalMapObject in a
 * map shared with the caller. In TITLE mode a window shows one title line; in FULL mode it shows
 * the object's image, address parts, phone, web link and email, each only when present, with touch
 * listeners that dial, open a browser or start an email. FULL windows are registered with the
 * wrapper layout. The caller switches modes with setMode, closes windows with closeMarkersWindow
 * and frees the last loaded image with destroy.
 */
package net.lanlemex.viewer.ui.journal.elements.journalmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.JournalMapObject;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.ui.customviews.MapWrapperLayout;
import net.lanlemex.viewer.ui.customviews.OnInfoWindowElementTouchListener;
import net.lanlemex.viewer.utils.DialUtils;
import net.lanlemex.viewer.utils.StringUtilities;

public class GoogleMapMarkerAdapter implements GoogleMap.InfoWindowAdapter {

	private Context context;

	private MapWrapperLayout mapWrapperLayout;

	private LayoutInflater layoutInflater;

	/**
	 * Held by reference from the caller; every marker whose window opens must be a key here, since
	 * a missing one passes null to the show methods.
	 */
	private HashMap<Marker, JournalMapObject> hashMapMarkers;

	/**
	 * Read on each getInfoWindow call, so a change applies to the next window opened.
	 */
	private Mode mode = Mode.TITLE;

	private String journalMapPath;

	/**
	 * Image of the most recent FULL window, kept so destroy can recycle it.
	 */
	private Bitmap imageBitmap;

	public GoogleMapMarkerAdapter(Context context, String journalMapPath, HashMap<Marker, JournalMapObject> hashMapMarkers, MapWrapperLayout mapWrapperLayout) {
		this.context = context;
		this.hashMapMarkers = hashMapMarkers;
		this.mapWrapperLayout = mapWrapperLayout;
		this.journalMapPath = journalMapPath;

		this.layoutInflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * A fresh layout is inflated on every call, so rows made visible for one marker never carry
	 * over to the next. This never returns null, so getInfoContents goes unused.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View fullView;

		switch (mode) {
		case TITLE:
			fullView = layoutInflater.inflate(R.layout.map_marker_title_element, null);
			showTitleWindow(fullView, hashMapMarkers.get(marker));
			break;
		case FULL:
			fullView = layoutInflater.inflate(R.layout.map_marker_full_element, null);
			showFullWindow(fullView, hashMapMarkers.get(marker));
			// The map draws info windows as a still image, so the live view is handed over with
			// its marker; the touch listeners set in showFullWindow sit on this live view.
			mapWrapperLayout.setMarkerWithInfoWindow(marker, fullView);
			break;
		default:
			// Reached only if Mode gains a value not handled above.
			throw new IllegalStateException("Unknown google marker journalViewPagerAdapter mode: " + mode);
		}

		return fullView;
	}

	/**
	 * Unused while getInfoWindow always returns a whole window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Picks the first non-empty of name, street and street2; for example an empty name with a
	 * street set shows the street. With all three empty it throws, so such an object cannot show a
	 * title window.
	 */
	private void showTitleWindow(View titleView, JournalMapObject journalMapObject) {
		TextView textViewTitle = (TextView)titleView.findViewById(R.id.map_marker_element_text_view_title);
		String name = journalMapObject.getName();
		String street = journalMapObject.getStreet();
		String street2 = journalMapObject.getStreet2();
		if(!StringUtilities.isNullOrEmpty(name)) {
			textViewTitle.setText(name);
		} else if(!StringUtilities.isNullOrEmpty(street)) {
			textViewTitle.setText(street);
		} else if(!StringUtilities.isNullOrEmpty(street2)) {
			textViewTitle.setText(street2);
		} else {
			throw new IllegalArgumentException("JournalMap doesn't have title, street, street2 in params. Nothing to show in marker");
		}
	}

	/**
	 * Each optional row is switched to VISIBLE only when its value is non-empty; nothing here
	 * hides a row, which relies on the fresh inflate per call.
	 */
	private void showFullWindow(View fullWindowView, JournalMapObject journalMapObject) {
		// The image row is shown only when the object names an image.
		String fullImagePath = journalMapPath + journalMapObject.getImage();
		// Loads the image from storage each time the window is built and replaces the kept bitmap.
		if (!StringUtilities.isNullOrEmpty(journalMapObject.getImage())) {
			imageBitmap = FileManager.getInstance().getFromSDCard(fullImagePath);
			final RelativeLayout relativeLayoutImage = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_image);
			relativeLayoutImage.setVisibility(View.VISIBLE);
			final ImageView imageView = (ImageView) fullWindowView.findViewById(R.id.map_marker_full_element_image_view_image);
			imageView.setImageBitmap(imageBitmap);
		}

		String journalMapObjectName = journalMapObject.getName();
		if (!StringUtilities.isNullOrEmpty(journalMapObjectName)) {
			final RelativeLayout relativeLayoutName = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_name);
			relativeLayoutName.setVisibility(View.VISIBLE);
			final TextView textViewNameValue = (TextView) fullWindowView.findViewById(R.id.map_marker_full_element_text_view_name_value);
			textViewNameValue.setText(journalMapObjectName);
		}

		String journalMapObjectCountry = journalMapObject.getCountry();
		if (!StringUtilities.isNullOrEmpty(journalMapObjectCountry)) {
			final RelativeLayout relativeLayoutCountry = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_country);
			relativeLayoutCountry.setVisibility(View.VISIBLE);
			final TextView textViewCountryValue = (TextView) fullWindowView.findViewById(R.id.map_marker_full_element_text_view_country_value);
			textViewCountryValue.setText(journalMapObjectCountry);
		}

		String journalMapObjectState = journalMapObject.getState();
		if (!StringUtilities.isNullOrEmpty(journalMapObjectState)) {
			final RelativeLayout relativeLayoutState = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_state);
			relativeLayoutState.setVisibility(View.VISIBLE);
			final TextView textViewStateValue = (TextView) fullWindowView.findViewById(R.id.map_marker_full_element_text_view_state_value);
			textViewStateValue.setText(journalMapObjectState);
		}

		String journalMapObjectCity = journalMapObject.getCity();
		if (!StringUtilities.isNullOrEmpty(journalMapObjectCity)) {
			final RelativeLayout relativeLayoutCity = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_city);
			relativeLayoutCity.setVisibility(View.VISIBLE);
			final TextView textViewCityValue = (TextView) fullWindowView.findViewById(R.id.map_marker_full_element_text_view_city_value);
			textViewCityValue.setText(journalMapObjectCity);
		}

		String journalMapObjectStreet = journalMapObject.getStreet();
		if (!StringUtilities.isNullOrEmpty(journalMapObjectStreet)) {
			final RelativeLayout relativeLayoutStreet = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_street);
			relativeLayoutStreet.setVisibility(View.VISIBLE);
			final TextView textViewStreetValue = (TextView) fullWindowView.findViewById(R.id.map_marker_full_element_text_view_street_value);
			textViewStreetValue.setText(journalMapObjectStreet);
		}

		String journalMapObjectStreet2 = journalMapObject.getStreet2();
		if (!StringUtilities.isNullOrEmpty(journalMapObjectStreet2)) {
			final RelativeLayout relativeLayoutStreet2 = (RelativeLayout) fullWindowView.findViewById(R.id.map_marker_full_element_layout_street2);
			relativeLayoutStreet2.setVisibility(View.VISIBLE);
			final TextView textViewStreet2Value = (TextView) fullWindowView.findViewById(R.id.map_marker_full_element_text_view_street2_value);
			textViewStreet2Value.setText(journalMapObjectStreet2);
		}

		String journalMapObjectPhone = journalMapObject.getPhone();
		if(!StringUtilities.isNullOrEmpty(journalMapObjectPhone)) {
			final RelativeLayout relativeLayoutPhone = (RelativeLayout)fullWindowView.findViewById(R.id.map_marker_full_element_layout_phone);
			relativeLayoutPhone.setVisibility(View.VISIBLE);
			final TextView textViewPhoneValue = (TextView)fullWindowView.findViewById(R.id.map_marker_full_element_text_view_phone_value);
			SpannableString content = new SpannableString(journalMapObjectPhone);
			// Underlined from 0 to the full length to mark the value as tappable.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textViewPhoneValue.setText(content);

			OnInfoWindowElementTouchListener l = new OnInfoWindowElementTouchListener(textViewPhoneValue){
				@Override
				protected void onClickConfirmed() {
					String journalMapObjectPhoneInternal = journalMapObjectPhone;
					// Adds tel: unless already there, so 12345 becomes tel:12345 before dialing.
					if(!journalMapObjectPhoneInternal.startsWith("tel:")) {
						journalMapObjectPhoneInternal = "tel:" + journalMapObjectPhoneInternal;
					}
					DialUtils.performCall(context, journalMapObjectPhoneInternal);
				}
			};
			textViewPhoneValue.setOnTouchListener(l);
		}

		String journalMapObjectUrl = journalMapObject.getUrl();
		if(!StringUtilities.isNullOrEmpty(journalMapObjectUrl)) {
			final RelativeLayout relativeLayoutUrl = (RelativeLayout)fullWindowView.findViewById(R.id.map_marker_full_element_layout_url);
			relativeLayoutUrl.setVisibility(View.VISIBLE);
			final TextView textViewUrlValue = (TextView)fullWindowView.findViewById(R.id.map_marker_full_element_text_view_url_value);
			SpannableString content = new SpannableString(journalMapObjectUrl);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textViewUrlValue.setText(content);

			OnInfoWindowElementTouchListener l = new OnInfoWindowElementTouchListener(textViewUrlValue){
				@Override
				protected void onClickConfirmed() {
					String urlToOpen = journalMapObjectUrl;
					if(!urlToOpen.startsWith("http://") && !urlToOpen.startsWith("https://")) {
						urlToOpen = "http://" + urlToOpen;
					}
					Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
					context.startActivity(linkIntent);
				}
			};
			textViewUrlValue.setOnTouchListener(l);
		}

		String journalMapObjectEmail = journalMapObject.getEmail();
		if(!StringUtilities.isNullOrEmpty(journalMapObjectEmail)) {
			final RelativeLayout relativeLayoutEmail = (RelativeLayout)fullWindowView.findViewById(R.id.map_marker_full_element_layout_email);
			relativeLayoutEmail.setVisibility(View.VISIBLE);
			final TextView textViewEmailValue = (TextView)fullWindowView.findViewById(R.id.map_marker_full_element_text_view_email_value);
			SpannableString content = new SpannableString(journalMapObjectEmail);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textViewEmailValue.setText(content);

			OnInfoWindowElementTouchListener l = new OnInfoWindowElementTouchListener(textViewEmailValue){
				@Override
				protected void onClickConfirmed() {
					// Sends with this address as the only recipient and always offers a chooser
					// titled by the openBy string.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { journalMapObjectEmail });
					emailIntent.setType("plain/text; charset=UTF-8");
					context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.openBy)));
				}
			};
			textViewEmailValue.setOnTouchListener(l);
		}
	}

	/**
	 * Hides the window of every marker in the shared map, whether or not it is open.
	 */
	public void closeMarkersWindow() {
		for(Map.Entry<Marker,JournalMapObject> entry : hashMapMarkers.entrySet()) {
			entry.getKey().hideInfoWindow();
		}
	}

	/**
	 * Recycles only the bitmap from the last FULL window and clears the field, so a second call
	 * does nothing.
	 */
	public void destroy() {
		if(imageBitmap != null) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
	}

	/**
	 * TITLE gives the one-line window, FULL the detailed one with tappable rows.
	 */
	public static enum Mode{
		TITLE,
		FULL
	}
}
