// Stand-in for the app's API server: everything kept in memory, for runs and tests.
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import static java.nio.charset.StandardCharsets.*;

/** Answers every request with {"Code","Message","Data"}, Code 0 meaning success. State is guarded by this. */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final Map<String, String[]> users = new HashMap<>();      // email -> {password, nickname}
    private final Map<String, String> tokens = new HashMap<>();       // token -> email
    private final Map<String, Set<String>> friends = new HashMap<>(); // email -> friends' emails
    private final Map<String, Set<String>> applies = new HashMap<>(); // email -> applicants to it
    private final List<Msg> messages = new ArrayList<>();             // oldest first
    private final Map<String, byte[]> files = new HashMap<>();        // name -> bytes
    private long nextId = 1;
    private HttpServer http;
    private ExecutorService executor;

    private record Msg(long id, String sender, String receiver, String content, int type, long time) {
        boolean between(String a, String b) {
            return sender.equals(a) && receiver.equals(b) || sender.equals(b) && receiver.equals(a);
        }
    }

    /** A refused request, answered with this code and message. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public ApiServer start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.setExecutor(executor = Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    public synchronized void addUser(String email, String password, String nickname) {
        users.put(email, new String[] {password, nickname});
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                byte[] bytes;
                synchronized (this) { bytes = files.get(path.substring(6)); }
                String type = URLConnection.guessContentTypeFromName(path);
                if (bytes == null) ex.sendResponseHeaders(404, -1);
                else reply(ex, type != null ? type : "application/octet-stream", bytes);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes(), img = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) img = parseMultipart(body, type, form);
            else parseForm(new String(body, UTF_8), form);
            Map<String, Object> answer;
            try {
                Object data = dispatch(path, ex.getRequestHeaders().getFirst("token"), form, img);
                answer = obj("Code", 0, "Message", "ok", "Data", data);
            } catch (Fail f) {
                answer = obj("Code", f.code, "Message", f.getMessage(), "Data", null);
            }
            reply(ex, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
        }
    }

    /** Runs one API call; img holds the uploaded bytes (file name in f under "img") or is null. */
    private synchronized Object dispatch(String path, String token, Map<String, String> f, byte[] img) {
        String email = f.get("email");
        if (path.equals("jwt/auth")) {
            String[] user = users.get(email);
            if (user == null || !user[0].equals(f.get("password"))) throw new Fail(1, "wrong email or password");
            String newToken = UUID.randomUUID().toString();
            tokens.put(newToken, email);
            return obj("token", newToken, "email", email, "username", user[1]);
        }
        String me = token == null ? null : tokens.get(token);
        if (me == null) throw new Fail(401, "not logged in");
        switch (path) {
            case "friend/apply" -> {
                if (!users.containsKey(email)) throw new Fail(2, "user does not exist");
                if (set(friends, me).contains(email)) throw new Fail(3, "already is friend");
                set(applies, email).add(me);
                return "ok";
            }
            case "friend/listApply" -> {
                return set(applies, me).stream()
                        .map(a -> obj("friendUserEmail", a, "friendUserNickname", users.get(a)[1])).toList();
            }
            case "friend/agree", "friend/refuse" -> {
                if (!set(applies, me).remove(email)) throw new Fail(4, "no such apply");
                if (path.equals("friend/agree")) {
                    set(applies, email).remove(me);
                    set(friends, me).add(email);
                    set(friends, email).add(me);
                }
                return email;
            }
            case "friend/delete", "chatMsg/clear" -> {
                checkFriend(me, email);
                messages.removeIf(m -> m.between(me, email));
                if (path.equals("chatMsg/clear")) return "ok";
                set(friends, me).remove(email);
                set(friends, email).remove(me);
                return email;
            }
            case "friend/list" -> {
                int size = num(f, "size", 20);
                return set(friends, me).stream().skip((num(f, "page", 1) - 1L) * size).limit(size)
                        .map(friend -> obj("friendUserEmail", friend, "friendUserNickname", users.get(friend)[1],
                                "latestChatMsg", chat(me, friend).reduce((a, b) -> b).orElse(null)))
                        .toList();
            }
            case "chatMsg/historyList" -> {
                checkFriend(me, email);
                var all = chat(me, email).toList();
                int size = num(f, "size", 20), end = Math.max(0, all.size() - (num(f, "page", 1) - 1) * size);
                return all.subList(Math.max(0, end - size), end);
            }
            case "chatMsg/sendMsg", "chatMsg/sendControl" -> {
                String to = f.get("receiverEmail"), content = f.get("msgContent");
                checkFriend(me, to);
                if (img != null) {
                    int dot = f.get("img").lastIndexOf('.');
                    String name = nextId++ + (dot < 0 ? "" : f.get("img").substring(dot));
                    files.put(name, img);
                    content = baseUrl() + "files/" + name;
                }
                int type = path.equals("chatMsg/sendControl") ? 1 : num(f, "msgType", 1);
                Msg m = new Msg(nextId++, me, to, content, type, System.currentTimeMillis());
                messages.add(m);
                return view(m, me);
            }
            default -> throw new Fail(404, "unknown path " + path);
        }
    }

    /** The messages between me and other as seen by me, oldest first. */
    private Stream<Map<String, Object>> chat(String me, String other) {
        return messages.stream().filter(m -> m.between(me, other)).map(m -> view(m, me));
    }

    private void checkFriend(String me, String other) {
        if (!set(friends, me).contains(other)) throw new Fail(5, "not friends");
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new TreeSet<>());
    }

    /** A number field (at least 1), or dflt when absent. */
    private static int num(Map<String, String> f, String key, int dflt) {
        try {
            return Math.max(1, Integer.parseInt(f.getOrDefault(key, "" + dflt).trim()));
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad " + key);
        }
    }

    private static Map<String, Object> view(Msg m, String me) {
        return obj("id", m.id(), "senderEmail", m.sender(), "receiverEmail", m.receiver(), "msgContent", m.content(),
                "msgType", m.type(), "msgDirect", m.sender().equals(me) ? "send" : "receive", "msgDuration", 0,
                "msgCreateTime", m.time());
    }

    /** A JSON object from key, value, key, value... (ordered, nulls kept). */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
    }

    /** Puts text parts into form and the file name of part "img" under "img"; returns that part's bytes or null. */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> form) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) return null;
        // ISO-8859-1 keeps one char per byte; the leading CRLF makes all delimiters alike
        String data = "\r\n" + new String(body, ISO_8859_1), delim = "\r\n--" + b.group(1);
        byte[] img = null;
        for (int at = data.indexOf(delim), next; at >= 0 && !data.startsWith("--", at + delim.length()); at = next) {
            next = data.indexOf(delim, at + delim.length());
            int headEnd = data.indexOf("\r\n\r\n", at + delim.length());
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Matcher head = PART_NAME.matcher(data.substring(at, headEnd));
            if (!head.find()) continue;
            byte[] content = data.substring(headEnd + 4, next).getBytes(ISO_8859_1);
            if (head.group(2) == null) form.put(head.group(1), new String(content, UTF_8));
            else if (head.group(1).equals("img")) {
                form.put("img", head.group(2));
                img = content;
            }
        }
        return img;
    }

    private static void reply(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Options: --port N (default 8080), --user email:password:nickname (repeatable). */
    public static void main(String[] args) {
        ApiServer server = new ApiServer();
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String[] user = args[i + 1].split(":", 3);
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--user")) server.addUser(user[0], user[1], user[2]);
        }
        System.out.println(server.start(port).baseUrl());
    }
}
