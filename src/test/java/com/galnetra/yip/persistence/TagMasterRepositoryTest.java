/*
 * Checks that a tag sync stores a tag's photo as a local file and that a later sync keeps the
 * stored uris. The first sync runs against the stub resource server. The second runs with
 * ServerConfig.resourceUrl pointed at a port nothing answers on, so the uris checked afterwards
 * can only come from the first download.
 */
package com.galnetra.yip.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.net.Uri;

import com.galnetra.yip.Stub;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.utils.ServerConfig;

import org.junit.Test;

import java.io.FileInputStream;

public class TagMasterRepositoryTest extends YipTestCase {

	@Test
	public void aTagPhotoIsDownloadedOnceAndKeptByLaterSyncs() throws Exception {
		// A nanoTime suffix keeps the name apart from tags left on the back end by earlier runs.
		final String name = "tag" + System.nanoTime();
		byte[] photo = Stub.png(Color.GREEN);
		addTag(name, Stub.upload(photo, "tag.png"));
		final TagMasterRepository tags = TagMasterRepository.getInstance();
		tags.syncTags();
		// Waits until every tag with a non-empty photo id has a thumbnail, not just this one, so
		// no download from this sync is still pending.
		waitFor(() -> find(name) != null && allPhotosDownloaded());
		TagMaster first = find(name);
		assertArrayEquals(photo, Stub.read(new FileInputStream(Uri.parse(first.getPhotoUri()).getPath())));
		assertNotNull(first.getPhotoThumbnailUri());

		final String later = name + "b";
		// An empty photo id counts as nothing to fetch in allPhotosDownloaded.
		addTag(later, "");
		String resourceUrl = ServerConfig.resourceUrl;
		ServerConfig.resourceUrl = "http://127.0.0.1:1/";
		try {
			tags.syncTags();
			waitFor(() -> find(later) != null);
		} finally {
			// Restored in finally so a failed wait doesn't leave later tests with the dead
			// address.
			ServerConfig.resourceUrl = resourceUrl;
		}
		assertEquals(first.getPhotoUri(), find(name).getPhotoUri());
		assertEquals(first.getPhotoThumbnailUri(), find(name).getPhotoThumbnailUri());
	}

	private static void addTag(String name, String photoId) throws Exception {
		// The name and photo id are spliced into the JSON text as they are. An empty company id is
		// sent as an empty string.
		Stub.call(ServerConfig.updateFieldsUrl, "{\"data\":{\"TagMaster-tagname\":\"" + name + "\",\"TagMaster-oyephotoid\":\""
				+ photoId + "\",\"TagMaster-tagcompid\":\"\",\"TagMaster-tagdesc\":\"a tag\"}}");
	}

	private static TagMaster find(String name) {
		for (TagMaster tag : TagMasterRepository.getInstance().getAll()) {
			if (name.equals(tag.getTagName())) {
				return tag;
			}
		}
		return null;
	}

	private static boolean allPhotosDownloaded() {
		for (TagMaster tag : TagMasterRepository.getInstance().getAll()) {
			if (!tag.getOyePhotoId().isEmpty() && tag.getPhotoThumbnailUri() == null) {
				return false;
			}
		}
		return true;
	}
}
