package com.dalnovex.ehome.util;

import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * The image loader handed to ImagePicker. The picker calls no member of it, so it has none.
 */
public class GlideLoader implements ImageLoader {
}
