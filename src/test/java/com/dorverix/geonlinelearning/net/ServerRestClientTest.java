package com.dorverix.geonlinelearning.net;

import static org.junit.Assert.assertEquals;

import com.dravivo.carfactoryandroid.AppTestCase;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;

import java.util.ArrayList;

public class ServerRestClientTest extends AppTestCase {

	@Test
	public void aPostSendsItsTopicsWhole() throws Exception {
		signIn("zhangwei", "zw123456");
		// A one-element array lets the anonymous handler set the flag that waitFor polls.
		final boolean[] done = { false };
		ServerRestClient.sendCommunityMessage("#保养# 夏季空调检查", "#保养# 夏季空调检查", new ArrayList<String>(),
				new AsyncHttpResponseHandler() {
					public void onSuccess(int status, Header[] headers, byte[] body) {
						done[0] = true;
					}

					public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
					}
				});
		waitFor(() -> done[0]);
		JsonObject post = server.data.getAsJsonObject("blog").getAsJsonArray("posts").get(0).getAsJsonObject();
		// Both text arguments carry the #保养# marker, yet the stored topics must hold it once,
		// without the # signs.
		assertEquals("[\"保养\"]", post.get("topics").toString());
	}
}
