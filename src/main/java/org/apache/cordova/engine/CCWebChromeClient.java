/*
 * Answers WebView file-input requests by recording video, taking a photo or opening the system
 * picker through Cordova, then passing the chosen Uris back to the page. onShowFileChooser stores
 * the page's callback and passes the first accept type to openFileInput, which either asks for
 * camera permission and records video, or shows a FileChooseDialog whose tapped position
 * selectFileChoose turns into a photo capture or a picker launch. Each branch checks permissions
 * with PermissionUtils, then starts an activity through engine.cordova with an anonymous
 * CordovaPlugin that receives the result and calls the callback with a Uri array or null. The
 * fileUri and photoFile fields carry the capture target from launch to result, so a new request
 * overwrites the target of a pending one.
 */
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zalreria.fpaas.h5container.R;
import com.zalreria.fpaas.h5container.dialog.FileChooseDialog;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.cordova.CordovaPlugin;

public class CCWebChromeClient extends SystemWebChromeClient {
	/**
	 * Output location handed to the video recorder and read back in its result handler, because
	 * the recording is written there rather than returned in the intent.
	 */
	private Uri fileUri;
	private SystemWebViewEngine engine;
	public ValueCallback<Uri> mFileUploadCallbackFirst;
	/**
	 * Set by every onShowFileChooser call to the page's callback; the video branch reports through
	 * it.
	 */
	public ValueCallback<Uri[]> mFileUploadCallbackSecond;
	/**
	 * Photo target shared between the permission callback that launches the camera and the result
	 * handler that checks it.
	 */
	private File photoFile;

	public CCWebChromeClient(SystemWebViewEngine parentEngine) {
		super(parentEngine);
		this.engine = parentEngine;
	}

	/**
	 * Builds a timestamped .jpg path in the app's external Pictures directory, creating the
	 * directory if absent; the file itself is not created, and null is returned when that storage
	 * is not mounted.
	 */
	private File createImageFile() throws IOException {
		// The quotes keep IMG literal so SimpleDateFormat does not read those letters as pattern
		// fields.
		SimpleDateFormat imageFileSdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
		String imageFileName = imageFileSdf.format(new Date(System.currentTimeMillis()));
		File outDir = this.engine.cordova.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (!outDir.exists()) {
			outDir.mkdir();
		}
		File image = new File(outDir, imageFileName + ".jpg");
		if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(image))) {
			return null;
		}
		return image;
	}

	/**
	 * Builds a timestamped .mp4 path under a subfolder of the shared Movies directory; null is
	 * returned only if creating the folder throws.
	 */
	private File createMediaFile() throws IOException {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "CameraDemo");
		if (!mediaStorageDir.exists()) {
			try {
				mediaStorageDir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		String timeStamp = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
		File mediaFile = new File(mediaStorageDir + File.separator + timeStamp + ".mp4");

		return mediaFile;
	}

	private void fileChooserVideo(final ValueCallback<Uri[]> filePathsCallback,
			final FileChooserParams fileChooserParams, final Boolean selectMultiple) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		try {
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
				fileUri = Uri.fromFile(createMediaFile());
			} else {
				this.fileUri = FileProvider.getUriForFile(this.engine.cordova.getActivity(), this.engine.cordova.getActivity().getPackageName() + ".fileprovider", createMediaFile());
			}
		} catch (IOException e) {
			filePathsCallback.onReceiveValue(null);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 2);
		// The anonymous CordovaPlugin serves only as a one-off receiver for this activity's
		// result.
		this.engine.cordova.startActivityForResult(new CordovaPlugin() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				if (resultCode == Activity.RESULT_OK) {
					// The recording went to the EXTRA_OUTPUT Uri, so the result intent may be null.
					Uri videoUri = fileUri;
					// mFileUploadCallbackSecond holds the same callback as filePathsCallback,
					// assigned in onShowFileChooser.
					mFileUploadCallbackSecond.onReceiveValue(new Uri[]{videoUri});
				} else {
					filePathsCallback.onReceiveValue(null);
				}
			}
		}, intent, 100005);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void openFileInput(final Object fromWhom, final ValueCallback<Uri[]> filePathsCallback,
			final FileChooserParams fileChooserParams,
			final String description, final Boolean selectMultiple) {
		if ("video/*".equals(description)) {
			PermissionUtils.permission(PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
				@Override
				public void onGranted() {
					fileChooserVideo(filePathsCallback, fileChooserParams, selectMultiple);
				}

				@Override
				public void onDenied() {
					mFileUploadCallbackSecond.onReceiveValue(null);
				}
			}).request();
		} else {
			// Cancelling the dialog answers null so the page's file input is released.
			FileChooseDialog fileChooseDialog = new FileChooseDialog(this.engine.cordova.getActivity(), R.style.FileChooseStyle, new FileChooseDialog.SelectItemListener() {
				@Override
				public void onClick(View v, int position) {
					selectFileChoose(filePathsCallback, fileChooserParams, selectMultiple, position);
				}
			}, new FileChooseDialog.SelectCancelListener() {
				@Override
				public void onClick(View v) {
					filePathsCallback.onReceiveValue(null);
				}
			}
			);
			fileChooseDialog.show();
		}
	}

	private void selectFileChoose(final ValueCallback<Uri[]> filePathsCallback, final FileChooserParams fileChooserParams,
			final Boolean selectMultiple, int position) {
		// Position 0 is photo capture, needing camera and storage permissions; every other
		// position opens the system picker, needing storage only.
		if (position == 0) {
			PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
				@Override
				public void onGranted() {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					File file = new File(Environment.getExternalStorageDirectory().getPath());
					if (!file.exists()) {
						file.mkdir();
					}
					try {
						photoFile = createImageFile();
					} catch (IOException e) {
						photoFile = null;
					}
					// Covers both unmounted storage and an IOException from createImageFile.
					if (photoFile == null) {
						filePathsCallback.onReceiveValue(null);
						return;
					}
					if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(engine.cordova.getActivity(),
								engine.cordova.getActivity().getPackageName() + ".fileprovider", photoFile));
					}

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						//添加这一句表示对目标应用临时授权该Uri所代表的文件
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					engine.cordova.startActivityForResult(new CordovaPlugin() {
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent intent) {
							if (resultCode == Activity.RESULT_OK) {
								// The camera app can report success without writing, so the file's
								// existence is checked before it is reported.
								if (photoFile.exists()) {
									Uri imageUri = Uri.fromFile(photoFile);
									filePathsCallback.onReceiveValue(new Uri[]{imageUri});
								} else {
									filePathsCallback.onReceiveValue(null);
								}
							} else {
								filePathsCallback.onReceiveValue(null);
							}
						}
					}, intent, 10003);
				}

				@Override
				public void onDenied() {
					filePathsCallback.onReceiveValue(null);
				}
			}).request();
		} else {
			PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
				@Override
				public void onGranted() {
					Intent intent = fileChooserParams.createIntent();
					// Mirrors MODE_OPEN_MULTIPLE so pickers that honour this extra may return
					// several items.
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMultiple);
					try {
						engine.cordova.startActivityForResult(new CordovaPlugin() {
							@Override
							public void onActivityResult(int requestCode, int resultCode, Intent intent) {
								Uri[] results = null;
								// Check that we have something to find the result in.
								if (resultCode == Activity.RESULT_OK && intent != null) {
									// Multiple picks arrive as ClipData; for example three chosen
									// files give a count of 3 and a three-element array, while a
									// single pick in getData goes through parseResult.
									if (intent.getClipData() != null) {
										int count = intent.getClipData().getItemCount();
										results = new Uri[count];
										for (int i = 0; i < count; i++) {
											results[i] = intent.getClipData().getItemAt(i).getUri();
										}
									} else if (intent.getData() != null)
										results = FileChooserParams.parseResult(resultCode, intent);
								}
								// results stays null when the user cancels or nothing is returned,
								// which tells the WebView no file was chosen.
								filePathsCallback.onReceiveValue(results);
							}
						}, intent, 5173);
					} catch (ActivityNotFoundException e) {
						// No app can handle the picker intent, so the request is answered empty.
						filePathsCallback.onReceiveValue(null);
					}
				}

				@Override
				public void onDenied() {
					filePathsCallback.onReceiveValue(null);
				}
			}).request();
		}
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathsCallback,
			FileChooserParams fileChooserParams) {
		String[] acceptTypes = fileChooserParams.getAcceptTypes();
		Boolean selectMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
		this.mFileUploadCallbackSecond = filePathsCallback;

		// Only the first accept type steers the flow; the others are ignored.
		openFileInput(null, filePathsCallback, fileChooserParams, acceptTypes[0], selectMultiple);
		// Returning true claims the request, so each path must later call the callback.
		return true;
	}

}
