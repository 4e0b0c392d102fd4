/*
 * Stand-in for the school's portal PHP API (getserverapi.php, loginapi.php, ... under {domain}), which
 * cannot be had here. A small working server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on
 * a free port, with its data from one seed file (stubs/server/seed.json). It answers every endpoint the
 * student app (jalnero.com.student) calls, in the shapes the app reads (see SERVER-API.md), and does the
 * real work: logins check the stored passwords, password changes, tokens, quiz scores, comments, feedback,
 * photo uploads and view records are kept in memory for later calls and for tests to read.
 * checkuspassapi.php stands in for the licence server too, and that one always refuses (license 0).
 * It also serves the plain files the app loads (a generated PNG for every image URL, small attachment
 * files, the uploaded files) and a tiny HTML page for the WebView pages.
 */
package schoolportal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests run on the executor's threads, and endpoint dispatch runs under a lock on this
 * instance. The lists and maps that tests read are concurrent collections, so tests can read them
 * while requests are still arriving.
 */
public final class PortalServer {

    /** The seed file, relative to the repository root (the working directory of Maven's tests). */
    public static final String SEED = "stubs/server/seed.json";
    /** Items per page of the paged lists (notices, quizzes, events, albums, banners, classes, docs). */
    public static final int PAGE_SIZE = 10;
    /**
     * Timestamp format for the scores, comments, views and feedback created at runtime. The layout
     * is fixed-width with the most significant field first, so two such strings compare in time
     * order as plain text; the comment cursor relies on this.
     */
    public static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---- live state, readable by tests ----------------------------------------------------------

    /** studentid → FCM token stored by tokenhandleapi.php (action=update); removed by action=delete. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** studentid → current password (seeded, changed by changepasswordapi.php). */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Quiz scores (seeded and posted by postquizscoreapi.php), oldest first. */
    public final List<Score> quizScores = new CopyOnWriteArrayList<>();
    /** Every comment (seeded and inserted by comment/comment.php), in order of their sequence number. */
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    /** Feedback posted by createfeedbackapi.php. */
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    /** Profile photos uploaded by addupdatestudent.php. */
    public final List<Upload> photos = new CopyOnWriteArrayList<>();
    /** Views recorded by liveandvideovisitor.php. */
    public final List<View> views = new CopyOnWriteArrayList<>();
    /** Every request received (static files included), oldest first. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Uploaded files served by this server: path (e.g. "/uploads/students/1001-1.jpg") → bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * One stored quiz result. The score is kept as text; time is "seed" for entries loaded from
     * the seed file and a DT timestamp otherwise.
     */
    public static final class Score {
        public final int quizid; public final String studentid; public final String score; public final String time;
        Score(int quizid, String studentid, String score, String time) {
            this.quizid = quizid; this.studentid = studentid; this.score = score; this.time = time;
        }
    }

    /**
     * seq is one running number shared by all activities, starting at 1 with the seeded comments.
     * It also serves as the fetch cursor that comment/comment.php hands back.
     */
    public static final class Comment {
        public final long seq; public final String activityname; public final int activityid;
        public final String accountid, accountname, accounttype, comment, time;
        /** Image URL answered to the app ("" = none). */
        public final String attachment;
        /** Uploaded attachment's file name and bytes (null for seeded comments and those without one). */
        public final String attachmentName; public final byte[] attachmentBytes;
        Comment(long seq, String activityname, int activityid, String accountid, String accountname, String accounttype,
                String comment, String time, String attachment, String attachmentName, byte[] attachmentBytes) {
            this.seq = seq; this.activityname = activityname; this.activityid = activityid; this.accountid = accountid;
            this.accountname = accountname; this.accounttype = accounttype; this.comment = comment; this.time = time;
            this.attachment = attachment; this.attachmentName = attachmentName; this.attachmentBytes = attachmentBytes;
        }
    }

    public static final class Feedback {
        public final String accountid, apptype, subject, description, postedby, time;
        /** Attached file's name and bytes, or null when none was sent. */
        public final String attachmentName; public final byte[] attachmentBytes;
        Feedback(String accountid, String apptype, String subject, String description, String postedby, String time,
                 String attachmentName, byte[] attachmentBytes) {
            this.accountid = accountid; this.apptype = apptype; this.subject = subject; this.description = description;
            this.postedby = postedby; this.time = time; this.attachmentName = attachmentName; this.attachmentBytes = attachmentBytes;
        }
        /**
         * Lets callers read an attachment's size without a null test: 0 when no file part named
         * "attachment" was sent.
         */
        public int attachmentLength() { return attachmentBytes == null ? 0 : attachmentBytes.length; }
    }

    /**
     * One profile-photo upload. url is the absolute address under baseUrl() where the same bytes
     * are served from files.
     */
    public static final class Upload {
        public final String studentid, fileName, url; public final byte[] bytes;
        Upload(String studentid, String fileName, String url, byte[] bytes) {
            this.studentid = studentid; this.fileName = fileName; this.url = url; this.bytes = bytes;
        }
    }

    public static final class View {
        /** type = video | doc | liveclass; id = videoid / docid / liveclassid. */
        public final String type, id, studentid, companyid, accounttype, time;
        View(String type, String id, String studentid, String companyid, String accounttype, String time) {
            this.type = type; this.id = id; this.studentid = studentid; this.companyid = companyid;
            this.accounttype = accounttype; this.time = time;
        }
    }

    /**
     * Built once per request in handle, where its three maps are made unmodifiable. Query values
     * are not URL-decoded; form values are, and multipart text parts are decoded as UTF-8.
     */
    public static final class Request {
        /** method; path as sent (e.g. "/API/loginapi.php/"); query values raw; body form or multipart text values. */
        public final String method, path; public final Map<String, String> query, body;
        /** Multipart file parts: part name → file name. */
        public final Map<String, String> fileNames;
        Request(String method, String path, Map<String, String> query, Map<String, String> body, Map<String, String> fileNames) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.fileNames = fileNames;
        }
        /** Body value, else query value, else null. */
        public String param(String name) { return body.containsKey(name) ? body.get(name) : query.get(name); }
    }

    // ---- start / stop / URLs ----------------------------------------------------------------------

    private final HttpServer http;
    /**
     * A cached pool of daemon threads, so a server that is never stopped does not keep the JVM
     * alive; stop() shuts it down.
     */
    private final ExecutorService executor;
    private final String base;
    /**
     * Epoch milliseconds at construction; live-class start and end times are given as offsets in
     * minutes from this instant.
     */
    private final long startMillis = System.currentTimeMillis();
    /**
     * The seeded attendance and holidays are laid out on this date's month. A server still running
     * after the month changes keeps the month it started in.
     */
    private final LocalDate startDate = LocalDate.now();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Generated once and returned for every image request under /static/, whatever its name or
     * extension.
     */
    private final byte[] png = makePng();

    /**
     * The seed's "school" object after placeholder substitution; servername, webpages, optionslist
     * and the branding fields are read from it.
     */
    private JsonObject school;
    private JsonArray sessions;
    /**
     * studentid → the seed's student object, in seed order. A photo upload rewrites that object's
     * "photo" in place.
     */
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    /**
     * The whole seed after placeholder substitution; the list endpoints take their items from its
     * arrays.
     */
    private JsonObject seed;
    private final List<String[]> attendance = new ArrayList<>(); // studentid, companyid, date, value, time
    private final List<String[]> holidays = new ArrayList<>();   // companyid, date, reason
    /**
     * The last comment sequence number handed out. load and insertcomment bump it, and
     * fetchcomment reports it as the cursor "currenttime".
     */
    private long commentSeq;
    /**
     * Running number in uploaded photo paths, so repeated uploads by one student never overwrite
     * each other's files.
     */
    private int uploadSeq;

    /** Starts a server on 127.0.0.1 and a free port with the seed from {@link #SEED}. */
    public static PortalServer start() throws IOException { return new PortalServer(0, Paths.get(SEED)); }

    /** Starts a server on 127.0.0.1 and the given port (0 = a free one) with the given seed file. */
    public static PortalServer start(int port, Path seedFile) throws IOException { return new PortalServer(port, seedFile); }

    /**
     * The order matters. The socket is bound first because base, and so domain(), needs the real
     * port. load must come after base is set, since placeholders writes both base and domain()
     * into the seed strings. The server starts only once the executor and handler are in place.
     */
    private PortalServer(int port, Path seedFile) throws IOException {
        // Port 0 makes the system pick a free port, which getAddress() then reports; a backlog of
        // 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = Files.newInputStream(seedFile)) {
            load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal-server"); t.setDaemon(true); return t; });
        http.setExecutor(executor);
        // One context on "/" receives every path, and handle does all the routing itself.
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Stops at once without waiting for exchanges still in progress, then interrupts the worker
     * threads. A stopped HttpServer cannot be started again.
     */
    public void stop() { http.stop(0); executor.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }
    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() { return base; }
    /** The {D} the app stores: baseUrl() + "API/". */
    public String domain() { return base + "API/"; }
    /** Full URL of getserverapi.php (what SchoolSelectActivity.getserverurl should point at). */
    public String getserverUrl() { return domain() + "getserverapi.php"; }
    /** The month whose attendance the seed describes (the month the server started in). */
    public YearMonth attendanceMonth() { return YearMonth.from(startDate); }
    /**
     * Both return null for an unknown id; token also returns null for a student with no stored
     * token.
     */
    public String token(String studentid) { return tokens.get(studentid); }
    public String password(String studentid) { return passwords.get(studentid); }
    /** Comments of one activity ("announcements" + msgid, "video" + docsid), oldest first. */
    public List<Comment> comments(String activityname, int activityid) {
        // Linear scan of the live list. Comments are appended in sequence order, so the result is
        // oldest first, and it is a new list the caller may change.
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.activityname.equals(activityname) && c.activityid == activityid) out.add(c);
        return out;
    }
    /** Stored scores of a student for a quiz, oldest first. */
    public List<String> scores(int quizid, String studentid) {
        // Scores come back as the stored text, e.g. ["7", "9"] after a seeded 7 and a posted 9.
        List<String> out = new ArrayList<>();
        for (Score s : quizScores) if (s.quizid == quizid && s.studentid.equals(studentid)) out.add(s.score);
        return out;
    }


    // ---- seed ------------------------------------------------------------------------------------

    private void load(Reader reader) {
        // The seed must be a JSON object at its top level; otherwise getAsJsonObject throws and
        // construction fails.
        JsonObject raw = new JsonParser().parse(reader).getAsJsonObject();
        // Every string in the seed has {API} and {BASE} replaced before any field is read, so URLs
        // in the seed point at this server's actual port.
        seed = placeholders(raw).getAsJsonObject();
        school = seed.getAsJsonObject("school");
        sessions = seed.getAsJsonArray("sessions");
        // A duplicate studentid keeps the last object. Passwords are copied into their own map, so
        // changepasswordapi.php never edits the seed object.
        for (JsonElement e : seed.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            students.put(str(s, "studentid"), s);
            passwords.put(str(s, "studentid"), str(s, "password"));
        }
        YearMonth month = YearMonth.from(startDate);
        JsonObject att = seed.getAsJsonObject("attendance");
        // Holidays must be loaded before the records, because the record loop skips every day that
        // isHoliday reports for the record's company.
        for (JsonElement e : att.getAsJsonArray("holidays")) {
            JsonObject h = e.getAsJsonObject();
            holidays.add(new String[]{str(h, "companyid"), day(month, h.get("day").getAsInt()).toString(), str(h, "reason")});
        }
        // Each record expands to one row per school day of the month. Sundays and that company's
        // holidays get no row. "leave" days get L, which wins over "absent" for the same day
        // because leave is put second. "absent" days get A, and every other day gets P. Only P
        // rows carry the record's time; A and L rows get "00:00:00". Example: a 30-day month with
        // four Sundays and one holiday yields 25 rows; with absent [3] (a weekday, not the
        // holiday), 24 rows are P and one is A.
        for (JsonElement e : att.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            String cid = str(r, "companyid");
            Map<LocalDate, String> marks = new LinkedHashMap<>();
            for (JsonElement d : r.getAsJsonArray("absent")) marks.put(day(month, d.getAsInt()), "A");
            for (JsonElement d : r.getAsJsonArray("leave")) marks.put(day(month, d.getAsInt()), "L");
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                LocalDate date = month.atDay(d);
                if (date.getDayOfWeek() == DayOfWeek.SUNDAY || isHoliday(cid, date.toString())) continue;
                String v = marks.getOrDefault(date, "P");
                attendance.add(new String[]{str(r, "studentid"), cid, date.toString(), v, v.equals("P") ? str(r, "time") : "00:00:00"});
            }
        }
        // Seeded comments take sequence numbers 1, 2, ... in seed order, and inserted comments
        // continue after them.
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.add(new Comment(++commentSeq, str(c, "activityname"), c.get("activityid").getAsInt(), str(c, "accountid"),
                    str(c, "accountname"), str(c, "accounttype"), str(c, "comment"), str(c, "time"), str(c, "attachment"), null, null));
        }
        // Seeded scores get "seed" in place of a timestamp.
        for (JsonElement e : seed.getAsJsonArray("quizscores")) {
            JsonObject q = e.getAsJsonObject();
            quizScores.add(new Score(q.get("quizid").getAsInt(), str(q, "studentid"), str(q, "score"), "seed"));
        }
    }

    /** Day-of-month of the given month; a Sunday moves to the Monday. */
    private static LocalDate day(YearMonth m, int d) {
        // Days past the month's end are clamped to its last day, so day 31 in a 30-day month gives
        // the 30th. A Sunday moves to the next Monday unless the requested day is at or beyond the
        // month's length, where no later day exists. Example: if the 7th is a Sunday, day(m, 7)
        // gives the 8th. Days below 1 make atDay throw a DateTimeException.
        LocalDate date = m.atDay(Math.min(d, m.lengthOfMonth()));
        return date.getDayOfWeek() == DayOfWeek.SUNDAY && d < m.lengthOfMonth() ? date.plusDays(1) : date;
    }

    /**
     * Holiday dates are stored as ISO text (yyyy-MM-dd), so the match is a plain string
     * comparison.
     */
    private boolean isHoliday(String cid, String date) {
        for (String[] h : holidays) if (h[0].equals(cid) && h[1].equals(date)) return true;
        return false;
    }

    private JsonElement placeholders(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), placeholders(en.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(placeholders(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
            return new JsonPrimitive(e.getAsString().replace("{API}", domain()).replace("{BASE}", base));
        return e;
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The path is kept raw, not percent-decoded; stored upload paths and endpoint names
            // are matched against this exact text.
            String path = ex.getRequestURI().getRawPath();
            // The whole body is read before routing, so even requests that end in a 404 are logged
            // with their parameters.
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, String> fileNames = new LinkedHashMap<>();
            Map<String, byte[]> fileBytes = new LinkedHashMap<>();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            // The content type is matched case-insensitively. Any other non-empty body, whatever
            // its declared type, is parsed as URL-encoded form data.
            if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, ctype, form, fileNames, fileBytes);
            } else if (body.length > 0) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Request req = new Request(ex.getRequestMethod(), path, Collections.unmodifiableMap(query),
                    Collections.unmodifiableMap(form), Collections.unmodifiableMap(fileNames));
            // Logged before routing, so requests also records static files, uploads and failing
            // calls.
            requests.add(req);

            // Routing order: generated static files first, then files uploaded during this run,
            // then endpoints and web pages under /API/. Anything else gets a 404 with success 0.
            if (path.startsWith("/static/")) { serveStatic(ex, path); return; }
            byte[] stored = files.get(path);
            if (stored != null) { send(ex, 200, contentType(path), stored); return; }
            if (path.startsWith("/API/")) {
                String name = path.substring("/API/".length());
                while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                // A name listed under the school's webpages is answered with HTML before any
                // endpoint lookup.
                if (school.getAsJsonObject("webpages").has(name)) { servePage(ex, name); return; }
                JsonObject answer;
                // All endpoint work is serialized on this instance. The counters, the students map
                // and the seed objects are not thread-safe, and this lock means only one request
                // changes them at a time.
                synchronized (this) { answer = api(name, req, fileNames, fileBytes); }
                // A null answer means an unknown endpoint and falls through to the 404. A fail()
                // answer is still sent with status 200 and success 0.
                if (answer != null) { send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8)); return; }
            }
            send(ex, 404, "application/json; charset=utf-8", "{\"success\":0}".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"success\":0}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the HTTP server there is no body; passing 0 would announce a
        // chunked body of unknown length.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private void serveStatic(HttpExchange ex, String path) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        // Every image name gets the same generated PNG. A .pdf gets a one-page PDF titled with the
        // file name, and a .txt gets a text with the school name and the file name.
        if (p.matches(".*\\.(png|jpe?g|gif|webp|bmp)$")) send(ex, 200, "image/png", png);
        else if (p.endsWith(".pdf")) send(ex, 200, "application/pdf", pdf(path.substring(path.lastIndexOf('/') + 1)));
        else if (p.endsWith(".txt")) send(ex, 200, "text/plain; charset=utf-8",
                (str(school, "schoolname") + "\n" + path.substring(path.lastIndexOf('/') + 1) + "\n").getBytes(StandardCharsets.UTF_8));
        else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void servePage(HttpExchange ex, String name) throws IOException {
        // The page shows the value stored for this name under webpages as both its title and its
        // heading.
        String title = str(school.getAsJsonObject("webpages"), name);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + str(school, "schoolname") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- endpoints ---------------------------------------------------------------------------------

    private JsonObject api(String name, Request r, Map<String, String> fileNames, Map<String, byte[]> fileBytes) {
        // getserverapi.php is answered before the whitelist and checks servername itself.
        if (name.equals("getserverapi.php")) return getserver(r);
        // Only the listed names count as endpoints. Any other name returns null here, before
        // servername is checked, so an unknown endpoint gives a 404 rather than success 0.
        switch (name) {
            case "loginapi.php": case "tokenhandleapi.php": case "checkuspassapi.php": case "schoolinfo.php":
            case "studentprofileapi.php": case "addupdatestudent.php": case "changepasswordapi.php":
            case "messageseeapi.php": case "comment/comment.php": case "attendanceapi.php": case "attendancecount.php":
            case "feesvoucherapi.php": case "quizesapi.php": case "getquizscoreapi.php": case "quizquestionsapi.php":
            case "postquizscoreapi.php": case "eventsapi.php": case "albumsapi.php": case "photovideoapi.php":
            case "getbusstudentapi.php": case "onlineclass/banner.php": case "onlineclass/classes.php":
            case "liveandvideovisitor.php": case "createfeedbackapi.php":
                break;
            default:
                return null; // 404
        }
        // Unlike param(), which prefers the body, a servername in the query wins over one in the
        // body; the query value is taken raw.
        String sn = r.query.containsKey("servername") ? r.query.get("servername") : r.param("servername");
        if (!knownSchool(sn)) return fail();
        switch (name) {
            case "loginapi.php": return login(r);
            case "tokenhandleapi.php": return tokenhandle(r);
            case "checkuspassapi.php": return checkuspass(r);
            case "schoolinfo.php": return schoolinfo();
            case "studentprofileapi.php": return profile(r);
            case "addupdatestudent.php": return addupdatestudent(r, fileNames, fileBytes);
            case "changepasswordapi.php": return changepassword(r);
            case "messageseeapi.php": return messages(r);
            case "comment/comment.php": return comment(r, fileNames, fileBytes);
            case "attendanceapi.php": return attendance(r);
            case "attendancecount.php": return attendancecount(r);
            case "feesvoucherapi.php": return fees(r);
            case "quizesapi.php": return quizzes(r);
            case "getquizscoreapi.php": return getquizscore(r);
            case "quizquestionsapi.php": return quizquestions(r);
            case "postquizscoreapi.php": return postquizscore(r);
            // Events and albums are filtered by session only, not by class or student, and then
            // paged.
            case "eventsapi.php": return list(paged(filter("events", r.param("companyid"), null, null), r), "list");
            case "albumsapi.php": return list(paged(filter("albums", r.param("companyid"), null, null), r), "list");
            case "photovideoapi.php": return photovideo(r);
            case "getbusstudentapi.php": return buses(r);
            case "onlineclass/banner.php": return banners(r);
            case "onlineclass/classes.php": return classes(r);
            case "liveandvideovisitor.php": return visitor(r);
            case "createfeedbackapi.php": return createfeedback(r, fileNames, fileBytes);
            default: return null;
        }
    }

    /**
     * Answers with domain(), where the other endpoints live, plus four branding fields copied from
     * the school object.
     */
    private JsonObject getserver(Request r) {
        String sn = r.param("servername");
        if (!knownSchool(sn)) return fail();
        JsonObject o = ok();
        o.addProperty("domain", domain());
        for (String k : new String[]{"logourl", "schoolloginimg", "ytapikey", "splash"}) o.addProperty(k, str(school, k));
        return o;
    }

    /**
     * Each field comes from the enrolment of the student's latest session when that enrolment has
     * it, and from the student object otherwise. The list of sessions the student is enrolled in
     * follows, newest first.
     */
    private JsonObject login(Request r) {
        JsonObject st = credentials(r.param("username"), r.param("password"));
        if (st == null) return fail();
        // Null when the student is enrolled in none of the seed's sessions; studentField then uses
        // only the student object's own fields.
        String cid = latestCompanyid(st);
        JsonObject info = new JsonObject();
        for (String k : new String[]{"studentid", "name", "class", "section", "admissionno", "route", "busno", "caste", "address1",
                "address2", "city", "contactno", "admissiondate", "fathername", "mothername", "photo", "dob"})
            info.addProperty(k, studentField(st, cid, k));
        JsonObject o = ok();
        o.add("studentinfo", info);
        o.add("sessionlist", sessionlist(st));
        return o;
    }

    /**
     * Takes the same credentials as a login, with the password sent as passwordin. Wrong
     * credentials give success 0; right ones give success 1 with license 0.
     */
    private JsonObject checkuspass(Request r) {
        if (credentials(r.param("username"), r.param("passwordin")) == null) return fail();
        JsonObject o = ok();
        o.addProperty("license", 0); // the licence server always refuses: nothing can change this
        return o;
    }

    /**
     * update stores or replaces the token and requires one. delete succeeds even when no token is
     * stored. Any other action, or an unknown accountid, fails.
     */
    private JsonObject tokenhandle(Request r) {
        String id = r.param("accountid");
        if (id == null || !students.containsKey(id)) return fail();
        String action = r.param("action");
        if ("update".equals(action)) {
            String token = r.param("token");
            if (token == null) return fail();
            tokens.put(id, token);
        } else if ("delete".equals(action)) {
            tokens.remove(id);
        } else return fail();
        return ok();
    }

    /**
     * The new password is stored after turning '' into ' but without trimming, so a password sent
     * with surrounding spaces must later be sent the same way. A blank or missing password is
     * refused.
     */
    private JsonObject changepassword(Request r) {
        String id = r.param("accountid");
        String pw = sqlText(r.param("password"));
        if (id == null || !students.containsKey(id) || pw == null || pw.trim().isEmpty()) return fail();
        passwords.put(id, pw);
        return ok();
    }

    private JsonObject schoolinfo() {
        JsonObject o = ok();
        for (String k : new String[]{"schoolname", "city", "currsessionid", "currsessionyear", "phone", "mobile", "email"})
            o.addProperty(k, str(school, k));
        // Deep-copied so the response never shares nodes with the seed.
        o.add("optionslist", school.get("optionslist").deepCopy());
        o.addProperty("machine", str(school, "machine"));
        return o;
    }

    /**
     * q carries the studentid, and the student must be enrolled in the given companyid.
     * photopermission must be present in the seed, or getAsInt fails and the request ends in a
     * 500.
     */
    private JsonObject profile(Request r) {
        JsonObject st = students.get(r.param("q"));
        String cid = r.param("companyid");
        if (st == null || enrolment(st, cid) == null) return fail();
        JsonObject o = ok();
        for (String k : new String[]{"class", "section", "name", "admissionno", "route", "busno", "caste", "dob", "address1", "address2",
                "city", "fathermobile", "mothermobile"})
            o.addProperty(k, studentField(st, cid, k));
        o.addProperty("photopermission", st.get("photopermission").getAsInt());
        for (String k : new String[]{"contactno", "admissiondate", "fathername", "mothername", "photo"})
            o.addProperty(k, studentField(st, cid, k));
        return o;
    }

    /**
     * Accepted only with activitytype updatephoto and a file part named profilephoto. The file is
     * kept in files under a numbered path and served from there: student 1001's first upload,
     * "Me.PNG", becomes "/uploads/students/1001-1.png", and a name without an extension gets
     * ".jpg". The student's top-level photo then points at it, though an enrolment's own photo
     * still takes precedence in studentField.
     */
    private JsonObject addupdatestudent(Request r, Map<String, String> fileNames, Map<String, byte[]> fileBytes) {
        String id = r.param("studentid");
        JsonObject st = id == null ? null : students.get(id);
        if (st == null || !"updatephoto".equals(r.param("activitytype")) || !fileBytes.containsKey("profilephoto")) return fail();
        String fname = fileNames.get("profilephoto");
        String path = "/uploads/students/" + id + "-" + (++uploadSeq) + extension(fname, ".jpg");
        byte[] bytes = fileBytes.get("profilephoto");
        files.put(path, bytes);
        String url = base + path.substring(1);
        st.addProperty("photo", url);
        photos.add(new Upload(id, fname, url, bytes));
        JsonObject o = ok();
        o.addProperty("imageurl", url);
        return o;
    }

    /**
     * Notices matching the session, the student's class and the student are sorted by entrydate,
     * newest first, as text, before paging, so page 0 holds the latest ten. Each notice on the
     * page then gets its count of "announcements" comments keyed by msgid.
     */
    private JsonObject messages(Request r) {
        JsonObject st = students.get(r.param("accountid"));
        if (st == null) return fail();
        String cid = r.param("companyid");
        List<JsonObject> items = filter("notices", cid, enrolledClass(st, cid), str(st, "studentid"));
        items.sort(Comparator.comparing((JsonObject o) -> str(o, "entrydate")).reversed());
        List<JsonObject> page = paged(items, r);
        for (JsonObject o : page) o.addProperty("countcomment", comments("announcements", o.get("msgid").getAsInt()).size());
        return list(page, "list");
    }

    /**
     * fetchcomment returns the activity's comments newer than the cursor. An empty or missing
     * cursor returns all of them, a number returns those with a higher seq, and any other text is
     * compared with each comment's stored time. currenttime is the server-wide commentSeq, so
     * sending it back returns only comments inserted since: after seeded comments 1-3, cursor "3"
     * returns only a later comment 4.
     */
    private JsonObject comment(Request r, Map<String, String> fileNames, Map<String, byte[]> fileBytes) {
        String work = r.param("work");
        JsonObject st = students.get(r.param("accountid"));
        String act = r.param("activityname");
        Integer actid = integer(r.param("activityid"));
        if (st == null || act == null || actid == null) return fail();
        if ("fetchcomment".equals(work)) {
            String time = r.param("time");
            Long after = time == null || time.trim().isEmpty() ? Long.valueOf(0) : longer(time.trim());
            JsonArray data = new JsonArray();
            for (Comment c : comments(act, actid)) {
                // When after is null the cursor was non-empty text, so time is not null here.
                boolean newer = after != null ? c.seq > after : c.time.compareTo(time.trim()) > 0; // a DT cursor also works
                if (!newer) continue;
                JsonObject o = new JsonObject();
                o.addProperty("commentid", c.seq);
                o.addProperty("accountname", c.accountname);
                o.addProperty("accounttype", c.accounttype);
                o.addProperty("comment", c.comment);
                o.addProperty("time", c.time);
                o.addProperty("attachment", c.attachment);
                data.add(o);
            }
            JsonObject o = ok();
            o.addProperty("currenttime", String.valueOf(commentSeq));
            o.add("data", data);
            return o;
        }
        // insertcomment needs text or a file part named attachment. The sequence number is taken
        // first so the stored file's path carries it: seq 7 with "my pic.jpg" is kept at
        // "/uploads/comments/7-my_pic.jpg". The comment keeps the file's absolute URL, or "" when
        // no file was sent.
        if ("insertcomment".equals(work)) {
            String text = r.param("comment") == null ? "" : r.param("comment").trim();
            byte[] bytes = fileBytes.get("attachment");
            if (text.isEmpty() && bytes == null) return fail();
            long seq = ++commentSeq;
            String name = fileNames.get("attachment"), url = "";
            if (bytes != null) {
                String path = "/uploads/comments/" + seq + "-" + safeName(name, "image.jpg");
                files.put(path, bytes);
                url = base + path.substring(1);
            }
            // An absent or empty accounttype is stored as "student".
            String type = r.param("accounttype") == null || r.param("accounttype").isEmpty() ? "student" : r.param("accounttype");
            comments.add(new Comment(seq, act, actid, str(st, "studentid"), str(st, "name"), type, text,
                    LocalDateTime.now().format(DT), url, name, bytes));
            return ok();
        }
        return fail();
    }

    /**
     * Month and year select rows by their date prefix: year 2024 and month 3 give "2024-03-". Rows
     * exist only for attendanceMonth(), so other months return empty lists with success 1. A month
     * outside 1-12 fails.
     */
    private JsonObject attendance(Request r) {
        String id = r.param("studentid"), cid = r.param("companyid");
        Integer m = integer(r.param("month")), y = integer(r.param("year"));
        if (!students.containsKey(id) || cid == null || m == null || y == null || m < 1 || m > 12) return fail();
        String prefix = String.format(Locale.ROOT, "%04d-%02d-", y, m);
        JsonArray hl = new JsonArray(), al = new JsonArray();
        for (String[] h : holidays)
            if (h[0].equals(cid) && h[1].startsWith(prefix)) {
                JsonObject o = new JsonObject(); o.addProperty("entrydate", h[1]); o.addProperty("reason", h[2]); hl.add(o);
            }
        for (String[] a : attendance)
            if (a[0].equals(id) && a[1].equals(cid) && a[2].startsWith(prefix)) {
                JsonObject o = new JsonObject();
                o.addProperty("entrydate", a[2]); o.addProperty("attendancevalue", a[3]); o.addProperty("time", a[4]); al.add(o);
            }
        JsonObject o = ok();
        o.add("holidaylist", hl);
        o.add("attendancelist", al);
        return o;
    }

    /**
     * The totals cover every stored row for the student and session and every holiday of the
     * session, not a single month. With the seed laid out on one month, they equal that month's
     * totals.
     */
    private JsonObject attendancecount(Request r) {
        String id = r.param("studentid"), cid = r.param("companyid");
        if (!students.containsKey(id) || cid == null) return fail();
        int p = 0, a = 0, l = 0, h = 0;
        for (String[] x : attendance)
            if (x[0].equals(id) && x[1].equals(cid)) { if (x[3].equals("P")) p++; else if (x[3].equals("A")) a++; else if (x[3].equals("L")) l++; }
        for (String[] x : holidays) if (x[0].equals(cid)) h++;
        JsonObject t = new JsonObject();
        t.addProperty("totalpresent", p); t.addProperty("totalabsent", a); t.addProperty("totalleave", l); t.addProperty("totalholiday", h);
        JsonArray arr = new JsonArray(); arr.add(t);
        JsonObject o = ok();
        o.add("totalrecord", arr);
        return o;
    }

    /**
     * Fees are filtered by session and student, not by class, and are not paged.
     */
    private JsonObject fees(Request r) {
        JsonObject st = students.get(r.param("studentid"));
        if (st == null) return fail();
        return list(filter("fees", r.param("companyid"), null, str(st, "studentid")), "list");
    }

    /**
     * Returns the quizzes for the student's class in that session plus those without a class. A
     * student not enrolled in the session gets only the class-less ones.
     */
    private JsonObject quizzes(Request r) {
        JsonObject st = students.get(r.param("studentid"));
        if (st == null) return fail();
        String cid = r.param("companyid");
        return list(paged(filter("quizzes", cid, enrolledClass(st, cid), null), r), "list");
    }

    /**
     * An unknown but numeric quizid still gives success 1 with an empty list; only a missing or
     * non-numeric one fails.
     */
    private JsonObject getquizscore(Request r) {
        Integer q = integer(r.param("quizid"));
        String id = r.param("studentid");
        if (q == null || !students.containsKey(id)) return fail();
        JsonArray arr = new JsonArray();
        for (String s : scores(q, id)) { JsonObject o = new JsonObject(); o.addProperty("score", s); arr.add(o); }
        JsonObject o = ok();
        o.add("list", arr);
        return o;
    }

    /**
     * The quiz is looked up by id across all sessions. Each question is copied without its "_"
     * keys and gets selectedoption -1 unless the seed sets one.
     */
    private JsonObject quizquestions(Request r) {
        JsonObject quiz = byId("quizzes", "quizid", r.param("quizid"));
        if (quiz == null) return fail();
        List<JsonObject> qs = new ArrayList<>();
        for (JsonElement e : quiz.getAsJsonArray("_questions")) {
            JsonObject q = out(e.getAsJsonObject());
            if (!q.has("selectedoption")) q.addProperty("selectedoption", -1);
            qs.add(q);
        }
        return list(qs, "list");
    }

    /**
     * The quiz must exist and the score must be a non-negative integer. The score is stored in
     * normalized form, so " 08" is kept as "8".
     */
    private JsonObject postquizscore(Request r) {
        Integer q = integer(r.param("quizid"));
        String id = r.param("studentid");
        Integer score = integer(r.param("score"));
        if (q == null || byId("quizzes", "quizid", String.valueOf(q)) == null || !students.containsKey(id) || score == null || score < 0)
            return fail();
        quizScores.add(new Score(q, id, String.valueOf(score), LocalDateTime.now().format(DT)));
        return ok();
    }

    /**
     * The album is looked up by id alone, with no session check, and its "_photos" are returned
     * whole, unpaged.
     */
    private JsonObject photovideo(Request r) {
        JsonObject album = byId("albums", "albumid", r.param("albumid"));
        if (album == null) return fail();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : album.getAsJsonArray("_photos")) items.add(out(e.getAsJsonObject()));
        return list(items, "list");
    }

    /**
     * A bus is listed when its "_companyid" matches and its "_students" array holds the studentid.
     * The match is JSON equality with a string, so the ids in that array must be written as
     * strings in the seed, not as numbers.
     */
    private JsonObject buses(Request r) {
        String id = r.param("studentid"), cid = r.param("companyid");
        if (!students.containsKey(id)) return fail();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("buses")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "_companyid").equals(cid) && b.getAsJsonArray("_students").contains(new JsonPrimitive(id))) items.add(out(b));
        }
        return list(items, "list");
    }

    private JsonObject banners(Request r) {
        JsonObject st = students.get(r.param("accountid"));
        if (st == null || !"getbanner".equals(r.param("work"))) return fail();
        String cid = r.param("companyid");
        return list(paged(filter("banners", cid, enrolledClass(st, cid), null), r), "list");
    }

    /**
     * work picks one of three answers: the class list, the live classes with absolute times, or
     * the videos and docs of one class. Any other work fails.
     */
    private JsonObject classes(Request r) {
        JsonObject st = students.get(r.param("accountid"));
        if (st == null) return fail();
        String cid = r.param("companyid"), cls = enrolledClass(st, cid), work = r.param("work");
        if ("getclass".equals(work)) return list(paged(filter("classes", cid, cls, null), r), "list");
        if ("getliveclass".equals(work)) {
            List<JsonObject> items = new ArrayList<>();
            // filterRaw is used here because "_startmin" and "_endmin" must be read before out()
            // drops them.
            for (JsonObject src : filterRaw("liveclasses", cid, cls, null)) {
                JsonObject o = out(src);
                // Times are epoch milliseconds relative to startup: _startmin -5 and _endmin 55
                // give a class that began five minutes before the server started and ends 55
                // minutes after it.
                o.addProperty("starttime", startMillis + src.get("_startmin").getAsLong() * 60_000L);
                o.addProperty("endtime", startMillis + src.get("_endmin").getAsLong() * 60_000L);
                items.add(o);
            }
            return list(paged(items, r), "list");
        }
        if ("getdocs".equals(work)) {
            // The class must belong to the given session, and both lists are paged with the same
            // page number.
            JsonObject c = byId("classes", "classesid", r.param("classesid"));
            if (c == null || !str(c, "companyid").equals(cid)) return fail();
            List<JsonObject> videos = new ArrayList<>(), docs = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("_videos")) videos.add(withCount(out(e.getAsJsonObject())));
            for (JsonElement e : c.getAsJsonArray("_docs")) docs.add(withCount(out(e.getAsJsonObject())));
            JsonObject o = ok();
            o.add("videolist", array(paged(videos, r)));
            o.add("docslist", array(paged(docs, r)));
            return o;
        }
        return fail();
    }

    /**
     * Docs and videos alike count their comments under the activity name "video" and their docsid.
     */
    private JsonObject withCount(JsonObject doc) {
        doc.addProperty("countcomment", comments("video", doc.get("docsid").getAsInt()).size());
        return doc;
    }

    /**
     * type decides which id parameter is required: video needs videoid, doc needs docid, liveclass
     * needs liveclassid. Any other type fails.
     */
    private JsonObject visitor(Request r) {
        String type = r.param("type"), id = r.param("studentid");
        String key = "video".equals(type) ? "videoid" : "doc".equals(type) ? "docid" : "liveclass".equals(type) ? "liveclassid" : null;
        if (key == null || r.param(key) == null || !students.containsKey(id)) return fail();
        views.add(new View(type, r.param(key), id, r.param("companyid"), r.param("accounttype"), LocalDateTime.now().format(DT)));
        return ok();
    }

    /**
     * The attachment is kept under a path numbered by feedback.size() + 1, counted before this
     * entry is added, so the third feedback's file becomes e.g. "/uploads/feedback/3-notes.pdf".
     * Subject and description get '' turned into '.
     */
    private JsonObject createfeedback(Request r, Map<String, String> fileNames, Map<String, byte[]> fileBytes) {
        String id = r.param("accountid");
        if (!students.containsKey(id)) return fail();
        String name = fileNames.get("attachment");
        byte[] bytes = fileBytes.get("attachment");
        if (bytes != null) files.put("/uploads/feedback/" + (feedback.size() + 1) + "-" + safeName(name, "attachment"), bytes);
        feedback.add(new Feedback(id, r.param("apptype"), sqlText(r.param("subject")), sqlText(r.param("description")),
                r.param("postedby"), LocalDateTime.now().format(DT), name, bytes));
        return ok();
    }

    // ---- data helpers ------------------------------------------------------------------------------

    private boolean knownSchool(String sn) {
        // Trimmed and case-insensitive, so " abc " matches a servername of "ABC".
        return sn != null && sn.trim().equalsIgnoreCase(str(school, "servername"));
    }

    /** The student whose id and password match (SQL-style: '' in the sent text stands for '), else null. */
    private JsonObject credentials(String username, String password) {
        // The id is trimmed, but the password is compared exactly; both first have '' turned into
        // '.
        String id = sqlText(username), pw = sqlText(password);
        if (id == null || pw == null) return null;
        JsonObject st = students.get(id.trim());
        return st != null && pw.equals(passwords.get(id.trim())) ? st : null;
    }

    /**
     * Example: "it''s" becomes "it's"; null passes through.
     */
    private static String sqlText(String s) { return s == null ? null : s.replace("''", "'"); }

    /**
     * The requested companyid is trimmed, while each enrolment's own companyid is compared as
     * stored. Returns the seed object itself, not a copy.
     */
    private static JsonObject enrolment(JsonObject st, String cid) {
        if (cid == null) return null;
        for (JsonElement e : st.getAsJsonArray("_enrolments"))
            if (str(e.getAsJsonObject(), "companyid").equals(cid.trim())) return e.getAsJsonObject();
        return null;
    }

    /** The student's class in that session, or null when not enrolled (then only school-wide items match). */
    private static String enrolledClass(JsonObject st, String cid) {
        JsonObject en = enrolment(st, cid);
        return en == null ? null : str(en, "class");
    }

    /**
     * An enrolment field overrides the student object's field of the same key, so values such as
     * class or section can differ per session.
     */
    private static String studentField(JsonObject st, String cid, String key) {
        JsonObject en = enrolment(st, cid);
        if (en != null && en.has(key)) return str(en, key);
        return str(st, key);
    }

    /** companyid of the student's lexicographically greatest session (what the app takes as current). */
    private String latestCompanyid(JsonObject st) {
        // Sessions compare as text, so "2024-25" beats "2023-24". On a tie the earlier entry in
        // sessions stays, and the result is null when no session matches.
        String best = null, cid = null;
        for (JsonElement e : sessions) {
            JsonObject s = e.getAsJsonObject();
            if (enrolment(st, str(s, "companyid")) != null && (best == null || str(s, "session").compareTo(best) > 0)) {
                best = str(s, "session"); cid = str(s, "companyid");
            }
        }
        return cid;
    }

    private JsonArray sessionlist(JsonObject st) {
        // Deep copies of the sessions the student is enrolled in, sorted newest first by the same
        // text order.
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : sessions)
            if (enrolment(st, str(e.getAsJsonObject(), "companyid")) != null) list.add(e.getAsJsonObject().deepCopy());
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "session")).reversed());
        return array(list);
    }

    /** Seed items of a list for a session, a class (items without "_class" are for all) and a student (same for "_studentid"). */
    private List<JsonObject> filterRaw(String key, String cid, String cls, String studentid) {
        // A null cid matches nothing, and "_companyid" takes precedence over "companyid". An item
        // with "_class" is dropped when the student has no class in that session, because
        // equals(null) is false.
        List<JsonObject> out = new ArrayList<>();
        if (cid == null) return out;
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            String ocid = o.has("_companyid") ? str(o, "_companyid") : str(o, "companyid");
            if (!ocid.equals(cid.trim())) continue;
            if (o.has("_class") && !str(o, "_class").equals(cls)) continue;
            if (o.has("_studentid") && !str(o, "_studentid").equals(studentid)) continue;
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> filter(String key, String cid, String cls, String studentid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : filterRaw(key, cid, cls, studentid)) out.add(out(o));
        return out;
    }

    /**
     * Returns the seed object itself, so callers copy it with out() before answering; a null id
     * finds nothing.
     */
    private JsonObject byId(String key, String idKey, String id) {
        if (id == null) return null;
        for (JsonElement e : seed.getAsJsonArray(key))
            if (str(e.getAsJsonObject(), idKey).equals(id.trim())) return e.getAsJsonObject();
        return null;
    }

    /**
     * A missing, negative or non-numeric page reads as 0. The offset is computed as a long, so a
     * huge page number cannot overflow. Example: with 23 items, page 2 gives items 20-22 and page
     * 3 an empty list.
     */
    private static List<JsonObject> paged(List<JsonObject> items, Request r) {
        Integer p = integer(r.param("page"));
        int page = p == null || p < 0 ? 0 : p;
        long from = (long) page * PAGE_SIZE;
        if (from >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + PAGE_SIZE)));
    }

    /** A copy without the server's own "_" keys. */
    private static JsonObject out(JsonObject o) {
        // Values are deep-copied, so fields added to the copy (countcomment, starttime, endtime)
        // never reach the seed.
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    /**
     * Adds the given objects themselves, not copies.
     */
    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /**
     * Wraps the items as success 1 under the given key.
     */
    private static JsonObject list(List<JsonObject> items, String key) {
        JsonObject o = ok();
        o.add(key, array(items));
        return o;
    }

    /**
     * Endpoint failures are reported as success 0 inside a 200 answer, not as an HTTP error
     * status.
     */
    private static JsonObject ok() { JsonObject o = new JsonObject(); o.addProperty("success", 1); return o; }
    private static JsonObject fail() { JsonObject o = new JsonObject(); o.addProperty("success", 0); return o; }

    /**
     * Missing keys and JSON null give null. Primitives give their text (the number 1001 gives
     * "1001"), and objects or arrays give their JSON text.
     */
    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Trims first. Anything that is not a plain int, such as "12a" or "9999999999", gives null.
     */
    private static Integer integer(String s) {
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    /**
     * No trimming here; the caller trims before passing the text in.
     */
    private static Long longer(String s) {
        try { return Long.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    /**
     * Keeps only the part after the last / or \ and replaces every character other than letters,
     * digits, '.', '_' and '-' with '_'. For example, "C:\pics\my photo.jpg" becomes
     * "my_photo.jpg", while "" or ".." give the default.
     */
    private static String safeName(String name, String dflt) {
        if (name == null) return dflt;
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return n.isEmpty() || n.startsWith(".") ? dflt : n;
    }

    /**
     * The extension is lowercased, so "Photo.JPEG" gives ".jpeg". A name with no dot after its
     * first character gives the default.
     */
    private static String extension(String name, String dflt) {
        String n = safeName(name, "");
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(dot).toLowerCase(Locale.ROOT) : dflt;
    }

    /**
     * Picks an uploaded file's type from its path's extension; anything unrecognized is sent as
     * application/octet-stream.
     */
    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- request parsing ----------------------------------------------------------------------------

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query values are taken raw: the app concatenates them without URL encoding. */
    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        // Pairs split on &. A key without = gets "", a repeated key keeps its last value, and
        // "a=b=c" splits at the first = only.
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return m;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        // Keys and values are percent-decoded, with '+' read as a space. A pair with a malformed
        // escape such as "%zz" is kept raw instead of failing the whole request.
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // UnsupportedEncodingException is an IOException, which is why it is caught together
            // with the decoder's IllegalArgumentException.
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                m.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return m;
    }

    /**
     * The boundary may be quoted or bare; a bare one ends at ';' or whitespace.
     */
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern DISPOSITION = Pattern.compile("(?im)^content-disposition:(.*)$");
    /**
     * Anchoring to the start or to a ';' keeps "filename=" from matching as "name=".
     */
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts → form (UTF-8), file parts (with a filename) → names and bytes. */
    private static void parseMultipart(byte[] body, String ctype, Map<String, String> form,
                                       Map<String, String> fileNames, Map<String, byte[]> fileBytes) {
        // When the content type names no boundary, the body is ignored.
        Matcher bm = BOUNDARY.matcher(ctype);
        if (!bm.find()) return;
        String delim = "--" + (bm.group(1) != null ? bm.group(1) : bm.group(2));
        // ISO-8859-1 maps each byte to exactly one char and back, so string offsets equal byte
        // offsets and binary file content survives unchanged.
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            // A delimiter followed by "--" closes the body.
            if (s.startsWith("--", start)) break;
            int lineEnd = s.indexOf("\r\n", start);
            if (lineEnd < 0) break;
            start = lineEnd + 2;
            // The CRLF before each delimiter belongs to the delimiter, so it is not part of the
            // content.
            int next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int he = part.indexOf("\r\n\r\n");
            String headers = he < 0 ? part : part.substring(0, he);
            // A part with no blank line after its headers gets empty content.
            String content = he < 0 ? "" : part.substring(he + 4);
            Matcher dm = DISPOSITION.matcher(headers);
            if (dm.find()) {
                String disp = dm.group(1);
                Matcher nm = NAME.matcher(disp), fm = FILENAME.matcher(disp);
                if (nm.find()) {
                    String name = utf8(nm.group(1));
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    // A part with a filename attribute, even an empty one, counts as a file. Names
                    // and file names are re-read as UTF-8, and a repeated part name keeps its last
                    // part.
                    if (fm.find()) { fileNames.put(name, utf8(fm.group(1))); fileBytes.put(name, bytes); }
                    else form.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            // Moves past the CRLF so the search resumes exactly at the next delimiter.
            pos = next + 2;
        }
    }

    /**
     * Turns the byte-per-char text back into its bytes and decodes them as UTF-8, so non-ASCII
     * names sent as UTF-8 read correctly.
     */
    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // ---- generated files ----------------------------------------------------------------------------

    private static byte[] makePng() {
        // Draws a 96×96 diagonal gradient with a white circle in the middle. An ImageIO failure
        // becomes an IllegalStateException during construction.
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x3F51B5), 96, 96, new Color(0x00BCD4)));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 28, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** A one-page PDF showing the file name. */
    private static byte[] pdf(String title) {
        // Every character other than letters, digits, space, '.', '_' and '-' becomes '_', so the
        // text cannot break out of the PDF string literal; "report (1).pdf" is shown as "report
        // _1_.pdf".
        String text = title.replaceAll("[^A-Za-z0-9 ._-]", "_");
        // Draws the text in 18-point Helvetica at 72, 720 in PDF points.
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            // These offsets are character counts, and they equal byte offsets because all the text
            // is ASCII and is encoded as ISO-8859-1.
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        // Entry 0 is the required free entry, which is why both the count and /Size are the number
        // of objects plus one. Each entry line is exactly 20 bytes including " \n".
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        // startxref gives the byte offset of the "xref" keyword recorded before the table was
        // written.
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
