/*
 * Adapts the image picker's ImageLoader interface to the Universal Image Loader singleton. Both
 * display methods turn a local path into a file URI and request decoding at the given width and
 * height. The normal call and the preview call therefore differ only in the size they pass.
 */
package me.welvelor.hummingbird.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class UILImageLoader implements ImageLoader {
    private static final long serialVersionUID = 7412276309319089538L;

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageSize imageSize = new ImageSize(width, height);
        // The singleton must already be initialized with a configuration, and path must name a
        // local file because Uri.fromFile wraps it.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView, imageSize);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageSize imageSize = new ImageSize(width, height);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView, imageSize);
    }

    @Override
    public void clearMemoryCache() {

    }

}
