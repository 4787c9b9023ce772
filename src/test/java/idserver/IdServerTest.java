package idserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;

public class IdServerTest {
    @After
    public void stopServer() {
        IdServer.stop();
    }

    @Test
    public void answersARegistrationOverHttpsTrustedThroughTheTrustStore() throws Exception {
        String base = IdServer.start(0);

        HttpsURLConnection connection = (HttpsURLConnection) new URL(base + "/api/account/create").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The form carries the email percent-encoded, while pin looks it up decoded.
            out.write("lang=en&accept_marketing=false&email=new%40example.com".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals(200, connection.getResponseCode());
        assertEquals("{\"ok\":true,\"data\":{}}",
                new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(IdServer.pin("new@example.com").matches("[0-9]{6}"));
    }
}
