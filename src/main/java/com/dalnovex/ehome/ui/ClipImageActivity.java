/*
 * Lets the user crop the image passed as the launching Intent's data Uri and returns the result.
 * onCreate reads the width and height extras before initView passes them to the crop view, and
 * onResume loads the image. The confirm view saves the crop as a JPEG in the cache directory and
 * finishes with its Uri as the result Intent's data. The back view just finishes.
 */
package com.dalnovex.ehome.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.view.ClipViewLayout;
import com.dalnovex.ehome.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.xutils.common.util.LogUtil;

public class ClipImageActivity extends Activity implements View.OnClickListener {
    private CropImageView cropImageView;
    private ClipViewLayout clipViewLayout1;
    private View back;
    private View layoutOk;
    /**
     * Both default to 100, which gives a square ratio when the extras are absent; onCreate
     * overwrites them before initView reads them.
     */
    public int height = 100;
    public int width = 100;
    /**
     * 要申请的权限
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"};

    public void initView() {
        clipViewLayout1 = (ClipViewLayout) findViewById(R.id.clipViewLayout1);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        back = findViewById(R.id.layout_back);
        layoutOk = findViewById(R.id.bottom);
        back.setOnClickListener(this);
        layoutOk.setOnClickListener(this);
        // Width goes first: extras width 300 and height 200 become setAspectRatio(300, 200).
        cropImageView.setAspectRatio(width,height);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom:

                generateUriAndReturn();
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // The clipped image comes back with 0 (RESULT_CANCELED, no error): leaving without it gives 3.
        setResult(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .init();
        }

        Intent intent = getIntent();
        height = intent.getIntExtra("height", 100);
        width = intent.getIntExtra("width", 100);
        initView();
    }


    /**
     * Saves the cropped image to the cache directory and returns its Uri as the result.
     */
    private void generateUriAndReturn() {
        //Get the bitmap after cropping
        Bitmap zoomedCropBitmap = cropImageView.getCroppedImage();

        // A null crop returns without finishing, so the screen stays open and the user can press
        // confirm again.
        if (zoomedCropBitmap == null) {
            LogUtil.w("zoomedCropBitmap == null");
            return;
        }

        // The name in the app's cache directory is fixed, so each crop overwrites the previous
        // file.
        Uri mSaveUri = Uri.fromFile(new File(getCacheDir(), "cropped_clipimage.jpg"));
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 is the highest JPEG setting, and compress writes straight into
                    // the opened stream.
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException ex) {
                LogUtil.w("Cannot open file: " + mSaveUri, ex);
            } finally {
                // The stream is closed in finally, whatever happened in the try block.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException io) {
                        LogUtil.e(io.toString());
                    }
                }

            }
            // This is reached whether or not the write succeeded, so the caller gets the same Uri
            // either way.
            Intent returnIntent = new Intent();
            // 把路径传递到Activity
            returnIntent.setData(mSaveUri);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The crop view is the one shown, and the clip layout stays hidden.
        clipViewLayout1.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        // This runs on every resume, so the image is loaded again from the Intent's data each time
        // the activity comes back to the front.
        cropImageView.setImageUriAsync(getIntent().getData());
    }
}
