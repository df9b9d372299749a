// Stands in for the maker's tools server: GET /h5/api/tools/groupByType?weishiAppId=X answers the
// app's tools from the catalogue file stubs/standin/tools.tsv (columns name, type, appId; the path can
// be set with -Dstandin.tools.catalogue), grouped by type in file order.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ToolsServer {

    /** Starts the server on 127.0.0.1:port once per JVM. */
    public static synchronized void start(int port) {
        if (System.getProperty("standin.tools.started") != null) return;
        try {
            HttpServer server = HttpServer.create();
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException alreadyRunning) {
                System.setProperty("standin.tools.started", "true");
                return;
            }
            server.createContext("/h5/api/tools/groupByType", ToolsServer::groupByType);
            CloudServer.startDaemon(server);
            System.setProperty("standin.tools.started", "true");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void groupByType(HttpExchange exchange) throws IOException {
        String appId = CloudServer.form(exchange.getRequestURI().getRawQuery()).get("weishiAppId");
        String json;
        if (appId == null || appId.isEmpty()) {
            json = "{\"code\":400,\"msg\":\"weishiAppId不能为空\",\"data\":null}";
        } else {
            Map<String, StringJoiner> groups = new LinkedHashMap<>();
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("standin.tools.catalogue", "stubs/standin/tools.tsv")));
            for (String line : lines.subList(1, lines.size())) {
                String[] columns = line.trim().split("\t");
                if (columns.length == 3 && columns[2].equals(appId)) {
                    groups.computeIfAbsent(columns[1], type -> new StringJoiner(",")).add("{\"name\":" + quote(columns[0]) + "}");
                }
            }
            StringJoiner data = new StringJoiner(",", "[", "]");
            groups.forEach((type, tools) -> data.add("{\"typeName\":" + quote(type) + ",\"tools\":[" + tools + "]}"));
            json = "{\"code\":200,\"msg\":\"success\",\"data\":" + data + "}";
        }
        CloudServer.send(exchange, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
