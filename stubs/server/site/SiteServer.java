// Stand-in for the site's server, www.site07.example: it answers links.php, up.txt, new.txt, new.html and
// up.html from the files in stubs/site (or in the folder that the property site.dir names). It runs on this
// machine as the proxy that the JVM's settings name: http through http.proxyHost/http.proxyPort, and https
// through a CONNECT tunnel at https.proxyHost/https.proxyPort, whose certificate goes into a trust store that
// javax.net.ssl.trustStore names. The app's own code is not changed for it.
package site;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class SiteServer {

    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** The site's files by name; a test may change them before the app asks. */
    public final Map<String, String> files = new HashMap<>();
    public final MockWebServer http = new MockWebServer();
    public final MockWebServer https = new MockWebServer();

    public SiteServer start() throws Exception {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        File dir = new File(System.getProperty("site.dir", "stubs/site"));
        for (File file : dir.listFiles()) {
            files.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse();
                }
                // Through the proxy the request line holds the whole URL; inside the tunnel just the path.
                String path = request.getRequestLine().split(" ")[1];
                String body = files.get(path.substring(path.lastIndexOf('/') + 1));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        http.setDispatcher(dispatcher);
        https.setDispatcher(dispatcher);

        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("www.site07.example").build();
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("site", certificate.certificate());
        File store = File.createTempFile("site", ".jks");
        store.deleteOnExit();
        try (OutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        http.start();
        https.start();
        System.setProperty("http.proxyHost", http.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", https.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        return this;
    }

    public void stop() throws Exception {
        http.shutdown();
        https.shutdown();
    }
}
