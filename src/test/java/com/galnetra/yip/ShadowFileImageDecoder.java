package com.galnetra.yip;

import android.content.res.AssetFileDescriptor;
import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy ImageDecoder shadow lacks SDK 35's native that reads a file descriptor, so
 * ImageView.setImageURI(file or content uri) finds no decoder there. This one decodes the
 * descriptor's bytes instead, through the shadow's byte-array decoder.
 */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder createFromAssetFileDescriptor(AssetFileDescriptor assetFd, boolean preferAnimation,
			ImageDecoder.Source source) throws IOException {
		try {
			byte[] bytes = Stub.read(new FileInputStream(assetFd.getFileDescriptor()));
			return nCreate(bytes, 0, bytes.length, preferAnimation, source);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
