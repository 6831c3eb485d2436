/*
 * Stand-in server for the online services the app calls and that can't be reached here: the
 * dictionary (/suggest), the English voice service (/dictvoice) and the Chinese speech service
 * (/gettts). The app is pointed at it with the system property ecdict.server=http://127.0.0.1:PORT.
 * No speech engine is rebuilt: a "recording" is the bytes of what was asked for.
 * Start it from the project folder, as it reads stubs/words.txt: java stubs/DictServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DictServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Serves on 127.0.0.1 at port (0 for a free one) until stopped.
     */
    public static HttpServer start(int port) throws IOException {
        Map<String, String> words = new LinkedHashMap<>();
        // One word a line: the word, a tab, its translation with "\n" where a line breaks.
        for (String line : Files.readAllLines(Paths.get("stubs", "words.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 2);
            words.put(fields[0], fields[1].replace("\\n", "\n"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The entries whose word starts with the query, case aside.
        server.createContext("/suggest", exchange -> {
            String query = parameter(exchange, "q").toLowerCase(Locale.ROOT);
            StringBuilder entries = new StringBuilder();
            for (Map.Entry<String, String> word : words.entrySet()) {
                if (word.getKey().startsWith(query)) {
                    entries.append(entries.length() == 0 ? "" : ",")
                            .append("{\"entry\":").append(quote(word.getKey()))
                            .append(",\"explain\":").append(quote(word.getValue())).append("}");
                }
            }
            answer(exchange, "{\"data\":{\"entries\":[" + entries + "],\"query\":" + quote(query) + "}}");
        });
        server.createContext("/dictvoice", exchange ->
                answer(exchange, "type=" + parameter(exchange, "type") + " audio=" + parameter(exchange, "audio")));
        server.createContext("/gettts", exchange -> answer(exchange, "text=" + parameter(exchange, "text")));
        server.start();
        return server;
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
