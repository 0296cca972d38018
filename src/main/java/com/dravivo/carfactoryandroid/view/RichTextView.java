package com.dravivo.carfactoryandroid.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorverix.geonlinelearning.utils.InternalURLSpan;
import com.dorverix.geonlinelearning.utils.Utils;

import net.dev123.commons.ServiceProvider;
import net.dev123.mblog.FeaturePatternUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView for community messages: http links, sgmels:// links, #topics# and @names become
 * clickable spans that report the text they cover. A tap off a link goes on to the parent view.
 */
public class RichTextView extends TextView {

	public RichTextView(Context context) {
		super(context);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(String text, InternalURLSpan.InternalOnClickListener listener) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		// Earlier patterns win where matches overlap, so an '@' inside a URL stays part of the URL
		addLinks(spannable, Utils.getHttpPattern(), listener);
		addLinks(spannable, Utils.getSGMPattern(), listener);
		addLinks(spannable, Utils.getTopicPattern(), listener);
		addLinks(spannable, FeaturePatternUtils.getMentionPattern(ServiceProvider.Sina), listener);
		setText(spannable);
	}

	private void addLinks(SpannableString spannable, Pattern pattern,
			InternalURLSpan.InternalOnClickListener listener) {
		Matcher m = pattern.matcher(spannable);
		while (m.find()) {
			if (spannable.getSpans(m.start(), m.end(), InternalURLSpan.class).length == 0) {
				spannable.setSpan(new InternalURLSpan(listener), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
				&& getText() instanceof Spanned && getLayout() != null) {
			Layout layout = getLayout();
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			InternalURLSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, InternalURLSpan.class);
			if (spans.length > 0 && x <= layout.getLineRight(line)) {
				if (action == MotionEvent.ACTION_UP) {
					spans[0].onClick(this);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
