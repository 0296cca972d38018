/*
 * Signs in, then ends the session on the server with a logout call. It runs one heartbeat tick
 * with the app in front and checks that a call needing a session succeeds again, which shows the
 * tick signed back in with the stored account.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertFalse;

import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

public class HeartbeatServiceTest extends AppTestCase {

	@Test
	public void aBeatInFrontSignsInAgainWithTheStoredAccount() throws Exception {
		signIn("zhangwei", "zw123456");
		Answer logout = new Answer();
		ServerRestClient.logout(logout);
		waitFor(() -> "true".equals(logout.body));

		HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().get();
		// HeartbeatTimerTask is an inner class, so it is created through the service instance and
		// run once, synchronously.
		service.new HeartbeatTimerTask(service).run();
		assertFalse(HeartbeatService.isApplicationInBackground);
		Answer weiUser = new Answer();
		ServerRestClient.getWeiUser(weiUser);
		waitFor(() -> "{\"nickName\":\"张伟\"}".equals(weiUser.body));
	}

	/** Keeps the body of the answer a call gets. */
	private static class Answer extends AsyncHttpResponseHandler {
		/**
		 * The response handler writes this field while the test's wait polls it, so it is
		 * volatile.
		 */
		volatile String body;

		@Override
		public void onSuccess(int status, Header[] headers, byte[] response) {
			body = new String(response, StandardCharsets.UTF_8);
		}

		@Override
		public void onFailure(int status, Header[] headers, byte[] response, Throwable error) {
			// A failure stores its status, so a wait for a success body never matches it and times
			// out instead.
			body = "failed " + status;
		}
	}
}
