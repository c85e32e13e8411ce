package com.calvolia.priceminister;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Robolectric has no media provider to scan the file that the photo screens hand the camera; the
 * scan answers the file's own address, so the intent keeps it.
 */
@Implements(MediaStore.class)
public class MediaStoreWithoutScanner extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
