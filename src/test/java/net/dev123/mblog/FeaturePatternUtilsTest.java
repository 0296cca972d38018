package net.dev123.mblog;

import static org.junit.Assert.assertEquals;

import net.dev123.commons.ServiceProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

public class FeaturePatternUtilsTest {

	@Test
	public void mentionPatternFindsEveryNickname() {
		String post = "//@张三:好课 @li_si 看看 #话题# @王五2";
		Matcher m = FeaturePatternUtils.getMentionPattern(ServiceProvider.Sina).matcher(post);
		ArrayList<String> names = new ArrayList<String>();
		while (m.find()) {
			names.add(m.group().substring(1));
		}
		assertEquals(Arrays.asList("张三", "li_si", "王五2"), names);
	}
}
