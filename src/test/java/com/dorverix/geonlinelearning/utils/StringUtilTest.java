/*
 * Pins down how the horizontal and vertical image URL formatters map their input: an http URL
 * passes unchanged, a bare file id becomes a tk.File URL on the server, a path starting with / is
 * appended to the server URL, and null or blank input gives null.
 */
package com.dorverix.geonlinelearning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void httpUrlStaysAsItIs() {
		String url = "http://cdn.example/covers/7.png";
		assertEquals(url, StringUtil.formatHorizonImageUrlString(url));
		assertEquals(url, StringUtil.formatVerticalImageUrlString(url));
	}

	@Test
	public void fileIdBecomesFileUrl() {
		assertEquals(ServerRestClient.SERVER_URL + "/service/rest/tk.File/abc123",
				StringUtil.formatHorizonImageUrlString("abc123"));
		assertEquals(ServerRestClient.SERVER_URL + "/service/rest/tk.File/abc123",
				StringUtil.formatVerticalImageUrlString("abc123"));
	}

	@Test
	public void serverPathGoesOnServerUrl() {
		assertEquals(ServerRestClient.SERVER_URL + "/img/7.png",
				StringUtil.formatVerticalImageUrlString("/img/7.png"));
	}

	@Test
	public void blankGivesNull() {
		assertNull(StringUtil.formatHorizonImageUrlString(null));
		// A single space counts as blank, not as a path.
		assertNull(StringUtil.formatVerticalImageUrlString(" "));
	}
}
