/*
 * Checks that WriteFileThread writes its content to a path whose caches folder does not exist yet.
 * It also checks that Utils.readFile reads that content back.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WriteFileThreadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenCacheReadsBackThroughUtils() throws Exception {
		String path = new File(tmp.getRoot(), "caches/user_level").getPath();
		String content = "[{\"name\":\"学员\"},\n{\"exp\":3}]";

		WriteFileThread thread = new WriteFileThread(content, path);
		thread.start();
		// join waits for the write to finish before the file is read.
		thread.join();

		// readFile ends every line with "\n".
		assertEquals(content + "\n", Utils.readFile(path));
	}
}
