// Stands in for the course servers (courses.example, course.example, course-server.example, mlearning.example):
// one small HTTP server, reached through the JVM's http.proxyHost/http.proxyPort, with the seed data of seed.json
// beside it and everything else (students, comments, wrong answers, notices, feedback, uploads) kept in memory.
package courseserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CourseServer {
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/", NS = "http://ws.courses.example/";
    static final List<String> HOSTS = List.of("courses.example", "course.example", "course-server.example",
            "mlearning.example", "127.0.0.1", "localhost");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static { // the JDK server otherwise waits ~40 ms per reply (Nagle + delayed ACK); read when its first server starts
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    // Seed shapes (seed.json); Student is also the Student JSON of the wire.
    static class Seed { List<Course> courses; List<Notice> notices; List<Student> students; List<Map<String, String>> comments; }
    static class Course { int id; String name, picture, pubtime, teacher; List<Link> links = List.of(); List<Chapter> chapters; }
    static class Link { String link, uploader, name; }
    static class Chapter { int id; String title; List<Video> videos; }
    static class Video { int id; String name, introduce = "", url = "./video1.mp4"; List<Question> questions = List.of(); }
    static class Question { int id; String subject, a, b, c, d, answer; }
    static class Notice { String content, uploader, time; int course; }
    static class Student { int id; String sno = "", name = "", password = "", mail = "", phone = "", head = ""; }
    static class Comment {
        int id, courseId, sendUser; String sendUserName, sendUserHead; int toUser; String content, sendTime; int floorOne, floorTwo;
    }
    record Wrong(int id, String user, Question q) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Course> courses;
    private final Map<Integer, Video> videos = new HashMap<>();
    private final Map<Integer, Question> questions = new HashMap<>();
    private final List<Notice> notices;
    private final List<Student> students;
    private final List<Comment> comments = new ArrayList<>();
    private final List<Wrong> wrongs = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextWrong = 1, nextUpload = 1000;

    private CourseServer(int port) throws IOException {
        Seed seed;
        try (InputStream in = CourseServer.class.getResourceAsStream("/courseserver/seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        courses = seed.courses;
        notices = new ArrayList<>(seed.notices);
        students = new ArrayList<>(seed.students);
        for (Course c : courses)
            for (Chapter ch : c.chapters)
                for (Video v : ch.videos) {
                    videos.put(v.id, v);
                    for (Question q : v.questions) questions.put(q.id, q);
                }
        for (Map<String, String> m : seed.comments) insertComment(m, Long.parseLong(m.get("time")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static CourseServer start(int port) throws IOException { return new CourseServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Feedback entries in order, each with type, content, from, version. */
    public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }

    /** Question ids of that student's wrong-answer records, in record order. */
    public synchronized List<Integer> wrongQuestionIds(int studentId) {
        List<Integer> ids = new ArrayList<>();
        for (Wrong w : wrongs) if (w.user.equals(String.valueOf(studentId))) ids.add(w.q.id);
        return ids;
    }

    /** Notices oldest first, each with content, uploader, c_pubtime, course. */
    public synchronized List<Map<String, String>> notices() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Notice n : sortedNotices())
            out.add(Map.of("content", n.content, "uploader", n.uploader, "c_pubtime", n.time, "course", "" + n.course));
        return out;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("CourseServer on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/") || path.startsWith("./")) path = path.substring(path.startsWith("/") ? 1 : 2);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!HOSTS.contains(host.toLowerCase())) send(ex, 404, "text/plain; charset=utf-8", bytes("unknown host"));
            else if (path.endsWith("platform/ServicePort") && ex.getRequestMethod().equals("POST")) soap(ex, body);
            else if (path.endsWith(".action")) {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/")) p.putAll(multipart(type, body));
                else p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
                String reply;
                synchronized (this) { reply = action(path.substring(path.lastIndexOf('/') + 1), p); }
                send(ex, reply == null ? 404 : 200, "text/plain; charset=utf-8", bytes(reply == null ? "no such action" : reply));
            } else staticFile(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain; charset=utf-8", bytes(String.valueOf(e))); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null)
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** multipart/form-data: text parts become params; a file part "x" becomes "x" (bytes as ISO-8859-1) and "x.filename". */
    private static Map<String, String> multipart(String type, byte[] body) {
        Map<String, String> m = new HashMap<>();
        String b = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, h), data = part.substring(h + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) m.put(name + ".filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            else data = new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            m.put(name, data);
        }
        return m;
    }

    private void staticFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) { data = uploads.get(path); }
        if (data == null && !path.contains("..") && !path.isEmpty())
            try (InputStream in = CourseServer.class.getResourceAsStream("/courseserver/files/" + path)) {
                if (in != null) data = in.readAllBytes();
            }
        if (data == null) { send(ex, 404, "text/plain; charset=utf-8", bytes("not found")); return; }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        send(ex, 200, Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "mp4", "video/mp4").getOrDefault(ext, "application/octet-stream"), data);
    }

    // ---- .action endpoints (called under the lock)

    private String action(String name, Map<String, String> p) {
        switch (name) {
            case "student_login.action": {
                Student s = bySno(p.get("sno"));
                return s != null && s.password.equals(p.get("password")) ? GSON.toJson(s) : "-1";
            }
            case "student_insert.action": {
                String sno = p.getOrDefault("sno", "").trim();
                if (sno.isEmpty() || bySno(sno) != null) return "-1";
                Student s = new Student();
                s.id = students.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                s.sno = sno;
                s.password = p.getOrDefault("password", "");
                students.add(s);
                return GSON.toJson(s);
            }
            case "student_update.action": {
                Student s = byId(num(p.get("id")));
                if (s == null) return "-1";
                String sno = p.get("sno");
                if (sno != null && (sno.isEmpty() || bySno(sno) != null && bySno(sno) != s)) return "-1";
                if (sno != null) s.sno = sno;
                if (p.containsKey("name")) s.name = p.get("name");
                if (p.containsKey("mail")) s.mail = p.get("mail");
                if (p.containsKey("phone")) s.phone = p.get("phone");
                if (p.containsKey("password")) s.password = p.get("password");
                if (p.containsKey("head")) s.head = p.get("head");
                return GSON.toJson(s);
            }
            case "upload_img.action": {
                String file = p.get("file");
                if (file == null || file.isEmpty()) return "-1";
                String fn = p.getOrDefault("file.filename", ""), ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".png";
                String path = "upload/" + nextUpload++ + ext.toLowerCase();
                uploads.put(path, file.getBytes(StandardCharsets.ISO_8859_1));
                return path;
            }
            case "feel_back.action": {
                Map<String, String> f = new LinkedHashMap<>();
                for (String k : List.of("type", "content", "from", "version")) f.put(k, p.getOrDefault(k, ""));
                feedback.add(f);
                return "1";
            }
            case "comment_insert.action":
                return insertComment(p, System.currentTimeMillis()) == null ? "-1" : "1";
            case "comment_select.action": {
                int course = num(p.get("course")), before = p.containsKey("one") ? num(p.get("one")) : Integer.MAX_VALUE;
                List<Comment> heads = new ArrayList<>(), out = new ArrayList<>();
                for (Comment c : comments) if (c.courseId == course && c.floorTwo == 1 && c.floorOne < before) heads.add(c);
                heads.sort(Comparator.comparingInt((Comment c) -> c.floorOne).reversed());
                for (Comment h : heads.subList(0, Math.min(25, heads.size())))
                    comments.stream().filter(c -> c.courseId == course && c.floorOne == h.floorOne)
                            .sorted(Comparator.comparingInt(c -> c.floorTwo)).forEach(c -> out.add(view(c)));
                return GSON.toJson(out);
            }
            case "comment_whit_me.action": {
                int to = num(p.get("to")), before = p.containsKey("id") ? num(p.get("id")) : Integer.MAX_VALUE;
                List<Comment> out = new ArrayList<>();
                for (int i = comments.size() - 1; i >= 0 && out.size() < 25; i--) {
                    Comment c = comments.get(i);
                    if (c.toUser == to && c.sendUser != to && c.id < before) out.add(view(c));
                }
                return out.isEmpty() ? "-1" : GSON.toJson(out);
            }
            default:
                return null;
        }
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    private Student byId(int id) {
        for (Student s : students) if (s.id == id) return s;
        return null;
    }

    private Student bySno(String sno) {
        for (Student s : students) if (s.sno.equals(sno)) return s;
        return null;
    }

    /** course, send, to, one (0 = new thread, else that thread's floorOne), content. Null when numbers are bad. */
    private synchronized Comment insertComment(Map<String, String> p, long time) {
        Comment c = new Comment();
        c.courseId = num(p.get("course"));
        c.sendUser = num(p.get("send"));
        c.toUser = num(p.get("to"));
        int one = num(p.get("one"));
        if (c.courseId < 0 || c.sendUser < 0 || c.toUser < 0 || one < 0) return null;
        c.content = p.getOrDefault("content", "");
        c.sendTime = String.valueOf(time);
        c.id = comments.size() + 1;
        for (Comment o : comments)
            if (o.courseId == c.courseId) {
                if (one == 0) c.floorOne = Math.max(c.floorOne, o.floorOne);
                else if (o.floorOne == one) c.floorTwo = Math.max(c.floorTwo, o.floorTwo);
            }
        if (one == 0) c.floorOne++;
        else c.floorOne = one;
        c.floorTwo++;
        comments.add(c);
        return c;
    }

    /** A copy carrying the sender's current name and head. */
    private Comment view(Comment c) {
        Comment v = GSON.fromJson(GSON.toJson(c), Comment.class);
        Student s = byId(c.sendUser);
        v.sendUserName = s == null ? "" : s.name;
        v.sendUserHead = s == null ? "" : s.head;
        return v;
    }

    private List<Notice> sortedNotices() {
        List<Notice> l = new ArrayList<>(notices);
        l.sort(Comparator.comparing(n -> n.time));
        return l;
    }

    // ---- SOAP

    private void soap(HttpExchange ex, byte[] body) throws IOException {
        String method = "?", xml;
        int code = 200;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element bodyEl = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                    .getElementsByTagNameNS(SOAP, "Body").item(0);
            Element m = firstElement(bodyEl);
            method = m.getLocalName();
            Map<String, String> args = new HashMap<>();
            for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) args.put(n.getLocalName(), n.getTextContent());
            List<Object> returns;
            synchronized (this) { returns = call(method, args); }
            StringBuilder sb = new StringBuilder();
            for (Object r : returns) sb.append("<return>").append(r instanceof String ? esc((String) r) : fields(r)).append("</return>");
            xml = "<ns2:" + method + "Response xmlns:ns2=\"" + NS + "\">" + sb + "</ns2:" + method + "Response>";
        } catch (Exception e) {
            code = 500;
            xml = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(method + ": " + e) + "</faultstring></soap:Fault>";
        }
        send(ex, code, "text/xml; charset=utf-8",
                bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + xml
                        + "</soap:Body></soap:Envelope>"));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        throw new IllegalArgumentException("empty soap:Body");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A record: name, value, name, value... as child elements. */
    private static String fields(Object r) {
        Object[] kv = (Object[]) r;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) sb.append('<').append(kv[i]).append('>').append(esc(String.valueOf(kv[i + 1])))
                .append("</").append(kv[i]).append('>');
        return sb.toString();
    }

    /** Runs a SOAP method: each result is a String (single value) or an Object[] record. */
    private List<Object> call(String method, Map<String, String> a) {
        List<Object> out = new ArrayList<>();
        switch (method) {
            case "getCourses":
                for (Course c : courses) out.add(new Object[] {"c_id", c.id, "c_name", c.name, "c_picture", c.picture,
                        "c_pubtime", c.pubtime, "teacher", c.teacher});
                break;
            case "getChapterByCid":
                for (Course c : courses) if (c.id == arg(a, 0))
                    for (Chapter ch : c.chapters) out.add(new Object[] {"c_chapter_id", ch.id, "c_chapter_title", ch.title});
                break;
            case "getVideosByCptId":
                for (Course c : courses)
                    for (Chapter ch : c.chapters) if (ch.id == arg(a, 0))
                        for (Video v : ch.videos) out.add(new Object[] {"v_id", v.id, "name", v.name, "introduce", v.introduce});
                break;
            case "getVideoUrlById": {
                Video v = videos.get(arg(a, 0));
                if (v != null) { JsonObject o = new JsonObject(); o.addProperty("vURL", v.url); out.add(o.toString()); }
                break;
            }
            case "getLinksByCid":
                for (Course c : courses) if (c.id == arg(a, 0))
                    for (Link l : c.links) out.add(new Object[] {"link", l.link, "uploader", l.uploader, "name", l.name});
                break;
            case "getQuestionsByVid": {
                Video v = videos.get(arg(a, 0));
                if (v != null) for (Question q : v.questions) out.add(new Object[] {"q_id", q.id, "subject", q.subject,
                        "a", q.a, "b", q.b, "c", q.c, "d", q.d, "answer", q.answer});
                break;
            }
            case "saveAllErrQus":
                for (JsonElement e : JsonParser.parseString(a.get("arg0")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Question q = questions.get(o.get("qid").getAsInt());
                    String user = o.has("uid") ? o.get("uid").getAsString() : null;
                    if (q == null || user == null) continue;
                    if (wrongs.stream().noneMatch(w -> w.user.equals(user) && w.q == q)) wrongs.add(new Wrong(nextWrong++, user, q));
                }
                out.add("true");
                break;
            case "getUserErrQues":
                for (Wrong w : wrongs) if (w.user.equals(a.get("arg0").trim())) out.add(new Object[] {"id", w.id,
                        "subject", w.q.subject, "a", w.q.a, "b", w.q.b, "c", w.q.c, "d", w.q.d, "answer", w.q.answer});
                break;
            case "removeUserErr":
                for (JsonElement e : JsonParser.parseString(a.get("arg0")).getAsJsonArray()) {
                    int id = e.getAsJsonObject().get("id").getAsInt();
                    wrongs.removeIf(w -> w.id == id);
                }
                out.add("true");
                break;
            case "getNotifyInfo":
                for (Notice n : sortedNotices()) out.add(new Object[] {"content", n.content, "uploader", n.uploader, "c_pubtime", n.time});
                break;
            case "publishNotify": {
                Notice n = new Notice();
                n.uploader = a.get("arg0").trim().isEmpty() ? "教师" : a.get("arg0").trim();
                n.course = arg(a, 1);
                String title = a.getOrDefault("arg2", "").trim();
                n.content = title.isEmpty() ? a.get("arg3") : title + "：" + a.get("arg3");
                n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                notices.add(n);
                out.add("true");
                break;
            }
            case "insertComment": {
                Comment parent = null;
                for (Comment c : comments) if (c.id == arg(a, 3)) parent = c;
                Map<String, String> p = new HashMap<>();
                p.put("course", "" + (parent != null ? parent.courseId : arg(a, 2)));
                p.put("send", "" + arg(a, 0));
                p.put("to", "" + (parent != null ? parent.sendUser : arg(a, 0)));
                p.put("one", "" + (parent != null ? parent.floorOne : 0));
                p.put("content", a.get("arg1"));
                out.add(insertComment(p, System.currentTimeMillis()) == null ? "false" : "true");
                break;
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        return out;
    }

    private static int arg(Map<String, String> a, int i) {
        return Integer.parseInt(a.get("arg" + i).trim());
    }
}
