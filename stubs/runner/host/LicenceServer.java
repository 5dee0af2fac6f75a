// Stand-in for the plug-ins' licence servers (not to be reached from here): answers every check with a refusal, over
// http in checkYam's form (code/data.state) and over https in checkVelrotor's form (Type/Content). Its addresses are the
// settings velrotor.licence.yam and velrotor.licence.velrotor; its certificate is target/licence.p12, which the build
// makes and the run's javax.net.ssl settings trust.
package host;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicenceServer {

    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("licence server refusing at " + System.getProperty("velrotor.licence.yam") + " and "
                + System.getProperty("velrotor.licence.velrotor"));
    }

    /** Starts both servers once per process, on the ports that the settings name. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer yam = HttpServer.create(address("velrotor.licence.yam"), 0);
        yam.createContext("/tb/plugin/get-or-insert", exchange -> reply(exchange, refusal("code", 0, "data",
                new JSONObject().fluentPut("state", false))));
        yam.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/licence.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer velrotor = HttpsServer.create(address("velrotor.licence.velrotor"), 0);
        velrotor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        velrotor.createContext("/api/Reg/CheckReg", exchange -> reply(exchange, refusal("Type", 403, "Content",
                "Not registered: " + query(exchange.getRequestURI(), "nameSpace") + " may not use plug-in "
                        + query(exchange.getRequestURI(), "plugInStoreId"))));
        velrotor.start();
        started = true;
    }

    private static InetSocketAddress address(String setting) {
        URI uri = URI.create(System.getProperty(setting));
        return new InetSocketAddress(uri.getHost(), uri.getPort());
    }

    private static JSONObject refusal(String codeKey, int code, String dataKey, Object data) {
        return new JSONObject().fluentPut(codeKey, code).fluentPut(dataKey, data);
    }

    private static String query(URI uri, String name) {
        for (String pair : String.valueOf(uri.getQuery()).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, JSONObject body) throws java.io.IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
