// Stand-in for the dev123 microblog library's FeaturePatternUtils (no registry serves it).
package net.dev123.mblog;

import net.dev123.commons.ServiceProvider;

import java.util.regex.Pattern;

public class FeaturePatternUtils {

	/**
	 * Matches a mention "@nickname": an '@' and the name's letters, digits, '_', '-' and CJK
	 * characters, so the match stops at a space, ':' or other punctuation. group() is the whole
	 * mention, the name being group().substring(1).
	 */
	public static Pattern getMentionPattern(ServiceProvider provider) {
		return Pattern.compile("@[-\\w\\u4E00-\\u9FA5]+");
	}
}
