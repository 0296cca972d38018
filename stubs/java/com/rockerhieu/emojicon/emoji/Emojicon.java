// Stand-in for the emojicon library's Emojicon (rockerhieu; no registry serves it).
// One emoji, held as its text.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
