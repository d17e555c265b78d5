package com.braverex.mobile.bms.batman.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import server.ServerReplacement;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads javax.net.ssl.trustStore
public class ExecuteSecurePostTest {
	@Test
	public void postsToTheServerOverHttpsOnly() throws Exception {
		ServerReplacement server = ServerReplacement.start(0, 0);
		// Must be set before the first HTTPS connection. The JDK builds its default SSL context
		// once, from these properties.
		System.setProperty("javax.net.ssl.trustStore", server.keyStore());
		System.setProperty("javax.net.ssl.trustStorePassword", server.keyPassword());
		try {
			ExecuteSecurePost post = new ExecuteSecurePost();
			assertEquals("result:1\n", post.executeHttpsPost(server.httpsBaseUrl() + "gcmReportUrl", "command_id=7&status=1"));
			// Plain HTTP gets an empty answer and reaches no report, as the single report below
			// shows.
			assertEquals("", post.executeHttpsPost(server.baseUrl() + "gcmReportUrl", "command_id=8&status=1"));
			assertEquals(1, server.reports().size());
			assertEquals("7", server.reports().get(0).get("command_id"));
		} finally {
			// Cleared so later tests in the same JVM do not inherit this trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			server.stop();
		}
	}
}
