/*
 * Starts a local HTTP server that records each request's method, path, Content-Type and body.
 * Before the clients are created, the api.base.url property is set to point at that server. One
 * request each is then sent through JwtApi, DetailApi and ChatApi, checking a form-encoded POST, a
 * GET with a query parameter and a multipart upload.
 */
package api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void requestsCarryTheirDocumentedShape() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                    + "\n" + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 means no response body; the test only checks what was sent.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // A LinkedHashMap keeps insertion order, so the encoded body lists email before
            // password, as the assertion expects.
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("email", "ann@example.com");
            fields.put("password", "secret");
            ApiClient.create(JwtApi.class).auth(fields).blockingFirst();
            ApiClient.create(DetailApi.class).fetchDetails("com.example").blockingFirst();
            ApiClient.create(ChatApi.class).sendMediaMsg(MultipartBody.Part.createFormData("img", "a.png",
                    RequestBody.create(MediaType.parse("image/png"), new byte[] {1})),
                    RequestBody.create(null, "2"), RequestBody.create(null, "bob@example.com")).blockingFirst();
        } finally {
            // Stopped in finally, so the server is closed even when a call throws.
            server.stop(0);
        }
        // Form encoding turns the @ in the email into %40.
        assertEquals("POST /jwt/auth application/x-www-form-urlencoded\nemail=ann%40example.com&password=secret", seen.get(0));
        // A GET has no body and no Content-Type, so the header prints as null and nothing follows
        // the newline.
        assertEquals("GET /details?id=com.example null\n", seen.get(1));
        String media = seen.get(2);
        assertTrue(media, media.startsWith("POST /chatMsg/sendMsg multipart/form-data"));
        assertTrue(media, media.contains("name=\"img\"; filename=\"a.png\"") && media.contains("name=\"msgType\"")
                && media.contains("name=\"receiverEmail\"") && media.contains("bob@example.com"));
    }
}
