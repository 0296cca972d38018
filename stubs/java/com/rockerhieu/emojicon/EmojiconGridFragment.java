// Stand-in for the emojicon library's EmojiconGridFragment (rockerhieu; no registry serves it).
// The emoji grid itself lives in EmojiconsFragment here; this class keeps the click listener
// interface the hosting Activity implements.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
