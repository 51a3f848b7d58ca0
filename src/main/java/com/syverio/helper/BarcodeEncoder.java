/*
 * Turns a text payload into a black-and-white PDF417 or QR barcode bitmap sized from the screen's
 * horizontal density. The context passed to the constructor supplies the display metrics.
 * encodeBarcode maps the format name to a ZXing format, encodes the text into a bit matrix, and
 * copies each matrix cell to one pixel.
 */
package com.syverio.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeEncoder {

	private Context context;

	public BarcodeEncoder(Context context) {

		this.context = context;

	}

	public Bitmap encodeBarcode(String code, String formatName) throws WriterException {
		
		BarcodeFormat barcodeFormat = null;
		
		// Only these two names select a format; for any other name barcodeFormat stays null when
		// it is handed to the writer.
		if(formatName.equals("PKBarcodeFormatPDF417"))
			barcodeFormat = BarcodeFormat.PDF_417;
		else if(formatName.equals("PKBarcodeFormatQR"))
			barcodeFormat = BarcodeFormat.QR_CODE;
		
		Writer writer = new MultiFormatWriter();
		
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		
		// Width and height are requested as 0.625 of xdpi, about five-eighths of an inch; for
		// example, xdpi 320 gives 200 pixels.
		BitMatrix matrix = writer.encode(code, barcodeFormat, (int)(metrics.xdpi * 0.625), (int)(metrics.xdpi * 0.625));
		
		// The pixel array is sized from the matrix's own dimensions rather than from the requested
		// size.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		
		int[] pixels = new int[width * height];
		
		for(int y = 0; y < height; y++){
			
			int offset = y * width;
			
			for(int x = 0; x < width; x++){
				
				// Pixels are stored row by row, so cell (x, y) goes to index y*width + x; set
				// cells become black.
				pixels[offset + x] = matrix.get(x, y) ?
				        Color.BLACK : Color.WHITE;
				
			}
			
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		// The stride equals width because rows are packed with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
	
	}


}
