// Stand-in for the emojicon library's EmojiconsFragment (rockerhieu; no registry serves it).
// A panel with a grid of emoji and a backspace key. Clicks go to the hosting Activity, which
// implements EmojiconGridFragment.OnEmojiconClickedListener and OnEmojiconBackspaceClickedListener
// and edits its text with input() and backspace().
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

public class EmojiconsFragment extends Fragment {

	// The emoticons block U+1F600..U+1F64F, one code point each.
	private static final int FIRST_EMOJI = 0x1F600;
	private static final int LAST_EMOJI = 0x1F64F;

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		float density = activity.getResources().getDisplayMetrics().density;

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.parseColor("#f0f0f0"));

		TextView backspace = new TextView(activity);
		backspace.setText("⌫");
		backspace.setTextSize(22);
		backspace.setGravity(Gravity.CENTER);
		backspace.setPadding((int) (16 * density), (int) (4 * density), (int) (16 * density), (int) (4 * density));
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) activity).onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backspaceParams.gravity = Gravity.RIGHT;
		panel.addView(backspace, backspaceParams);

		final ArrayList<Emojicon> emojicons = new ArrayList<Emojicon>();
		ArrayList<String> texts = new ArrayList<String>();
		for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
			Emojicon emojicon = Emojicon.fromCodePoint(codePoint);
			emojicons.add(emojicon);
			texts.add(emojicon.getEmoji());
		}
		GridView grid = new GridView(activity);
		grid.setNumColumns(7);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) super.getView(position, convertView, parent);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(24);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (activity instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
					((EmojiconGridFragment.OnEmojiconClickedListener) activity).onEmojiconClicked(emojicons.get(position));
				}
			}
		});
		panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return panel;
	}

	/** Puts the emoji in place of the selection, or at the cursor (at the end when there is none). */
	public static void input(EditText editText, Emojicon emojicon) {
		// A null editText or emojicon throws here, while the library's input returns without
		// change.
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	/** Deletes the selection, or the one character (code point) before the cursor, as a DEL key would. */
	public static void backspace(EditText editText) {
		// This edits the text directly, so key listeners on the field see nothing; the library's
		// backspace dispatches a DEL key event instead.
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			return;
		}
		int from = Math.min(start, end);
		int to = Math.max(start, end);
		if (from == to) {
			if (from == 0) {
				return;
			}
			from = Character.offsetByCodePoints(editText.getText(), to, -1);
		}
		editText.getText().delete(from, to);
	}
}
