/*
 * Tests HttpManager's shared HTTP API against a MockWebServer on loopback. It covers a GET with
 * encoded query parameters and the library's User-Agent, and a multipart PUT whose single
 * octet-stream part goes out as the raw body. It also covers one retry after a server error, a
 * refused connection surfaced as HttpException code 1001, and a lost connection under a custom
 * settings domain. The server starts on a free port before each test and is shut down after it.
 */
package com.ju.lib.datacommunication.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.request.HiMultipartBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The HTTP library as the log SDK calls it: HttpManager.getHttpApi() against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * JUnit creates a new instance per test, so queued responses and request counts do not carry
     * between tests.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; server.url() then builds URLs against it.
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getSendsQueryParametersAndReturnsTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("<strategy/>"));

        HiResponse response = HttpManager.getHttpApi().get()
                .url(server.url("/log/strategy").toString())
                .addQueryParams("appKey", "key 1")
                .addQueryParams("policySeq", "0")
                .execute();

        // takeRequest waits up to 5 seconds and returns null on timeout, so a missing request
        // fails the next line.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        // The space in "key 1" is percent-encoded as %20, and the parameters keep the order in
        // which they were added.
        assertEquals("/log/strategy?appKey=key%201&policySeq=0", request.getPath());
        assertEquals(Version.userAgent(), request.getHeader("User-Agent"));
        assertTrue(response.isSuccessful());
        assertEquals("<strategy/>", response.getBody().string());
    }

    @Test
    public void putSendsTheMultipartBytesAsOctetStream() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        byte[] data = {0x1f, (byte) 0x8b, 0, 42, -1};
        // The body has a single part. The assertions show it goes out unwrapped, with the part's
        // type as Content-Type and a Content-Length of 5, the length of data.
        HiMultipartBody body = new HiMultipartBody.Builder()
                .setType("application/octet-stream")
                .addPart(HiRequest.createBody("application/octet-stream", data))
                .build();

        HiResponse response = HttpManager.getHttpApi().put()
                .url(server.url("/log/upload").toString())
                .body(body)
                .execute();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", request.getMethod());
        assertEquals("application/octet-stream", request.getHeader("Content-Type"));
        assertEquals(String.valueOf(data.length), request.getHeader("Content-Length"));
        // The received bytes match exactly, including the negative values, so the part is sent
        // without re-encoding.
        assertArrayEquals(data, request.getBody().readByteArray());
        assertTrue(response.isSuccessful());
    }

    @Test
    public void serverErrorIsRetriedOnceThenHandedToTheCaller() throws Exception {
        // Two 500 replies are queued. A request count of 2 shows one retry. The caller then gets
        // the second reply's body and no exception for the error status.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("first"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("second"));

        HiResponse response = HttpManager.getHttpApi().get()
                .url(server.url("/log/strategy").toString())
                .execute();

        assertEquals(2, server.getRequestCount());
        assertFalse(response.isSuccessful());
        assertEquals(500, response.getCode());
        assertEquals("second", response.getBody().string());
    }

    @Test
    public void refusedConnectionFailsWithConnectError() throws Exception {
        String url = server.url("/log/upload").toString();
        // The URL is taken before shutdown, so the call targets a port that no longer accepts
        // connections.
        server.shutdown();

        // The failure surfaces as HttpException with code 1001, keeping the ConnectException as
        // its cause.
        try {
            HttpManager.getHttpApi().put()
                    .url(url)
                    .body(HiRequest.createBody("application/octet-stream", new byte[]{1}))
                    .execute();
            fail("a refused connection must fail");
        } catch (HttpException e) {
            assertEquals(1001, e.getCode());
            assertTrue(e.getCause() instanceof ConnectException);
        }
    }

    @Test
    public void networkErrorUnderCustomDomainIsNotSentAgain() throws Exception {
        // setupHttpApi replaces the shared configuration, so the finally block restores a default
        // HttpConfig for later tests in the same JVM.
        HttpManager.setupHttpApi(new HttpConfig().setCustomSettingsDomain("example.test"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        // The third reply would succeed. The count of 2 shows that only two requests reached the
        // server, so the third reply is not taken and the call fails instead.
        server.enqueue(new MockResponse().setBody("sent again"));

        try {
            HttpManager.getHttpApi().get().url(server.url("/log/strategy").toString()).execute();
            fail("a lost connection must fail");
        } catch (HttpException e) {
            assertEquals(2, server.getRequestCount());
        } finally {
            HttpManager.setupHttpApi(new HttpConfig());
        }
    }
}
