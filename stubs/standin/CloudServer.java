// Stands in for Alibaba Cloud's vision services as FixPicture reaches them through the aliyun SDKs:
// openplatform's AuthorizeFileUpload, the OSS form upload and object download, and the ColorizeImage,
// EnhanceFace, SegmentBody and SegmentCommodity calls. Image AI is not rebuilt: the result image is
// the uploaded image itself, stored again and served. No key or signature is checked.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {

    static final String BUCKET = "viapi-standin";
    static final String OSS_ENDPOINT = "oss-cn-shanghai.aliyuncs.com";
    static final String OSS_HOST = BUCKET + "." + OSS_ENDPOINT;
    static final String[] HTTPS_HOSTS = {"openplatform.aliyuncs.com", "imageenhan.cn-shanghai.aliyuncs.com",
            "facebody.cn-shanghai.aliyuncs.com", "imageseg.cn-shanghai.aliyuncs.com"};
    static final List<String> IMAGE_ACTIONS = Arrays.asList("ColorizeImage", "EnhanceFace", "SegmentBody", "SegmentCommodity");
    static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    /** Starts HTTP on 127.0.0.1:80 (OSS) and HTTPS on 127.0.0.1:443 (APIs) once per JVM. */
    public static synchronized void start() {
        if (System.getProperty("standin.cloud.started") != null) return;
        try {
            HttpsServer https = HttpsServer.create();
            HttpServer http = HttpServer.create();
            try {
                https.bind(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException alreadyRunning) {
                System.setProperty("standin.cloud.started", "true");
                return;
            }
            try {
                http.bind(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException alreadyRunning) {
                https.stop(0);
                System.setProperty("standin.cloud.started", "true");
                return;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
                @Override
                public void configure(HttpsParameters params) {
                    // RSA key exchange only: the JDK's TLS then needs no EC or XDH key pairs, which a
                    // Conscrypt provider standing first (as under Robolectric) fails to make for it.
                    params.setProtocols(new String[]{"TLSv1.2"});
                    params.setCipherSuites(new String[]{"TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384"});
                }
            });
            https.createContext("/", CloudServer::api);
            http.createContext("/", CloudServer::oss);
            startDaemon(https);
            startDaemon(http);
            System.setProperty("standin.cloud.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void startDaemon(HttpServer server) throws InterruptedException {
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread takes its daemon status from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Makes a fresh key pair and certificate, and writes the trust store the JVM is pointed at. */
    static SSLContext sslContext() throws Exception {
        byte[] random = new byte[18];
        new SecureRandom().nextBytes(random);
        char[] password = Base64.getEncoder().encodeToString(random).toCharArray();
        File keys = File.createTempFile("standin", ".p12");
        keys.delete();
        ProcessBuilder keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
                "-ext", "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS), "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass:env", "STANDIN_PASSWORD").inheritIO();
        keytool.environment().put("STANDIN_PASSWORD", new String(password));
        if (keytool.start().waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, password);
        }
        keys.delete();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        File trustFile = new File(System.getProperty("javax.net.ssl.trustStore")).getAbsoluteFile();
        trustFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        // With a Conscrypt provider standing first the JDK's TLS classes fail to set up, so they are set up
        // here with it briefly taken out.
        Provider first = Security.getProviders()[0];
        boolean conscrypt = first.getName().equals("Conscrypt");
        if (conscrypt) Security.removeProvider("Conscrypt");
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt) Security.insertProviderAt(first, 1);
        }
        return context;
    }

    /** The HTTPS APIs: the action comes in the x-acs-action header, the parameters in query and form body. */
    static void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String action = exchange.getRequestHeaders().getFirst("x-acs-action");
        String requestId = UUID.randomUUID().toString().toUpperCase();
        if ("AuthorizeFileUpload".equals(action)) {
            String key = "upload/" + params.get("Product") + "/" + UUID.randomUUID();
            String policy = "{\"expiration\":\"" + Instant.now().plusSeconds(1800) + "\",\"conditions\":[[\"eq\",\"$key\",\"" + key + "\"]]}";
            send(exchange, 200, "application/json;charset=utf-8", ("{\"RequestId\":\"" + requestId
                    + "\",\"AccessKeyId\":\"standin\",\"Bucket\":\"" + BUCKET + "\",\"Endpoint\":\"" + OSS_ENDPOINT
                    + "\",\"ObjectKey\":\"" + key + "\",\"EncodedPolicy\":\""
                    + Base64.getEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8))
                    + "\",\"Signature\":\"unchecked\",\"UseAccelerate\":false}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!IMAGE_ACTIONS.contains(action)) {
            error(exchange, 404, requestId, "InvalidAction.NotFound", "The action " + action + " is not served.");
            return;
        }
        URI imageUrl = URI.create(params.getOrDefault("ImageURL", ""));
        byte[] image = OSS_HOST.equals(imageUrl.getHost()) ? OBJECTS.get(imageUrl.getPath().substring(1)) : null;
        if (image == null) {
            error(exchange, 400, requestId, "InvalidImage.Download", "The image at ImageURL can not be read.");
            return;
        }
        String type = imageType(image);
        if (type == null) {
            error(exchange, 400, requestId, "InvalidImage.Format", "The image is neither JPEG nor PNG.");
            return;
        }
        String key = "result/" + action + "/" + UUID.randomUUID() + "." + type;
        OBJECTS.put(key, image.clone());
        send(exchange, 200, "application/json;charset=utf-8", ("{\"RequestId\":\"" + requestId
                + "\",\"Data\":{\"ImageURL\":\"http://" + OSS_HOST + "/" + key + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    /** OSS: a multipart form POST stores the file under its key; a GET reads an object back. */
    static void oss(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
            String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Map<String, String> fields = new HashMap<>();
            for (String part : body.split(Pattern.quote("\r\n--" + boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd > 0 && name.find() && name.start() < headerEnd) fields.put(name.group(1), part.substring(headerEnd + 4));
            }
            byte[] file = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
            OBJECTS.put(fields.get("key"), file);
            StringBuilder etag = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("MD5").digest(file)) etag.append(String.format("%02X", b));
            } catch (Exception e) {
                throw new IOException(e);
            }
            // The reply is always 201 with a PostResponse body, whatever success_action_status the
            // form sends. OSS answers 204 with no body unless the form asks for 201 or 200.
            send(exchange, 201, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PostResponse><Bucket>"
                    + BUCKET + "</Bucket><Location>http://" + OSS_HOST + "/" + fields.get("key") + "</Location><Key>"
                    + fields.get("key") + "</Key><ETag>\"" + etag + "\"</ETag></PostResponse>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] object = OBJECTS.get(exchange.getRequestURI().getPath().substring(1));
        if (object == null) {
            // Only Code and Message are given here, while OSS error replies also carry RequestId
            // and HostId.
            send(exchange, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The object does not exist.</Message></Error>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The content type is guessed from the first bytes of the object. OSS instead serves the
        // Content-Type that was stored with the object at upload.
        String type = imageType(object);
        send(exchange, 200, type == null ? "application/octet-stream" : "image/" + type, object);
    }

    static String imageType(byte[] data) {
        if (data.length >= 8 && Arrays.equals(Arrays.copyOf(data, 8), new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'})) return "png";
        if (data.length >= 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) return "jpeg";
        return null;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null) for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) map.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void error(HttpExchange exchange, int status, String requestId, String code, String message) throws IOException {
        send(exchange, status, "application/json;charset=utf-8", ("{\"RequestId\":\"" + requestId + "\",\"Code\":\""
                + code + "\",\"Message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
