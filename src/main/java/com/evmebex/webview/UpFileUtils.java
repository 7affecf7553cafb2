/*
 * Shrinks a picked image before upload. It reads the image size without decoding the pixels and
 * picks a power-of-two sample size that brings the longer side to at most MAX_SIZE. It then
 * decodes at that size and writes PNG or JPEG, depending on targetPath's extension.
 */
package com.evmebex.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**<strong>类、接口功能描述：</strong> <br>
 * 上传前压缩选中的图片
 */
public class UpFileUtils {
	private static final int MAX_SIZE = 1280; // 压缩后的最大边长

	/**
	 * 压缩图片
	 * @param srcPath 原图路径
	 * @param targetPath 压缩图路径
	 * @return 压缩后的文件
	 */
	public static File compressFile(String srcPath, String targetPath) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// For example, a 4000×3000 image gives 4000 at 1, 2000 at 2 and 1000 at 4, which is at
		// most 1280, so sampleSize is 4 and the output is about 1000×750. Smaller images keep
		// sampleSize 1.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// An unreadable source gives no bitmap, and the caller gets null instead of a file.
		if (bitmap == null)
			return null;
		File file = new File(targetPath);
		// Missing parent folders are created, so targetPath must have a parent directory.
		file.getParentFile().mkdirs();
		Bitmap.CompressFormat format = targetPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		// Quality 80 applies to JPEG; PNG output is lossless and ignores it.
		bitmap.compress(format, 80, out);
		out.close();
		// The pixels are released once they have been written, because the bitmap is not used
		// again.
		bitmap.recycle();
		return file;
	}
}
