// Stand-in for the lcw ImagePicker library's com.lcw.library.imagepicker.ImagePicker (not served):
// start() opens the system picker through ImagePickerActivity; the picked files' paths come back to
// onActivityResult as a String ArrayList under the extra "selectItems" (EXTRA_SELECT_IMAGES).
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.lcw.library.imagepicker.utils.ImageLoader;

public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";

    private static final ImagePicker instance = new ImagePicker();

    private String title;

    public static ImagePicker getInstance() {
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The system picker offers the camera itself or not; nothing to set. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /** The app picks pictures only (showImage(true), showVideo(false)): nothing to set. */
    public ImagePicker showImage(boolean showImage) {
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        return this;
    }

    /** Pictures and videos are never mixed in the system picker's result here: nothing to set. */
    public ImagePicker setSingleType(boolean singleType) {
        return this;
    }

    /** The app picks one item (setMaxCount(1)): nothing to set. */
    public ImagePicker setMaxCount(int maxCount) {
        return this;
    }

    /** The system picker draws its own thumbnails: the loader is not needed. */
    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }
}
