package com.dorverix.geonlinelearning.utils;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A link span in rich text (@name, #topic#, http or sgmels:// links): a tap reports the text the
 * span covers to the listener.
 */
public class InternalURLSpan extends ClickableSpan {

	public interface InternalOnClickListener {
		public void onClick(View widget, CharSequence charText);
	}

	private InternalOnClickListener listener;

	public InternalURLSpan(InternalOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (listener == null) {
			return;
		}
		// Works only on a TextView showing Spanned text. The span's own start and end pick out the
		// tapped text.
		Spanned text = (Spanned) ((TextView) widget).getText();
		listener.onClick(widget, text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)));
	}
}
