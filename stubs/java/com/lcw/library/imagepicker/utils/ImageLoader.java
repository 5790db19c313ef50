// Stand-in for the lcw ImagePicker library's com.lcw.library.imagepicker.utils.ImageLoader (not
// served): the image loader an app hands to ImagePicker. The stand-in picks through the system picker,
// which draws its own thumbnails, so it calls nothing on it.
package com.lcw.library.imagepicker.utils;

public interface ImageLoader {
}
