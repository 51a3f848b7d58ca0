/*
 * Reads a whole file into memory as UTF-8 text or as raw bytes; each method opens its own stream
 * and closes it in a finally block.
 */
package com.syverio.helper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	public String readText(File file) throws IOException {

		BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);

		try {

			StringBuffer result = new StringBuffer();

			String line = null;

			// readLine strips line terminators and none are added back, so "a\nb" comes back as
			// "ab".
			while ((line = in.readLine()) != null) {

				result.append(line);

			}

			return result.toString();

		} finally {

			// Closing in finally releases the file handle even when reading throws.
			in.close();

		}

	}

	public byte[] readBytes(File file) throws IOException {

		InputStream inputStream = new FileInputStream(file);

		try {

			ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			int count = 0;

			// read returns -1 at end of stream, which ends the loop; an empty file yields an empty
			// array.
			while ((count = inputStream.read(buffer)) > 0) {

				arrayStream.write(buffer, 0, count);

			}

			byte[] result = arrayStream.toByteArray();

			arrayStream.close();

			return result;

		} finally {

			inputStream.close();

		}
	}

}
