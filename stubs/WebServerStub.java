// Stand-in for the two web servers that ServiceRemind talks to and that can't be reached here:
// the vendor's site, whose /android/ServiceRemind.txt holds the online version number, and the
// backup server (/serviceremind/index.php takes records and settings; /serviceremind/<folder>/
// ServiceRemind.dat and .set give them back). Everything lives as plain files under FOLDER.
// Start: java stubs/WebServerStub.java PORT FOLDER   (on loopback; PORT 0 takes a free port; prints the port)
// The app is pointed at it with -Dserviceremind.server=http://localhost:PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class WebServerStub {

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[1]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/serviceremind/index.php")) {
            // The version file and the backed-up files are served as they are.
            Path file = root.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }

        Map<String, String> query = new HashMap<>();
        // Split first, then decode each name and value, as a PHP server reads its query.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String folder = query.get("folder");
        Path dir = root.resolve("serviceremind").resolve(folder);
        Files.createDirectories(dir);

        String reply;
        if (query.containsKey("settings")) {
            Files.writeString(dir.resolve("ServiceRemind.set"), query.get("settings") + "\n");
            reply = "Settings saved in " + folder;
        } else {
            // savetype N starts the folder's records anew, A appends one more.
            Path data = dir.resolve("ServiceRemind.dat");
            StandardOpenOption mode = "A".equals(query.get("savetype"))
                    ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING;
            Files.writeString(data, query.get("data") + "\n", StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
            reply = "Record " + Files.readAllLines(data).size() + " saved in " + folder;
        }
        send(exchange, 200, (reply + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
