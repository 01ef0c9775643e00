/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it to a square, and
 * hands the chosen file path back to the caller under the "file" extra. onCreate reads the crop
 * flag and an optional "path" extra, sets up default files in the external cache and wires the
 * buttons. A launch action can skip the chooser and go straight to the camera or the gallery.
 * Every outcome comes back through onActivityResult by request code: 100 for the camera, 101 for
 * the gallery and 102 for the crop. When cropping is requested, camera and gallery results go
 * through cropImg first, and the final path is cropFilePath.
 */
package com.lantatec.android.ishare.activity.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.util.ImageUtils;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.Logger;
import com.minofen.appbasemodule.storage.StoragePaths;
import com.minofen.appbasemodule.ui.ActivityBase;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageSelectActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Camera output file, taken from the "path" extra or else photo.jpg in the external cache dir.
	 */
	private String photoPath;
	boolean needCrop = false;
	public final static String KEY_NEED_CROP = "crop";
	public final static String RETURN_DATA_FILE = "file";
	Uri imageUri;
	Uri cropOutputUri;
	/**
	 * Fixed name crop.jpg, so each crop overwrites the previous one.
	 */
	private String cropFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		showActionBar(false);
		View v = findViewById(R.id.activity_base);
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		// Alpha 100 of 255 gives a translucent black backdrop behind the chooser.
		colorDrawable.setAlpha(100);
		v.setBackground(colorDrawable);
		String action = this.getIntent().getAction();
		needCrop = this.getIntent().getBooleanExtra(ImageSelectActivity.KEY_NEED_CROP, false);
		photoPath = this.getIntent().getStringExtra("path");
		String dir = StoragePaths.instance.getExternalCacheDir();
		cropFilePath = dir + File.separator + "crop.jpg";

		if (photoPath == null) {
			photoPath = dir + File.separator + "photo.jpg";
		}
		this.findViewById(R.id.picBt).setOnClickListener(this);
		this.findViewById(R.id.cameraBt).setOnClickListener(this);
		this.findViewById(R.id.cancelBt).setOnClickListener(this);
		this.findViewById(R.id.sel_view_empty).setOnClickListener(this);
		// Only these two actions hide the chooser and start a source at once; any other action
		// leaves the buttons visible.
		if (!CommonUtils.isEmpty(action)) {
			View view = this.findViewById(R.id.sel_view_group);
			if (action.equals("com.lantatec.android.ishare.imageselect.capture")) {
				view.setVisibility(View.GONE);
				takePhotos();
			} else if (action.equals("com.lantatec.android.ishare.imageselect.gallery")) {
				view.setVisibility(View.GONE);
				selectPhotos();
			}
		}
	}

	public void takePhotos() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight into photoPath, so the result intent carries no image data.
		Uri uri = toContentUri(Uri.fromFile(new File(photoPath)));
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(i, 100);
	}

	// On Android N and above, file:// URIs are replaced by FileProvider content URIs
	private Uri toContentUri(Uri uri) {
		// Only file: URIs are converted; below API N, or when the URI cannot be parsed, the input
		// is returned unchanged.
		if (uri.toString().startsWith("file:")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				try {
					uri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider",new File(new URI(uri.toString())));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			}
		}
		return uri;
	}

	/**
	 * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on external images if no app
	 * handles it; both report as request code 101.
	 */
	public void selectPhotos() {
		try {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
			i.setType("image/*");
			startActivityForResult(i, 101);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, 101);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a cancel or failure the activity closes without setting a result, so the caller sees
		// the default RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			this.finish();
			return;
		}
		switch (requestCode) {
			case 100:
				// For a crop, the photo file is wrapped as a file URI here and converted to a
				// content URI inside cropImg.
				if (!needCrop) returnResult(photoPath);
				else {
					imageUri = Uri.fromFile(new File(photoPath));
					cropImg(imageUri);
				}
				break;
			case 101:
				// The gallery returns a content URI, which ImageUtils resolves to a file path.
				if (!needCrop) returnResult(ImageUtils.getFilePathFromUri(this, data.getData()));
				else cropPickedImage(data);
				break;
			case 102:
				// The crop result intent is ignored; the image is read from the fixed output file.
				returnResult(cropFilePath);
				break;
			default:
				break;
		}
	}

	private void returnResult(String path) {
		Intent intent = new Intent();
		intent.putExtra(RETURN_DATA_FILE, path);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	public void cropPickedImage(Intent data) {
		imageUri = data.getData();
		cropImg(imageUri);
	}

	/**
	 * Requests a 1:1 crop scaled to 700x700 JPEG. return-data false makes the cropper write to
	 * cropOutputUri instead of returning a bitmap in extras, and the result arrives as request
	 * code 102.
	 */
	public void cropImg(Uri uri) {
		Logger.log("uri = " + uri.toString());
		uri = toContentUri(uri);
		// The output is a content URI too; the cropper is granted writing to it through the clip data.
		cropOutputUri = toContentUri(Uri.fromFile(new File(cropFilePath)));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 700);
		intent.putExtra("outputY", 700);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
		intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropOutputUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 102);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Hands the click to the analytics agent before dispatching on the view id.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.picBt:
				selectPhotos();
				break;
			case R.id.cancelBt:
			// Cancel, or a tap on the empty area, closes the activity without a result.
			case R.id.sel_view_empty:
				finish();
				break;
			case R.id.cameraBt:
				takePhotos();
				break;
			default:
				break;
		}

	}
}
