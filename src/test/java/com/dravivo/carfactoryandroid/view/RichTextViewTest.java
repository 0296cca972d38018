/*
 * Sets a text holding a mention, a topic, a web link and an sgmels link, then clicks every
 * InternalURLSpan in order of position. It expects the listener to receive each span's own text,
 * in the order those parts appear in the text.
 */
package com.dravivo.carfactoryandroid.view;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.view.View;

import com.dorverix.geonlinelearning.utils.InternalURLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {

	@Test
	public void eachKindOfLinkIsASpanReportingItsText() {
		RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
		final List<String> clicked = new ArrayList<String>();
		view.setText("@小明 说 #新车# 见 http://example.com/a 或 sgmels://bulletin 。",
				new InternalURLSpan.InternalOnClickListener() {
					@Override
					public void onClick(View widget, CharSequence charText) {
						clicked.add(charText.toString());
					}
				});

		final Spanned text = (Spanned) view.getText();
		InternalURLSpan[] spans = text.getSpans(0, text.length(), InternalURLSpan.class);
		// getSpans does not promise to return spans in text order, so they are sorted by start to
		// make the click order match the expected list.
		Arrays.sort(spans, new Comparator<InternalURLSpan>() {
			@Override
			public int compare(InternalURLSpan a, InternalURLSpan b) {
				return text.getSpanStart(a) - text.getSpanStart(b);
			}
		});
		for (InternalURLSpan span : spans) {
			span.onClick(view);
		}

		assertEquals(Arrays.asList("@小明", "#新车#", "http://example.com/a", "sgmels://bulletin"), clicked);
	}
}
