/*
 * Decodes, scales, tints and saves bitmaps. Thumbnails come from a two-pass decode: a bounds-only
 * pass fills the options' outWidth and outHeight, a sample size is chosen from them, and a second
 * pass decodes the reduced image. getSmallBitmap picks that sample with calculateInSampleSize, and
 * bitmapToString builds on getSmallBitmap. extractThumbNail computes its own sample, caps it by
 * MAX_DECODE_PICTURE_SIZE, then scales and can center-crop the result. The writers compress a
 * bitmap into a file, and two tint helpers wrap a drawable with DrawableCompat and apply a color
 * state list from a resource. Every method except createPNG is static, and the class shares no
 * state beyond its constants.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.Assert;

@NBSInstrumented
public class ImageUtil {

	private static final String TAG = "SDK_Sample.Util";

	 /**
	  * Writes the bitmap as name.png at the root of external storage, replacing any existing file.
	  * It returns true once the stream is flushed and closed without an IOException. A null bitmap
	  * or name returns false without touching the disk. PNG is lossless, so the encoder ignores
	  * the quality of 80.
	  */
	 public boolean createPNG(Bitmap bitmap, String name) {  
		 
		 if(bitmap != null && name != null){  
		        File file;  
		        file=new File(Environment.getExternalStorageDirectory().getPath() + "/"  
		                + name + ".png");  
		        if(file.exists()){ 
		            file.delete();  
		        }  
		          
		        try {  
		            FileOutputStream fos=new FileOutputStream(file);  
		            BufferedOutputStream bos=new BufferedOutputStream(fos);  
		            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);  
		            bos.flush();  
		            bos.close();  
		            return true;  
		        }catch(FileNotFoundException e){  
		            e.printStackTrace();  
		        }catch(IOException e){  
		            e.printStackTrace();  
		        }  
		    }  
		    return false;  
	 }

     /**
      * 计算采样率，以缩放图片
      * 应用：生成缩略图，质量压缩
      */
	  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			  int reqHeight) {

			  // outHeight and outWidth must already be filled, normally by a decode with
			  // inJustDecodeBounds set. BitmapFactory leaves -1 there when it cannot read the
			  // file, and that yields 1 here.
			  final int height = options.outHeight;
			  final int width = options.outWidth;
			  int inSampleSize = 1;

			  if (height > reqHeight || width > reqWidth) {

			    // 取高度比和宽度比中较小的一个作为inSampleSize
			    final int heightRatio = Math.round((float) height / (float) reqHeight);
			    final int widthRatio = Math.round((float) width / (float) reqWidth);

			    // The smaller ratio keeps both sides at or above the requested size, within
			    // rounding. Example: 1000x800 against 200x200 gives widthRatio 5 and heightRatio
			    // 4, so the sample is 4 and the decode is about 250x200.
			    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			  }

			  return inSampleSize;
	  }


     /**
      * 缩放图片到指定宽高
      */
	  public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
	    float w = bitmap.getWidth();
	    float h = bitmap.getHeight();

	    Matrix matrix = new Matrix();
            // 计算宽高缩放率
            float scaleW = (float) width / w;
            // Each axis gets its own factor, so the aspect ratio is not kept: 400x300 to 200x200
            // gives scaleW 0.5 and scaleH about 0.667.
            float scaleH = (float) height / h;
            matrix.postScale(scaleW, scaleH);
            // Filtering is on for smoother scaling. The source bitmap is not recycled and stays
            // the caller's to release.
            return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
	  }

      /**
       * 获取缩略图Bitmap
       */
	  public static Bitmap getSmallBitmap(String filePath) {
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, the first decode returns no bitmap and only fills
		    // outWidth and outHeight.
		    options.inJustDecodeBounds = true;
		    NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, 200, 200);

		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    // The second decode uses the sample, which the decoder rounds down to a power of two,
		    // so a value of 5 decodes at 1/4. It returns null when the file cannot be decoded.
		    return NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
	  }

      /**
       * 图片转成string
       */
	  public static String bitmapToString(String filePath) {
		   // Reuses the thumbnail decode bounded near 200x200, so large photos are not loaded at
		   // full size. A file that cannot be decoded gives null rather than a string.
		   Bitmap bm = getSmallBitmap(filePath);
		   if (bm == null) {
			   return null;
		   }
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();
		   // JPEG at quality 40 keeps the string short. Base64.DEFAULT also inserts line breaks
		   // into the encoded text.
		   bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		   byte[] b = baos.toByteArray();
		   return Base64.encodeToString(b, Base64.DEFAULT);
	   }

 /**
  * @param bitmap           图片对象
  * @param strFilePath      文件路径
  * @param filename         图片格式，为"jpg"时存为JPEG，否则存为PNG
  * @return 保存后的文件, null when it could not be written
  */
	 public static File saveBitmapFile(Bitmap bitmap, String strFilePath, String filename) {
		   File file = null;
		   // Only the exact string "jpg" selects JPEG at quality 40. Any other value writes PNG,
		   // where the quality has no effect. A null filename throws NullPointerException here.
		   if (filename.equals("jpg")) {
			   file = new File(strFilePath);
			   try {
		         BufferedOutputStream bos = new BufferedOutputStream(
				   new FileOutputStream(file));
			  bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		          bos.flush();
			  bos.close();
		          } catch (IOException e) {
		         e.printStackTrace();
		         // On a write error the method returns null instead of the File, so callers can
		         // tell failure apart. An existing file at strFilePath is overwritten, not
		         // appended to.
		         file = null;
		           }
		    } else {
			   file = new File(strFilePath);
			    try {
		          BufferedOutputStream bos = new BufferedOutputStream(
				 new FileOutputStream(file));
				 bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
		          bos.flush();
			  bos.close();
		          } catch (IOException e) {
			          e.printStackTrace();
			          file = null;
		          }
		     }

	       return file;
	     }
	
	
	/**
	 * 根据路径读取图片并按比例生成缩略图，crop为true时裁剪为指定宽高
	 */
	public static Bitmap extractThumbNail(final String path, final int height,
			final int width, final boolean crop) {
		// JUnit's Assert enforces the precondition. A null or empty path, or a size that is not
		// positive, throws AssertionFailedError instead of returning null.
		Assert.assertTrue(path != null && !path.equals("") && height > 0
				&& width > 0);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		try {
			options.inJustDecodeBounds = true;
			// This is the bounds-only decode. The recycle below guards the case where a bitmap
			// still comes back, so no memory is held before the real decode.
			bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			// 计算缩放比例  
			Log.d(TAG, "extractThumbNail: round=" + width + "x" + height+ ", crop=" + crop);  
			// These are source-to-request ratios per axis. A 4000x3000 image with width 200 and
			// height 200 gives beX 20 and beY 15.
			final double beY = options.outHeight * 1.0 / height;
			final double beX = options.outWidth * 1.0 / width;
			Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = "+ beY);  
			// Crop takes the smaller ratio, so the decoded image still covers both sides before
			// trimming. Fit takes the larger ratio, so the image lands inside both sides. With the
			// numbers above, crop gives 15 and fit gives 20, and the cast drops any fraction.
			options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
			
			// A source smaller than the request gives a ratio below 1, and that is clamped to 1,
			// which means full resolution.
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}

			// 避免解码出的图片过大导致内存溢出
			while (options.outHeight * options.outWidth / options.inSampleSize >MAX_DECODE_PICTURE_SIZE) {
				// The loop raises the sample until the source pixel count divided by the sample is
				// at most the cap. It divides by the sample itself, not by its square. Example:
				// 6000x4000 is 24,000,000 pixels, which needs a sample of at least 9.
				options.inSampleSize++;
			}

			int newHeight = height;
			int newWidth = width;

			// The target keeps the source aspect ratio. Crop enlarges the side that will be
			// trimmed, and fit shrinks the side that would overflow. For 4000x3000 at 200x200,
			// crop gives 266x200 and fit gives 200x150.
			if (crop) {
				if (beY > beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			} else {
				if (beY < beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}

			options.inJustDecodeBounds = false;

			Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight
					+ ", orig=" + options.outWidth + "x" + options.outHeight
					+ ", sample=" + options.inSampleSize);
			// The sample is a whole number, so the decoded size is only near newWidth x newHeight.
			// The scaling step below then makes it exact.
			bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
			if (bitmap == null) {
				Log.e(TAG, "bitmap decode failed");
				return null;
			}

			Log.i(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x"
					+ bitmap.getHeight());
			final Bitmap scale = Bitmap
					.createScaledBitmap(bitmap, newWidth, newHeight, true);
			// createScaledBitmap may return the same instance, which must not be recycled
			if (scale != null && scale != bitmap) {
				bitmap.recycle();
				bitmap = scale;
			}
			if (crop) {
				// The crop is centered: each offset is half the surplus on that side, e.g. (266 -
				// 200) >> 1 = 33 from the left and 0 from the top.
				final Bitmap cropTmp = Bitmap.createBitmap(bitmap,
						(bitmap.getWidth() - width) >> 1,
						(bitmap.getHeight() - height) >> 1, width, height);
				// createBitmap can return the same instance when the crop spans the whole bitmap.
				// That instance must not be recycled, so it is returned as it is.
				if (cropTmp == null || cropTmp == bitmap) {
					return bitmap;
				}

				bitmap.recycle();
				bitmap = cropTmp;
				Log.i(TAG, "bitmap croped size=" + bitmap.getWidth() + "x"
						+ bitmap.getHeight());
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding or scaling yields null instead of an app crash.
			Log.e(TAG, "decode bitmap failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * This is the pixel budget checked by extractThumbNail's sampling loop: 230400 times 12, or
	 * 2,764,800 pixels.
	 */
	private static final int MAX_DECODE_PICTURE_SIZE = 230400 * 12;
	
	

	/**
	 * Returns the source wrapped by DrawableCompat, with the color resource's state list set as
	 * its tint. Any exception, such as a missing color resource, gives null.
	 */
	public static Drawable getDrawable(Context context, Drawable sourceDrawable, @ColorRes int colorRes) {
		try {
			final Drawable wrappedDrawable = DrawableCompat.wrap(sourceDrawable);
			DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, colorRes));
			return wrappedDrawable;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tints the ImageView's current drawable with color resource id and sets the wrapped drawable
	 * back on the view. A view without a drawable is left alone, and errors are only printed.
	 */
	public static void changeIconColor(Context context, ImageView view, int id) {
		try {
			Drawable drawable = view.getDrawable();
			if (drawable == null) {
				return;
			}
			final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, id));
			view.setImageDrawable(wrappedDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
