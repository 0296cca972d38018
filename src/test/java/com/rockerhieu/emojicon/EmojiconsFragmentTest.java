package com.rockerhieu.emojicon;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiconsFragmentTest {

	private static final Emojicon SMILE = Emojicon.fromCodePoint(0x1F600);

	@Test
	public void inputInsertsAtCursorAndBackspaceRemovesTheEmoji() {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		editText.setText("ab");
		editText.setSelection(1);

		EmojiconsFragment.input(editText, SMILE);
		assertEquals("a\uD83D\uDE00b", editText.getText().toString());

		EmojiconsFragment.backspace(editText);
		assertEquals("ab", editText.getText().toString());
		assertEquals(1, editText.getSelectionStart());
	}

	@Test
	public void inputAndBackspaceReplaceTheSelection() {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		editText.setText("abcd");
		editText.setSelection(1, 3);
		EmojiconsFragment.input(editText, SMILE);
		assertEquals("a\uD83D\uDE00d", editText.getText().toString());

		editText.setSelection(0, 1);
		EmojiconsFragment.backspace(editText);
		assertEquals("\uD83D\uDE00d", editText.getText().toString());
	}
}
