/*
 * Runs the HTTP client against the local SdkServer, which answers a request sent to another host
 * by its path. An echo route shows what a form POST delivered, and an unrouted path shows how an
 * error reply is handled.
 */
package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		// The route answers with the method and the decoded name and d fields, so the test sees
		// whether encoding survived the trip.
		server.route("/test/echo", request -> request.method + " " + request.get("name") + " " + request.get("d"));
	}

	@Test
	public void formPostReachesTheStandInAtItsPath() {
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "张三"),
				new BasicNameValuePair("d", "a+b=c&"));
		String reply = HttpClientFactory.create(RuntimeEnvironment.getApplication())
				.post(form, "https://sdk-api.example/test/echo?", "key");
		assertEquals("POST 张三 a+b=c&", reply);
	}

	@Test
	public void anErrorStatusGivesAnEmptyReply() {
		// No route is set for /test/none, and doGet turns the resulting error status into an empty
		// string.
		assertEquals("", HttpClientFactory.getClient(RuntimeEnvironment.getApplication())
				.doGet("https://mgame.example/test/none?id=1"));
	}
}
