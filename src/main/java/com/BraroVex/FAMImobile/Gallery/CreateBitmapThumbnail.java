/*
 * Decodes image files into bitmaps scaled down to a pixel budget, either from an embedded EXIF
 * thumbnail or with EXIF rotation applied. It keeps results in maps of soft references that the
 * caller supplies, keyed by path or by resource id. Most decode paths first read only the bounds
 * into the shared static Options, derive a sample size from width times height, and then decode
 * for real with that size. Every public method changes that one Options object, so each is
 * synchronized on the class. create, the path-based autoSimpleSize and cacheBitmap print I/O
 * failures and return null instead of throwing.
 */
package com.BraroVex.FAMImobile.Gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class CreateBitmapThumbnail {
	private static String TAG = "CreateBitmapThumbnail"; 
	/**
	 * Shared by every decode method, so flags left set by one call (such as inPurgeable) carry
	 * into the next; each method resets the flags it depends on.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	
	/**
	 * create media thumbnails
	 */
	public synchronized static Bitmap create(String imagePath,int width, int height, int thumbnails_option) {
		// Prefers a thumbnail embedded in the EXIF data, cropped and scaled to width by height
		// with the given ThumbnailUtils option. Without one it decodes the file with a sample size
		// for a width*height budget, so that result is not cropped to the exact size. Any
		// exception leaves the result null.
		Bitmap rotateBmp = null;
		boolean bException = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		Log.i(TAG, imagePath);
		try {
			if (!bException) {
				try {
					ExifInterface exif = new ExifInterface(imagePath);
					if (exif.hasThumbnail()) {
						byte[] thumbnail = exif.getThumbnail();
						Bitmap bitmap_tmp = BitmapFactory.decodeByteArray(
								thumbnail, 0, thumbnail.length);

						rotateBmp = ThumbnailUtils.extractThumbnail(bitmap_tmp, width, height,
								thumbnails_option);
						bitmap_tmp.recycle();
						Log.i(TAG, "exif");
					} else {
						// Bounds-only pass: fills outWidth and outHeight without allocating
						// pixels.
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;
	
						BitmapFactory.decodeFile(imagePath, options);
						// -1 means no minimum side, so only the pixel count limits the size.
						options.inSampleSize = computeSampleSize(options,
								-1, width*height);
	
						options.inJustDecodeBounds = false;
	
						rotateBmp = BitmapFactory
								.decodeFile(imagePath, options);
						
						Log.i(TAG, "options");
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
		}
		
		
		return rotateBmp;
	}
	/* 自動計算取得bitmap   */ 
	public synchronized static Bitmap getUserPic(
			String photoPath, int maxWidth, int maxHeight) {
		// Same bounds-then-decode flow, then crops to exactly maxWidth by maxHeight; it does not
		// reset inPurgeable, so it keeps whatever an earlier call left.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(photoPath, options);

		int simpleSize = computeSampleSize(options, -1, maxWidth
				* maxHeight);

		options.inSampleSize = simpleSize;
		options.inJustDecodeBounds = false;
		// Lowers the sample size by one to decode a larger image: a computed 4 becomes 3, while a
		// computed 1 stays 1.
		if ((options.inSampleSize) > 1) {
			options.inSampleSize = options.inSampleSize - 1;
		}
		SoftReference<Bitmap> softBm = new SoftReference<Bitmap>(
				BitmapFactory.decodeFile(photoPath, options));
		Bitmap bm = softBm.get();

		SoftReference<Bitmap> m_bfThumb = new SoftReference<Bitmap>(ThumbnailUtils
				.extractThumbnail(bm, maxWidth, maxHeight));
		Bitmap thumbnail = m_bfThumb.get();

		return thumbnail;
	}

	/**
	 * auto calculation  get bitmap
	 * 
	 * @param photoPath
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public synchronized static Bitmap autoSimpleSize(String photoPath, int maxWidth, int maxHeight) {
		// Decodes close to a maxWidth*maxHeight pixel budget and, only for files whose extension
		// maps to a JPEG MIME type, rotates by the EXIF orientation.
		Bitmap bm = null;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;

		options.inSampleSize = 1;

		BitmapFactory.decodeFile(photoPath, options);

		int simpleSize = computeSampleSize(options, -1, maxWidth
				* maxHeight);

		Log.i(TAG, "options.inSampleSize = " + simpleSize);

		options.inSampleSize = simpleSize;

		options.inJustDecodeBounds = false;

		// Takes the text after the last dot; a path with no dot yields the whole path, which is
		// then looked up as an extension.
		String suffix = photoPath.substring(photoPath.lastIndexOf(".") + 1,
				photoPath.length());
		String mime = android.webkit.MimeTypeMap.getSingleton()
		.getMimeTypeFromExtension(suffix.toLowerCase());

		int rotate=0;		
		if (mime != null && mime.contains("jpeg")) {
			try {
				File imageFile = new File(photoPath);
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				// We only recognize a subset of orientation tag values
				switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
					// Only the 90, 180 and 270 degree tags are handled; other orientation values
					// and a missing tag keep rotate at 0.
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
	
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
	
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;									
				}
			}catch (Exception e) {
				e.printStackTrace();	
			}
		}
				
		FileInputStream fis;
		try {
			fis = new FileInputStream(photoPath);
			if (fis != null) {
				if(rotate == 0){	
					bm = BitmapFactory.decodeFileDescriptor(fis.getFD(),null,options);
					fis.close();
				}
				else{
					Bitmap rotateBmp = BitmapFactory.decodeFileDescriptor(fis.getFD(),null,options);
					fis.close();
					
					// Rotates the whole decoded bitmap with filtering; a failed decode gives null
					// instead of a rotated copy.
					Matrix mtx = new Matrix();					
					mtx.postRotate(rotate);				
					SoftReference<Bitmap> softBm = new SoftReference<Bitmap>(rotateBmp);
					bm = rotateBmp == null ? null : Bitmap.createBitmap(softBm.get(), 0, 0,softBm.get().getWidth(),
							softBm.get().getHeight(), mtx, true);				
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		return bm;
	}

	// Decode a bitmap from a file descriptor, subsampled to about maxWidth*maxHeight pixels
	public synchronized static Bitmap autoSimpleSize(FileDescriptor fd, int maxWidth, int maxHeight) {
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;

		options.inSampleSize = 1;

		BitmapFactory.decodeFileDescriptor(fd, null, options);

		int simpleSize = computeSampleSize(options, -1, maxWidth
				* maxHeight);

		Log.i(TAG, "options.inSampleSize = " + simpleSize);

		options.inSampleSize = simpleSize;

		options.inJustDecodeBounds = false;


		return BitmapFactory.decodeFileDescriptor(fd, null, options);

	}

	// Generate sample size for subsampling bitmap
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// Rounds the estimate up: up to 8 it goes to the next power of two (3 gives 4, 0 or 1
		// gives 1), and above 8 to the next multiple of 8 (18 gives 24).
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	// Compute recommending sample size for subsampling bitmap
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		// lowerBound is the smallest factor that keeps w*h within maxNumOfPixels, e.g. 4000x3000
		// with 40000 pixels gives ceil(sqrt(300)) = 18. Every caller here passes -1 for
		// minSideLength, so upperBound is 128 and the result is always lowerBound.
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));

		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		int initialSize;
		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				initialSize = 1;
			} else if (minSideLength == -1) {
				initialSize = lowerBound;
			} else {
				initialSize = upperBound;
			}
		} else {
			initialSize = lowerBound;
		}

		return initialSize;
	}

	public synchronized static Drawable cacheResource(Context context, int resId,
			HashMap<String, SoftReference<Drawable>> imageCache) 
	{
		// Keys the drawable by resId as a string; an entry whose soft reference was cleared is
		// removed and the resource reloaded, and a missing resource returns null without being
		// cached.
		Drawable cache=null;
		String strKey = String.valueOf(resId);
		SoftReference<Drawable> softCache = imageCache.get(strKey);
		if (softCache != null) 
		{
			cache = softCache.get();
			if (cache != null) 
			{
				return cache;
			}
			imageCache.remove(strKey);
		}
		try 
		{
			cache=context.getResources().getDrawable(resId);
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		}
		if (cache != null) 
		{
			softCache = new SoftReference<Drawable>(cache);
			imageCache.put(strKey, softCache);
		}
		return cache;
	}

	public synchronized static Bitmap cacheBitmap(String photoPath,
			HashMap<String, SoftReference<Bitmap>> imageCache) 
	{
		// On a miss it decodes at full resolution (sample size 1); a cleared entry is dropped
		// before reloading, and only a non-null result is stored.
		Bitmap cache=null;
		SoftReference<Bitmap> softCache = imageCache.get(photoPath);
		if (softCache != null) 
		{
			cache = softCache.get();
			if (cache != null) 
			{
				return cache;
			}
			imageCache.remove(photoPath);
		}
		
		try 
		{
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;			
			FileInputStream fis;					
			fis = new FileInputStream(photoPath);
			if (fis != null) 
			{	
				cache = BitmapFactory.decodeFileDescriptor(fis.getFD(),null,options);
				fis.close();			
		    }
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			
		}		
	
		if (cache != null) 
		{
			softCache = new SoftReference<Bitmap>(cache);
			imageCache.put(photoPath, softCache);
		}
		return cache;
	}

	public synchronized static Bitmap cacheBitmap(String photoPath, int maxWidth, int maxHeight,
			HashMap<String, SoftReference<Bitmap>> imageCache) 
	{
		// Keyed by path alone, so a cached bitmap is returned as is even when maxWidth and
		// maxHeight differ from the call that created it.
		Bitmap cache=null;
		SoftReference<Bitmap> softCache = imageCache.get(photoPath);
		if (softCache != null) 
		{
			cache = softCache.get();
			if (cache != null) 
			{
				return cache;
			}
			imageCache.remove(photoPath);
		}

		cache=CreateBitmapThumbnail.autoSimpleSize(photoPath,maxWidth,maxHeight);
		if (cache != null) 
		{
			softCache = new SoftReference<Bitmap>(cache);
			imageCache.put(photoPath, softCache);
		}
		
		return cache;
	}

}
