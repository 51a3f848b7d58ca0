/*
 * Unpacks a zip stream into a new randomly named folder under the app cache directory and returns
 * that folder. Entries are read in order: folder entries are created, file entries are copied
 * through a 1 KB buffer, and entries resolving outside the folder are skipped. zip.close at the
 * end also closes the stream passed in.
 */
package com.syverio.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	Context context;
	
	public ZipExtractor(Context context) {
	
		this.context = context;
	
	}

	public File extractZip(InputStream inputStream) throws IOException {

		File cacheDir = this.context.getCacheDir();
		
		RandomNameGenerator generator = new RandomNameGenerator();
		
		String filename = generator.nextName();
		
		File fileDir = new File(cacheDir, filename);
		
		fileDir.mkdir();
		
		byte[] buffer = new byte[1024];

		ZipInputStream zip = new ZipInputStream(inputStream);
		
		ZipEntry ze = zip.getNextEntry();

		while (ze != null) {
			
			File file = new File(fileDir, ze.getName());
			
			// skip entries whose path would end up outside the target directory
			if (!file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
				
				ze = zip.getNextEntry();
				
				continue;
				
			}
			
			// a folder entry becomes a folder, and a file's folders are made before it is written
			if (ze.isDirectory()) {
				
				file.mkdirs();
				
				ze = zip.getNextEntry();
				
				continue;
				
			}
			
			file.getParentFile().mkdirs();
			
			FileOutputStream stream = new FileOutputStream(file);

			int count = 0;
			
			// read returns -1 at the end of the current entry; getNextEntry then moves on to the
			// next one.
			while ((count = zip.read(buffer)) > 0) {
				
				stream.write(buffer, 0, count);
				
			}

			stream.close();
			
			ze = zip.getNextEntry();

		}

		zip.close();

		return fileDir;

	}
	
}
