/*
 * Drives DownloadService with numbered start commands against a local HTTP server and checks four
 * things: the broadcasts it sends back, the state DownloadManager reports, the files on disk and
 * the database rows. setUp serves a fixed 64 KiB body, stores one program with one schedule
 * pointing at that server and records every broadcast of ACTION. Each test sends commands with
 * send and blocks in awaitBroadcast until the echo of a given type arrives for the url. A full
 * request is held after half the body, which keeps a download unfinished long enough to act on it
 * mid-file.
 */
package com.dorverix.geonlinelearning.download.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;

import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.download.utils.ConfigUtils;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final String ACTION = "com.dorverix.geonlinelearning.download.activities.DownloadListActivity";

	private final byte[] content = new byte[64 * 1024];
	// A full (not ranged) response sends half the file, then waits for this latch.
	private final CountDownLatch release = new CountDownLatch(1);
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();
	private HttpServer server;
	private Application app;
	private String url;
	private File file;

	@Before
	public void setUp() throws IOException {
		// A fixed seed gives the same body on every run, and varied bytes let assertArrayEquals
		// catch data written at the wrong offset.
		new Random(7).nextBytes(content);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/media/course.zip", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Reads the start offset from a header such as bytes=32768-: substring(6) skips the
			// 'bytes=' prefix and stops at the dash, so start is 32768; without the header start
			// is 0.
			int start = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (start > 0) {
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + start + "-" + (content.length - 1) + "/" + content.length);
			}
			// Worked case: start 32768 answers 206 with Content-Range bytes 32768-65535/65536 and
			// a length of 32768, while start 0 answers 200 with all 65536 bytes announced.
			exchange.sendResponseHeaders(start > 0 ? 206 : 200, content.length - start);
			try (OutputStream out = exchange.getResponseBody()) {
				if (start == 0) {
					out.write(content, 0, content.length / 2);
					out.flush();
					// Stalls the full response for up to ten seconds or until release is counted
					// down, leaving the client with exactly half the file.
					release.await(10, TimeUnit.SECONDS);
					out.write(content, content.length / 2, content.length / 2);
				} else {
					out.write(content, start, content.length - start);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away (pause or delete)
			}
		});
		// With HttpServer's default executor, exchanges run on the one thread started by start(),
		// so the stalled full response would hold back a following ranged request; a pool gives
		// each exchange its own thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/course.zip";
		file = new File(Utils.getDiskOfflineCacheDir(app).toString() + "/offline/medias/", "course.zip");

		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);

		Program program = new Program();
		program.setProgramId("p1");
		program.setName("课程一");
		program.setImage1("img1");
		program.setImage2("img1");
		program.setIntro("");
		Schedule schedule = new Schedule();
		schedule.setScheduleID("s1");
		schedule.setName("第一节");
		schedule.setFileUrl(url);
		ConfigUtils.storeURL(app, program, schedule);
	}

	@After
	public void tearDown() {
		// Frees a handler still stalled on the latch; stop(0) then closes without waiting for open
		// exchanges.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void pausedTaskResumesAndCompletesTheFileThePlayersOpen() throws Exception {
		send(6);
		awaitBroadcast(6);
		awaitBroadcast(0);
		DownloadManager manager = DownloadManager.getInstance(app);
		assertTrue(manager.hasDownloading(url));

		// The stalled first response makes the type 3 command arrive mid-file, so the partial
		// .download file must already hold some bytes.
		send(3);
		awaitBroadcast(3);
		assertTrue(manager.hasPausing(url));
		assertFalse(manager.hasDownloading(url));
		assertTrue(new File(file.getPath() + ".download").length() > 0);

		send(5);
		awaitBroadcast(5);
		awaitBroadcast(1);
		assertFalse(manager.hasDownloading(url));
		// The latch is not counted down in this test, so the remaining bytes are expected through
		// the ranged 206 branch; both size columns must then read 65536.
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		assertFalse(new File(file.getPath() + ".download").exists());
		String[] sizes = row();
		assertEquals(String.valueOf(content.length), sizes[0]);
		assertEquals(sizes[0], sizes[1]);
	}

	@Test
	public void deleteDropsTaskFileAndRows() throws Exception {
		send(6);
		awaitBroadcast(0);

		send(4);
		awaitBroadcast(4);
		DownloadManager manager = DownloadManager.getInstance(app);
		assertFalse(manager.hasDownloading(url));
		assertFalse(manager.hasPausing(url));
		assertFalse(new File(file.getPath() + ".download").exists());
		// After the type 4 echo nothing may remain: no task in either state, no partial file, no
		// schedule row and an empty program cache table.
		assertNull(row());
		Cursor cursor = new DatabaseHelper(app).queryAll(DataType.COURSE_PROGRAM_CACHE);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}

	@Test
	public void startUpResumesUnfinishedRows() throws Exception {
		release.countDown();
		// Only type 2 is sent, so the rows stored in setUp must be enough for a download to start,
		// seen as a type 6 and then a type 1 broadcast.
		send(2);
		awaitBroadcast(6);
		awaitBroadcast(1);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	private void send(int type) {
		Intent intent = new Intent("com.dorverix.geonlinelearning.download.services.IDownloadService2");
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls for up to ten seconds, running the main looper each round so queued broadcasts reach
	 * the receiver. It scans every broadcast received so far, so a second wait for the same type
	 * returns at once, and an intent without a type reads as -1, which matches none of the types
	 * waited for here.
	 */
	private void awaitBroadcast(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			for (Intent intent : broadcasts) {
				if (intent.getIntExtra("type", -1) == type && url.equals(intent.getStringExtra("url"))) {
					return;
				}
			}
			Thread.sleep(20);
		}
		fail("no broadcast of type " + type);
	}

	/** {file_size, download_size} of the schedule row, or null without a row. */
	private String[] row() {
		DatabaseHelper db = new DatabaseHelper(app);
		Cursor cursor = db.query(DataType.COURSE_SCHEDULE_CACHE, null, "url = ? ", new String[] { url }, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new String[] { cursor.getString(cursor.getColumnIndex("file_size")),
					cursor.getString(cursor.getColumnIndex("download_size")) };
		} finally {
			cursor.close();
			db.close();
		}
	}
}
