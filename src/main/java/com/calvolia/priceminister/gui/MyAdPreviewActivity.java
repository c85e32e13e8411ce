/*
 * Shows one of the user's own adverts and lets them edit it, share it, delete it or add photos to
 * it. The advert comes from the application object in onResume, setData draws it, onPause stores
 * it back there, and onDestroy clears it. Adding a photo runs a terms dialog, then the camera or
 * the picker, and the Bitmap goes to UploadPhotoTask. After an upload, an edit or a photo removal,
 * MyAdsTask reloads the adverts and calls back onAsyncTaskComplete, which takes the entry at
 * advertPosition and redraws. Deleting runs RemoveAdTask, which closes the screen with an
 * "adremoved" result.
 */
package com.calvolia.priceminister.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.myads.Advert;
import com.calvolia.priceminister.myads.Inventoryresult;
import com.calvolia.priceminister.myads.PhotoUploadDeleteResponse;
import com.calvolia.priceminister.quicksale.QuickSaleResponse;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.MyAdsTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.io.File;
import java.util.Iterator;

/**
 * Implements AsyncTaskComplete so that MyAdsTask, built with this activity as its callback, can
 * hand the reloaded inventory back to onAsyncTaskComplete.
 */
public class MyAdPreviewActivity extends BaseActivity implements
		AsyncTaskComplete {
	/**
	 * These request codes are the only way onActivityResult tells the four launched screens apart,
	 * so each must keep a distinct value.
	 */
	private final int REQUEST_CODE_PICK_PHOTO = 1;
	private final int REQUEST_CODE_MODIFY_AD = 2;
	private final int REQUEST_CODE_TAKE_PHOTO = 3;
	private final int REQUEST_CODE_VIEW_GALLERY = 4;
	private ImageView imgProduct;
	private TextView tvTopic, tvPrice, tvState, tvComment, tvHeadline,
			tvCaption, tvQuantity, txtTitle;
	/**
	 * Gallery URLs rebuilt on every setData call; the same array feeds ImageAdapter and is sent
	 * whole to MyAdPhotosPreviewActivity.
	 */
	private String[] imgUrls;
	/**
	 * Current advert, read on the UI thread and also by both tasks' doInBackground; replaced in
	 * onResume and onAsyncTaskComplete.
	 */
	private Advert advert;
	/**
	 * The camera writes its picture to this path through EXTRA_OUTPUT, and the
	 * REQUEST_CODE_TAKE_PHOTO branch decodes it from the same path.
	 */
	private File tmpFile;
	private LinearLayout llNoPhoto;
	private Gallery gallery;
	/**
	 * Index into the application's advert list, used only after a reload to find this advert
	 * again; it is 0 when the launching intent has no "advertposition" extra.
	 */
	private int advertPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ad_preview_activity);
		advertPosition = getIntent().getIntExtra("advertposition", 0);

		// Temporary file receiving the camera picture
		tmpFile = new File(Environment.getExternalStorageDirectory(),
				API.PRICEMINISTER_CACHE_DIR + "/tmp.jpg");

		tvHeadline = (TextView) findViewById(R.id.tvHeadline);
		tvCaption = (TextView) findViewById(R.id.tvCaption);
		tvTopic = (TextView) findViewById(R.id.tvTopic);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvState = (TextView) findViewById(R.id.tvState);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvQuantity = (TextView) findViewById(R.id.tvQuantity);
		gallery = (Gallery) findViewById(R.id.imgGallery);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgProduct = (ImageView) findViewById(R.id.imgProduct);
		llNoPhoto = (LinearLayout) findViewById(R.id.llNoPhoto);
	}

	@Override
	protected void onPause() {
		// onResume reads the advert from the application object, not from this field, so it is
		// written back here to be found again on return from any launched screen.
		PriceMinisterApplication.getInstance().setMyAdvertPreviewInfo(advert);
		super.onPause();
	}

	/**
	 * Any getter in the nested chains below can throw, and callers only log the exception, so the
	 * screen may be left partly filled when that happens.
	 */
	private void setData(Advert advert) throws Exception {
		txtTitle.setText(advert.getProductsummary().getHeadline());
		tvHeadline.setText(advert.getProductsummary().getHeadline());
		tvCaption.setText(advert.getProductsummary().getCaption());
		tvTopic.setText(advert.getProductsummary().getTopic());
		tvPrice.setText(advert.getPrice().getAmount() + " "
				+ advert.getPrice().getCurrency());
		tvComment.setText(advert.getComment());
		tvQuantity.setText(advert.getLimitedquantity());
		// The URL is put in the view's tag just before the loader gets the view, the same pairing
		// ImageAdapter.getView uses for its thumbnails.
		imgProduct.setTag(advert.getProductsummary().getImage().getUrl());
		PriceMinisterApplication.getInstance().getImageLoader()
				.DisplayImage(advert.getProductsummary().getImage().getUrl()
				, this, imgProduct);
		String quality = advert.getQuality();

		tvPrice.setText(advert.getPrice().getAmount() + " "
				+ advert.getPrice().getCurrency());

		// If the quality matches no entry, the state text stays empty and state stays 0, so an
		// unknown quality is coloured like the first condition.
		String qualityToDisplay = "";
		int state = 0;
		// Getting the state of the product
		for (int j = 0; j < getResources().getStringArray(R.array.condition_array).length; j++) {
			if (getResources().getStringArray(R.array.condition_array)[j]
					.equalsIgnoreCase(quality)) {
				qualityToDisplay = getResources().getStringArray(
						R.array.condition_array)[j];
				state = j;
				break;
			}
		}
		tvState.setText(qualityToDisplay);

		// Only state 0 (the first array entry, or no match) uses pink for state and price; every
		// other condition uses red.
		if (state == 0) {
			tvState.setTextColor(getResources().getColor(R.color.PM_PINK));
			tvPrice.setTextColor(getResources().getColor(R.color.PM_PINK));
		} else {
			tvState.setTextColor(getResources().getColor(R.color.PM_RED));
			tvPrice.setTextColor(getResources().getColor(R.color.PM_RED));
		}

		// The array is sized from the gallery and filled in iterator order, so the gallery
		// position of each thumbnail equals its index in imgUrls.
		imgUrls = new String[advert.getGallery().size()];
		Iterator<Advert.Image> imgIt = advert.getGallery().iterator();
		int i = 0;
		while (imgIt.hasNext()) {
			Advert.Image img = imgIt.next();
			imgUrls[i] = img.getUrl();
			i++;
		}
		// With no photos the placeholder is shown and tapping it starts the same photo prompt as
		// the menu item; otherwise the Gallery takes its place.
		if (imgUrls.length == 0) {
			llNoPhoto.setVisibility(View.VISIBLE);
			llNoPhoto.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					yesNoUploadPhoto();
				}
			});
			gallery.setVisibility(View.GONE);
		} else {
			llNoPhoto.setVisibility(View.GONE);
			ImageAdapter ia = new ImageAdapter(this, imgUrls);
			gallery.setAdapter(ia);
			// The tapped position goes as "selectedimage" along with every URL; the photos
			// screen's answer is handled under REQUEST_CODE_VIEW_GALLERY.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent photoGalleryIntent = new Intent(
							MyAdPreviewActivity.this,
							MyAdPhotosPreviewActivity.class);
					photoGalleryIntent.putExtra("images", imgUrls);
					photoGalleryIntent.putExtra("title", txtTitle.getText()
							.toString());
					photoGalleryIntent.putExtra("selectedimage", arg2);
					startActivityForResult(photoGalleryIntent,
							REQUEST_CODE_VIEW_GALLERY);
				}
			});
			gallery.setVisibility(View.VISIBLE);
			gallery.invalidate();
		}
	}

	/**
	 * Five items with no group and no order, so they appear in the order added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int groupID = Menu.NONE;
		int menuOrder = Menu.NONE;
		// The item ids must match the cases in onOptionsItemSelected.
		menu.add(groupID, API.MENU_MODIFY_MY_AD, menuOrder, getString(R.string.edit_ad));
		menu.add(groupID, API.MENU_ADD_PHOTO_TO_AD, menuOrder, getString(R.string.add_photo_to_ad));
		menu.add(groupID, API.MENU_SHARE_ON_TWITTER, menuOrder, getString(R.string.share_on_twitter));
		menu.add(groupID, API.MENU_SHARE_ON_FACEBOOK, menuOrder, getString(R.string.share_on_facebook));
		menu.add(groupID, API.MENU_REMOVE_AD, menuOrder, getString(R.string.delete_ad));

		return true;
	}

	/**
	 * Each branch first sends a click tag; the method returns false whatever item was chosen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case API.MENU_MODIFY_MY_AD:
			sendClickTag("6", "MesAnnonces::Annonces::Modifier", ATParams.clicType.action);
			Intent sellYoursIntent = new Intent(this, SellYoursActivity.class);
			sellYoursIntent.putExtra("mode", API.ADVERT_MODE_EDIT);
			// The advert to edit goes to SellYoursActivity through the application object. Its
			// "mode" extra is read by that screen.
			PriceMinisterApplication.getInstance().setMyAdvertToModify(advert);
			sellYoursIntent.putExtra("productid", advert.getProductsummary()
					.getProductid());
			startActivityForResult(sellYoursIntent, REQUEST_CODE_MODIFY_AD);
			break;
			
		case API.MENU_ADD_PHOTO_TO_AD:
			sendClickTag("6", "MesAnnonces::Annonces::AjouterPhoto", ATParams.clicType.action);
			yesNoUploadPhoto();
			break;
			
		case API.MENU_SHARE_ON_TWITTER:
			sendClickTag("6", "MesAnnonces::Annonces::PartageTwitter", ATParams.clicType.action);
			// Only the label and its trailing space are URL-encoded; the site URL plus the product
			// path is appended as is before building the share link.
			String tmp = API.encodeURL(getString(R.string.my_ad) + " ");
			String content = tmp + API.PRICEMINISTER_URL
					+ advert.getProductsummary().getUrl();
			String url = API.getTwitterShareUrl(content);
			Intent browserIntent = new Intent(this, WebViewActivity.class);
			browserIntent.putExtra("url", url);
			browserIntent.putExtra("title", getString(R.string.share_on_twitter));
			startActivity(browserIntent);
			break;
			
		case API.MENU_SHARE_ON_FACEBOOK:
			sendClickTag("6", "MesAnnonces::Annonces::PartageFaceBook", ATParams.clicType.action);
			tmp = API.encodeURL(getString(R.string.my_ad) + " ");
			content = tmp + API.PRICEMINISTER_URL
					+ advert.getProductsummary().getUrl();
			url = API.getFacebookShareUrl(content);
			browserIntent = new Intent(this, WebViewActivity.class);
			browserIntent.putExtra("url", url);
			browserIntent.putExtra("title", getString(R.string.share_on_facebook));
			startActivity(browserIntent);
			break;
			
		case API.MENU_REMOVE_AD:
			// Deletion starts only from the confirmation dialog's positive button; the negative
			// button just dismisses it.
			DialogInterface.OnClickListener yesOnClickListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					RemoveAdTask rat = new RemoveAdTask();
					rat.execute();
				}
			};
			DialogInterface.OnClickListener noOnClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			ViewUtils.showYesNoDialog(this,
					getString(R.string.are_u_sure),
					getString(R.string.delete_ad_question), yesOnClickListener,
					noOnClickListener);

			break;
		default:
			break;
		}

		return false;
	}
	
	/**
	 * Every resume redraws from the application's copy; if it is null the screen finishes with
	 * RESULT_CANCELED and a "nodata" extra.
	 */
	protected void onResume() {
		super.onResume();
		sendPageTag("MesAnnonces::DetailAnnonce","6");

		advert = PriceMinisterApplication.getInstance()
				.getMyAdvertPreviewInfo();
		if (advert != null) {
			try {
				setData(advert);
			} catch (Exception e) {
				ALog.e(this, "setData()", e);
			}
		} else {
			Intent i = new Intent();
			i.putExtra("nodata", true);
			setResult(RESULT_CANCELED, i);
			finish();
		}

	}

	/**
	 * Choice 0 starts the camera writing into tmpFile, choice 1 the media picker; the list dialog
	 * is dismissed after either choice.
	 */
	private void showPhotoDialog() {
		sendPageTag("MesAnnonces::DetailAnnonce::AjoutImage","6");
		String[] items = { getString(R.string.take_a_photo),
				getString(R.string.select_photo_library) };
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.app_name);
		ab.setIcon(R.drawable.icon);
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int choice) {
				switch (choice) {
				case 0:
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri outputFileUri = Uri.fromFile(tmpFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

					startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
					break;
				case 1:
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
							REQUEST_CODE_PICK_PHOTO);
					break;
				default:
					break;
				}

				d.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Each branch acts only on RESULT_OK; a cancelled screen changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHOTO:
			if (resultCode == RESULT_OK) {
				// The picked content Uri is resolved to a file path through the DATA column, then
				// the full file is decoded and uploaded.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
				UploadPhotoTask upt = new UploadPhotoTask();
				upt.execute(yourSelectedImage);

			}
			break;
		// After an edit the adverts are reloaded, and onAsyncTaskComplete redraws this screen from
		// the fresh list.
		case REQUEST_CODE_MODIFY_AD:
			if (resultCode == RESULT_OK) {
				ViewUtils.showToast(this,getString(R.string.app_name),getString(R.string.ad_updated),ToastHandler.OK_MSG_GREEN_BACKGROUND);
				MyAdsTask mat = new MyAdsTask(this, this);
				mat.execute();
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				Bitmap yourSelectedImage = BitmapFactory.decodeFile(tmpFile
						.getPath());
				UploadPhotoTask upt = new UploadPhotoTask();
				upt.execute(yourSelectedImage);
			}
			break;
		// The photos screen reports either a removal, which triggers a reload, or a file path in
		// "filename", which is decoded and uploaded.
		case REQUEST_CODE_VIEW_GALLERY:
			if (resultCode == RESULT_OK) {
				boolean removedPhoto = data.getBooleanExtra("removedphoto",
						false);
				String fileName = data.getStringExtra("filename");
				if (removedPhoto) {
					MyAdsTask mat = new MyAdsTask(this, this);
					mat.execute();
				} else {
					Bitmap yourSelectedImage = BitmapFactory
							.decodeFile(fileName);
					UploadPhotoTask upt = new UploadPhotoTask();
					upt.execute(yourSelectedImage);
				}
			}
			break;
		}
	}

	/**
	 * Two-button terms dialog: "yes" opens the photo source chooser, "view" opens the photo terms
	 * help page in WebViewActivity.
	 */
	private void yesNoUploadPhoto() {
		DialogInterface.OnClickListener yesOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showPhotoDialog();
			}
		};
		DialogInterface.OnClickListener noOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent browserIntent = new Intent(MyAdPreviewActivity.this,
						WebViewActivity.class);
				browserIntent.putExtra("url",
						API.getHelpUrl(API.HELP_PHOTOS_TERMS));
				browserIntent.putExtra("title", getString(R.string.help));
				startActivity(browserIntent);
				dialog.dismiss();
			}
		};
		ViewUtils.showTwoButtonsDialog(this,
				getString(R.string.are_u_sure),
				getString(R.string.add_photo_terms), yesOnClickListener,
				getString(R.string.yes), noOnClickListener,
				getString(R.string.view));
	}
	
	/**
	 * Clearing the shared advert means a new instance finds nothing in onResume unless the
	 * launching screen stores one again.
	 */
	protected void onDestroy() {
		PriceMinisterApplication.getInstance().setMyAdvertPreviewInfo(null);
		super.onDestroy();
	}

	/**
	 * Sends the advert through the quick-sale URL and parses the XML reply; a null result stands
	 * for any exception during that request.
	 */
	private class RemoveAdTask extends
			AsyncTask<Void, Void, QuickSaleResponse> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = ViewUtils.showProgressDialog(
					MyAdPreviewActivity.this,
					MyAdPreviewActivity.this.getString(R.string.app_name),
					MyAdPreviewActivity.this.getString(R.string.loading));
		}

		protected QuickSaleResponse doInBackground(Void... params) {
			String username = PriceMinisterApplication.getInstance()
					.getUserName();
			String password = PriceMinisterApplication.getInstance()
					.getPassword();
			QuickSaleResponse result;
			String url = "";
			HttpRetriever httpRetreiver;
			String xml;
			XmlParser xmlParser;

			try {
				// Condition text is mapped by index to condition_array_values, e.g. a match at
				// condition_array[1] sends condition_array_values[1]; both arrays must share order
				// and length, and no match sends "0".
				String quality = "0";
				for (int j = 0; j < getResources().getStringArray(
						R.array.condition_array).length; j++) {
					if (getResources().getStringArray(R.array.condition_array)[j]
							.equalsIgnoreCase(advert.getQuality())) {
						quality = getResources().getStringArray(
								R.array.condition_array_values)[j];
						break;
					}
				}
				// Passed to getQuickSaleUrl as a ready query fragment, including its leading "&".
				String advertIdParam = "&advertid=" + advert.getAdvertid();
				String comment = "";
				// A null comment becomes empty before URL-encoding.
				if (advert.getComment() != null)
					comment = advert.getComment();
				url = API.getQuickSaleUrl(
						username,
						password,
						advert.getProductsummary().getProductid(),
						quality,
						"0",
						advert.getPrice().getAmount(),
						API.encodeURL(comment),
						advertIdParam);

				httpRetreiver = new HttpRetriever();
				xml = httpRetreiver.retrieve(url);

				xmlParser = new XmlParser();
				result = xmlParser.parseQuickSaleResponse(xml);
				return result;

			} catch (Exception e) {
				dialog.dismiss();
				// The url holds the user's credentials, so it is not logged
				ALog.e(SellYoursActivity.class, "quickSaleUrl request failed", e);
				return null;
			}

		}

		/**
		 * Three outcomes: no response gives a network toast, a response error gives an error
		 * dialog, and success returns RESULT_OK with "adremoved" and finishes.
		 */
		protected void onPostExecute(QuickSaleResponse result) {
			dialog.dismiss();

			if (result != null) {
				if (result.getError() != null) {
					ViewUtils.showErrorDialog(
							MyAdPreviewActivity.this,
							result.getError().toString(), true);
				} else {
					Intent i = new Intent();
					i.putExtra("adremoved", true);
					setResult(RESULT_OK, i);
					finish();
				}
			} else {
				ViewUtils.showToast(MyAdPreviewActivity.this,
							MyAdPreviewActivity.this.getString(R.string.failure),
							MyAdPreviewActivity.this.getString(R.string.network_error), 
							ToastHandler.ERROR_MSG);
			}
		}
	}
	
	/**
	 * results[0] is the Inventoryresult from MyAdsTask; a null result finishes the screen with no
	 * result set, otherwise the advert is reloaded by position, stored back in the application
	 * object and redrawn.
	 */
	public void onAsyncTaskComplete(Object... results) {
		Inventoryresult result = (Inventoryresult) results[0];
		if (result != null) {
			advert = (Advert) PriceMinisterApplication.getInstance().getMyAdverts().get(advertPosition);
			PriceMinisterApplication.getInstance().setMyAdvertPreviewInfo(advert);
			if (advert != null) {
				try {
					setData(advert);
				} catch (Exception e) {
					ALog.e(this, "setData()", e);
				}
			} else {
				Intent i = new Intent();
				i.putExtra("nodata", true);
				setResult(RESULT_CANCELED, i);
				finish();
			}
		} else {
			finish();
		}

	}

	/**
	 * Serves the gallery URLs as thumbnails; the item id is just the position.
	 */
	class ImageAdapter extends BaseAdapter {

		private String[] images;
		private Context myContext;
		/**
		 * Returns 1 / 2^|offset|, e.g. offset 0 gives 1, offset ±1 gives 0.5, offset ±2 gives
		 * 0.25; the focused flag does not affect the value.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		public ImageAdapter(Context c, String[] images) {
			myContext = c;
			this.images = images;
		}

		public int getCount() {
			return images.length;
		}

		public Object getItem(int position) {
			return images[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is not reused: each call builds a new 120x120 ImageView stretched with
		 * FIT_XY, and a loader failure still returns the empty view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(myContext);
			try {
				i.setTag(images[position]);
				PriceMinisterApplication.getInstance().getImageLoader()
						.DisplayImage(images[position], MyAdPreviewActivity.this
						, i);
			} catch (Exception e) {
				ALog.e("getImageId", e);
			}
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(120, 120));

			return i;
		}
	}
	
	/**
	 * Posts one Bitmap as a multipart request to the upload URL for the current advert and parses
	 * the XML reply.
	 */
	private class UploadPhotoTask extends
	AsyncTask<Bitmap, Void, PhotoUploadDeleteResponse> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = ViewUtils.showProgressDialog(
					MyAdPreviewActivity.this,
					MyAdPreviewActivity.this.getString(R.string.app_name),
					MyAdPreviewActivity.this.getString(R.string.loading));
			sendPageTag("MesAnnonces::DetailAnnonce::AjoutImage","6");
		}

		protected PhotoUploadDeleteResponse doInBackground(Bitmap... params) {

			// Only the first Bitmap passed to execute is uploaded.
			Bitmap bm = params[0];
			String username = PriceMinisterApplication.getInstance()
					.getUserName();
			String password = PriceMinisterApplication.getInstance()
					.getPassword();
			PhotoUploadDeleteResponse result;
			HttpRetriever httpRetreiver;
			String xml;
			XmlParser xmlParser;
			String url = API.getUploadPhotoUrl(username, password, advert.getAdvertid());

			httpRetreiver = new HttpRetriever();
			xml = httpRetreiver.executeMultipartPost(url, bm);
			xmlParser = new XmlParser();
			result = xmlParser.parsePhotoUploadDelete(xml);
			return result;
		}

		/**
		 * A null reply shows a network error dialog and a reply error shows a red toast; success
		 * shows a green toast and reloads the adverts so the new photo appears in the gallery.
		 */
		protected void onPostExecute(PhotoUploadDeleteResponse result) {
			dialog.dismiss();

			if (result == null) {
				ViewUtils.showErrorDialog(MyAdPreviewActivity.this,
						MyAdPreviewActivity.this
								.getString(R.string.network_error), true);
			} else {
				if (result.getError() != null) {
					ViewUtils.showToast(MyAdPreviewActivity.this, MyAdPreviewActivity.this
							.getString(R.string.failure), result.getError()
							.toString(), ToastHandler.ERROR_MSG_RED_BACKGROUND);
				} else {
					ViewUtils.showToast(MyAdPreviewActivity.this,
							MyAdPreviewActivity.this.getString(R.string.app_name),
							MyAdPreviewActivity.this.getString(R.string.photo_uploaded),
							ToastHandler.OK_MSG_GREEN_BACKGROUND);
					MyAdsTask mat = new MyAdsTask(MyAdPreviewActivity.this,
							MyAdPreviewActivity.this);
					mat.execute();
				}
			}
		}
	}
}
