/*
 * Shows an advert's photos in a swipeable gallery and lets the user add or remove a photo, then
 * reports the outcome to the calling activity. The intent extras "images", "title" and
 * "selectedimage" fill the gallery. The options menu leads to one of two paths. Adding goes
 * through a terms dialog and then a camera or library picker, and returns the chosen file path
 * with "removedphoto" false. Removing goes through a confirmation dialog and then DeletePhotoTask,
 * which returns "removedphoto" true with an empty filename. Deletion uses the gallery position as
 * an index into the advert held by the application, so it assumes the passed images follow that
 * advert's gallery order.
 */
package com.calvolia.priceminister.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.myads.Advert;
import com.calvolia.priceminister.myads.PhotoUploadDeleteResponse;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.io.File;

public class MyAdPhotosPreviewActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	private TextView txtTitle;
	Gallery gallery;
	
	private String[] images;
	private int selectedImage;
	private  File tmpFile;
	
	 private final int REQUEST_CODE_PICK_PHOTO = 1;
	 private final int REQUEST_CODE_TAKE_PHOTO = 3;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// The camera is told to write here through EXTRA_OUTPUT, and on success this same path is
		// returned. The file is set in onCreate so it exists before any capture result arrives.
		tmpFile = new File(Environment.getExternalStorageDirectory(), API.PRICEMINISTER_CACHE_DIR + "/tmp.jpg");
		setContentView(R.layout.my_ad_photos_preview_activity);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		images = getIntent().getStringArrayExtra("images");
		
		txtTitle.setText(getIntent().getStringExtra("title"));
		// Defaults to 0, so the first photo is shown when the caller passes no index.
		selectedImage = getIntent().getIntExtra("selectedimage", 0);
		
		gallery = (Gallery) findViewById(R.id.gallery);		
		gallery.setAdapter(new ImageAdapter(this,images));
		gallery.setOnItemSelectedListener(this);
		
		// Runs after setAdapter so the index refers to the adapter's items.
		gallery.setSelection(selectedImage);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendPageTag("MesAnnonces::DetailAnnonce::DiaporamaAnnonce", "6");
}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, API.MENU_ADD_PHOTO_TO_AD, 0, getString(R.string.add_photo_to_ad)); 
		menu.add(0, API.MENU_REMOVE_PHOTO_FROM_AD, 0, getString(R.string.remove_photo_from_ad)); 
		return true;
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unknown ids, so the selection is always treated
		// as handled.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case API.MENU_ADD_PHOTO_TO_AD: // Upload
			
			yesNoUploadPhoto();
			break;
		case API.MENU_REMOVE_PHOTO_FROM_AD: // Remove photo
			
			sendClickTag("6", "MesAnnonces::Annonces::SuppressionPhoto", ATParams.clicType.action);
			
			DialogInterface.OnClickListener yesOnClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Delete this photo
					Advert advert = PriceMinisterApplication.getInstance().getMyAdvertPreviewInfo();
					// The gallery's current position is used directly as the index into the
					// advert's image list.
					Advert.Image tmp = (Advert.Image) advert.getGallery().get(gallery.getSelectedItemPosition());
					String photoId = tmp.getImageid();
					String advertId = advert.getAdvertid();

					DeletePhotoTask dpt = new DeletePhotoTask();
					// The argument order must stay photoId then advertId, because doInBackground
					// reads params[0] and params[1] in that order.
					dpt.execute(photoId, advertId);
				}
			};
			DialogInterface.OnClickListener noOnClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			ViewUtils.showYesNoDialog(this, getString(R.string.are_u_sure), getString(R.string.delete_this_photo), yesOnClickListener, noOnClickListener);
			
			break;
		default:
			break;
		}
		return true;
	}

	
	/**
	 * Asks the user to accept the photo terms. The positive button opens the source picker. The
	 * other button opens the terms help page in WebViewActivity instead of simply cancelling.
	 */
	private void yesNoUploadPhoto() {

		DialogInterface.OnClickListener yesOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Upload this photo
				showPhotoDialog();
			}
		};
		DialogInterface.OnClickListener noOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent browserIntent = new Intent(
						MyAdPhotosPreviewActivity.this, WebViewActivity.class);
				browserIntent.putExtra("url", API.getHelpUrl(API.HELP_PHOTOS_TERMS));
				browserIntent.putExtra("title", getString(R.string.help));
				startActivity(browserIntent);
				dialog.dismiss();
			}
		};
		ViewUtils.showTwoButtonsDialog(this, getString(R.string.are_u_sure), getString(R.string.add_photo_terms), yesOnClickListener, getString(R.string.yes), noOnClickListener,
				getString(R.string.view));
	}

	private void showPhotoDialog() {
		final String[] items = { getString(R.string.take_a_photo), getString(R.string.select_photo_library) };

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.app_name);
		ab.setIcon(R.drawable.icon);
		// The single-choice list starts with item 0 checked. Choice 0 starts the camera and choice
		// 1 opens the image library. The dialog is dismissed after either choice.
		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int choice) {

				switch (choice) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri outputFileUri = Uri.fromFile(tmpFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
					break;
				case 1:
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK_PHOTO);
					break;
				}
				dialog.dismiss();
			}
		});
		ab.show();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled pick or capture, leaves this
		// activity open with no result set.
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Queries the DATA column to turn the picked content URI into a file path. The
				// code reads only the first row.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				Intent i = new Intent();
				i.putExtra("filename", filePath);
				i.putExtra("removedphoto", false);
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// Returns tmpFile's path because the camera wrote the photo there, not into the
				// result intent.
				setResult(RESULT_OK, new Intent().putExtra("filename", tmpFile.getPath()).putExtra("removedphoto", false));
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Supplies one view per image URL, and each item id is simply its position.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context myContext;
		private String[] images;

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

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call, and convertView is not reused.
			ImageView i = new ImageView(myContext);
			try {
				i.setTag(images[position]);
				PriceMinisterApplication.getInstance().getImageLoader().DisplayImage(images[position], MyAdPhotosPreviewActivity.this, i);
			} catch (Exception e) {
				// If loading throws, the error is logged and the empty view is still returned, so
				// the gallery keeps its item count.
				ALog.e("getImageId", e);
			}
			// MATCH_PARENT in both dimensions makes each photo fill the gallery.
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return i;
		}
	}

	/**
	 * Sends the delete request off the UI thread and shows a progress dialog while it runs. It
	 * finishes the activity only on success.
	 */
	private class DeletePhotoTask extends AsyncTask<String, Void, PhotoUploadDeleteResponse> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ViewUtils.showProgressDialog(MyAdPhotosPreviewActivity.this, getString(R.string.app_name), getString(R.string.loading));
		}

		@Override
		protected PhotoUploadDeleteResponse doInBackground(String... params) {
			String photoId = params[0];
			String advertId = params[1];
			// The credentials come from the application singleton and are built into the request
			// URL together with the photo and advert ids.
			String username = PriceMinisterApplication.getInstance().getUserName();
			String password = PriceMinisterApplication.getInstance().getPassword();
			String url = API.getDeletePhotoUrl(username, password, photoId, advertId);
			HttpRetriever httpRetreiver = new HttpRetriever();
			String xml = httpRetreiver.retrieve(url);
			XmlParser xmlParser = new XmlParser();
			PhotoUploadDeleteResponse result = xmlParser.parsePhotoUploadDelete(xml);
			return result;
		}

		@Override
		protected void onPostExecute(PhotoUploadDeleteResponse result) {
			// The progress dialog is dismissed first, whatever the outcome.
			dialog.dismiss();
			// A null result is shown as a network error. A response carrying an error object is
			// shown as a toast. In both cases the activity stays open.
			if (result == null) {
				ViewUtils.showErrorDialog(MyAdPhotosPreviewActivity.this, getString(R.string.network_error), true);
			} else if (result.getError() != null) {
				ViewUtils.showToast(MyAdPhotosPreviewActivity.this, result.getError().getMessage(),
						result.getError().toString(), ToastHandler.ERROR_MSG);
			} else {

				Intent i = new Intent();
				i.putExtra("removedphoto", true);
				// An empty filename together with removedphoto true tells the caller that nothing
				// was added.
				i.putExtra("filename", "");
				setResult(RESULT_OK, i);
				finish();
			}
		}

	}
	

	/**
	 * Selection changes are ignored here, because deletion reads the gallery's selected position
	 * at the moment of confirmation.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
