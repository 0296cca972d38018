/*
 * Robolectric test of a trainee's training history. It waits for both pager pages to fill, pulls
 * up on the second page to load one more row, and opens a row's detail to check its title and
 * place.
 */
package com.dravivo.carfactoryandroid;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorverix.geonlinelearning.fragments.MyOverTrainFrag;

import org.junit.Test;

public class TrainHistoryActivityTest extends TrainingTestCase {

	@Test
	public void myTrainingsPageByStateAndOpenTheirDetail() throws Exception {
		signIn("lina", "ln123456");
		Activity history = open(new Intent(app, TrainHistoryActivity.class));
		waitForRows(pageList(history, 0), 2);
		ListView over = pageList(history, 1);
		waitForRows(over, 5);
		((MyOverTrainFrag) page(history, 1)).onPullUpToRefresh(pullList(page(history, 1).getView()));
		waitForRows(over, 6);

		// Item clicks count header views, while row() skips them. So data row 0 is clicked at
		// position getHeaderViewsCount().
		over.performItemClick(row(over, 0), over.getHeaderViewsCount(), 0);
		Activity detail = open(waitForStarted(MyTrainDetailActivity.class));
		waitForText(detail, "试乘试驾规范");
		waitForText(detail, "培训地点：上海培训中心201教室");
	}
}
