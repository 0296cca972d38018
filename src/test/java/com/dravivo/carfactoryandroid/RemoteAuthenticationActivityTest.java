/*
 * Robolectric tests of the remote-authentication screen. Each test signs in as a trainee, waits
 * for the list rows to load, then checks row text. The first test also clicks row buttons and
 * follows the activities those clicks start. The second checks that a row view reused for another
 * position resets its image to the default cover.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

public class RemoteAuthenticationActivityTest extends TrainingTestCase {

	@Test
	public void authenticationsShowTheirStateDetailAndHistory() throws Exception {
		signIn("lina", "ln123456");
		Activity remote = open(new Intent(app, RemoteAuthenticationActivity.class));
		ListView list = (ListView) remote.findViewById(R.id.lvContent);
		// Polls until the adapter holds five data rows, with headers and footers not counted,
		// because the rows only appear after loading.
		waitForRows(list, 5);
		// row() binds a fresh view for data position 0 through the adapter, so clicks on it reach
		// the listeners the adapter attaches.
		View first = row(list, 0);
		assertEquals("认证状态：已安排", text(first, R.id.tvIntroduce));
		assertEquals("学员确认", text(first, R.id.tvAction));
		assertEquals("认证状态：认证完成", text(row(list, 4), R.id.tvIntroduce));
		// The action button of the first row only shows a toast naming the device to use.
		first.findViewById(R.id.tvAction).performClick();
		assertEquals("请使用指定设备远程认证[ipad]", toastText());

		first.findViewById(R.id.tvLook).performClick();
		// waitForStarted polls until the app has started this activity class, and open() then
		// creates that activity from the intent.
		Activity detail = open(waitForStarted(RemoteAuthenticationDetailActivity.class));
		waitForText(detail, "请在12月15日前确认认证时间。");

		remote.findViewById(R.id.ivHistory).performClick();
		Activity history = open(waitForStarted(RemoteHistoryActivity.class));
		ListView graded = (ListView) history.findViewById(R.id.lvContent);
		waitForRows(graded, 2);
		assertEquals("成绩：85", text(row(graded, 0), R.id.tvIntroduce));
		assertEquals("成绩：92", text(row(graded, 1), R.id.tvIntroduce));
	}

	@Test
	public void aRecycledRowWithoutImageShowsThePlaceholder() throws Exception {
		signIn("lina", "ln123456");
		Activity remote = open(new Intent(app, RemoteAuthenticationActivity.class));
		ListView list = (ListView) remote.findViewById(R.id.lvContent);
		waitForRows(list, 5);
		View recycled = row(list, 0);
		final ImageView image = (ImageView) recycled.findViewById(R.id.ivImage);
		// Waits until row 0 shows a real image, so the final check can only pass if rebinding
		// resets the image.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return createdFrom(image.getDrawable()) != R.drawable.default_cover;
			}
		});
		// Passing the same view as convertView is what makes this a reuse, as a scrolling list
		// would do.
		list.getAdapter().getView(1, recycled, list);
		settle();
		// Position 1 has no image, so the reused view must fall back to the default cover and not
		// keep row 0's picture.
		assertEquals(R.drawable.default_cover, createdFrom(image.getDrawable()));
	}

	/**
	 * Robolectric records the resource id each drawable was created from. A null drawable gives 0,
	 * which never equals the default cover.
	 */
	private static int createdFrom(Drawable drawable) {
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}
}
