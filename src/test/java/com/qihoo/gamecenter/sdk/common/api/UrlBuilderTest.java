/*
 * Checks request signing and reply parsing without a network. build orders the non-empty
 * parameters by name and appends an MD5 sign taken over their values joined with the key.
 * PasswordEncoder yields the plain MD5 hex of a password. parseResponse returns only replies that
 * are JSON objects.
 */
package com.qihoo.gamecenter.sdk.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {
	@Test
	public void signsNonEmptyParamsInNameOrderWithTheKeyLast() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", "新 名");
		params.put("method", "UserIntf.modifyNickName");
		params.put("des", "0");
		params.put("empty", "");
		String url = UrlBuilder.build(params, "k1");
		// Values are form-encoded in the query, as UTF-8 with space as +, while the sign is taken
		// over the raw values in name order (des, method, nickname) followed by k1.
		assertEquals("https://account.example/intf?des=0&method=UserIntf.modifyNickName"
				+ "&nickname=%E6%96%B0+%E5%90%8D&sign=" + Md5Util.md5("0UserIntf.modifyNickName新 名k1"), url);
	}

	@Test
	public void digestsAreLowercaseHexAndPasswordsAreTheirMd5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
		assertEquals(Md5Util.md5("Secret1"), PasswordEncoder.encode("Secret1"));
	}

	@Test
	public void repliesThatAreNoJsonObjectGiveNull() {
		// Surrounding whitespace and the newline are trimmed before the reply is returned.
		assertEquals("{\"errno\":0}", UrlBuilder.parseResponse("https://account.example/intf?a=1", " {\"errno\":0}\n"));
		assertNull(UrlBuilder.parseResponse("https://account.example/intf?a=1", "<html>502</html>"));
	}
}
