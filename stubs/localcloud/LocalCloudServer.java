/*
 * Stand-in for the three cloud storage services (Dropbox API v2, Microsoft Graph OneDrive,
 * Google Drive API v3): a small HTTP server on this machine's loopback address that answers the
 * endpoints the app's SDK clients call and keeps real folders and files in a directory.
 * The app reaches it through the cloud_* settings (com.veltazo.cloud.CloudEndpoints); nothing
 * else points at it. Storage layout under the root directory:
 *   dropbox/                       the Dropbox account's files
 *   onedrive/me/                   the signed-in user's OneDrive ("My files")
 *   onedrive/groups/<team>/        a team's drive (listed by /me/joinedTeams)
 *   onedrive/sites/<site>/         a site's drive (listed by /me/followedSites)
 *   drive/                         the Google Drive ("root"); ids are encoded relative paths
 * Sign-in is local: Dropbox's web page (/1/connect) approves a local account at once and its
 * token endpoint checks the PKCE verifier; every request must carry a bearer token. A storage
 * directory that can't be read or written is answered with HTTP 500.
 */
package localcloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalCloudServer {
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Gson GSON = new Gson();

    private final File root;
    private final HttpServer server;
    /** Dropbox authorization codes waiting for the token request: code -> PKCE challenge. */
    private final Map<String, String> dropboxCodes = new ConcurrentHashMap<>();
    /** Open upload sessions (Graph and Drive): id -> {target file, drive root}. */
    private final Map<String, File[]> uploads = new ConcurrentHashMap<>();

    private LocalCloudServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String service : new String[]{"dropbox", "onedrive/me", "drive"}) {
            mkdirs(storage(service));
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port that keeps its files under root. */
    public static LocalCloudServer start(File root) throws IOException {
        return new LocalCloudServer(root);
    }

    public void stop() {
        server.stop(0);
    }

    public File getRoot() {
        return root;
    }

    private String authority() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** For cloud_dropbox_host: the host (and port) of every Dropbox endpoint. */
    public String dropboxHost() {
        return authority();
    }

    /** For cloud_graph_service_root. */
    public String graphServiceRoot() {
        return "http://" + authority() + "/graph/v1.0";
    }

    /** For cloud_drive_root_url. */
    public String driveRootUrl() {
        return "http://" + authority() + "/";
    }

    /** The directory that holds one service's files ("dropbox", "onedrive/me", "drive", ...). */
    public File storage(String service) {
        return new File(root, service);
    }

    /** A service's storage for a request: when it is gone the server can't answer (HTTP 500). */
    private File store(String service) throws IOException {
        File dir = storage(service);
        if (!dir.isDirectory()) {
            throw new IOException("Storage unavailable: " + service);
        }
        return dir;
    }

    // ---------------------------------------------------------------- dispatch

    private static final class HttpError extends Exception {
        final int code;
        final String body;

        HttpError(int code, String body) {
            super(body);
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = readAll(gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
            if (path.equals("/1/connect")) {
                dropboxConnect(ex);
                return;
            }
            if (path.equals("/oauth2/token")) {
                send(ex, 200, dropboxToken(form(new String(body, StandardCharsets.UTF_8))));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted, including one from an earlier run or one
            // past its reported expires_in, unlike the real services, which reject unknown or
            // expired tokens.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                throw new HttpError(401, "{\"error\":\"invalid_access_token\"}");
            }
            if (path.startsWith("/2/")) {
                send(ex, 200, dropbox(path.substring(3), ex, body));
            } else if (path.startsWith("/graph/v1.0/")) {
                graph(ex, decode(path.substring("/graph/v1.0/".length()).replace("+", "%2B")), body);
            } else if (path.startsWith("/graph-upload/")) {
                graphUpload(ex, path.substring("/graph-upload/".length()), body);
            } else if (path.startsWith("/drive/v3/files") || path.startsWith("/upload/drive/v3/files")) {
                drive(ex, path, body);
            } else {
                throw new HttpError(404, "{\"error\":\"not_found\"}");
            }
        } catch (HttpError e) {
            send(ex, e.code, e.body);
        } catch (IOException | RuntimeException e) {
            send(ex, 500, "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- Dropbox

    /** The sign-in page: approves the local account and sends the browser back to the app. */
    private void dropboxConnect(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String state = q.get("state");
        String appKey = q.get("k");
        String[] parts = state == null ? new String[0] : state.split(":");
        String code = UUID.randomUUID().toString();
        dropboxCodes.put(code, parts.length > 1 ? parts[1] : "");
        String location = "db-" + appKey + "://1/connect?oauth_token=oauth2code%3A&oauth_token_secret="
                + code + "&uid=1&state=" + URLEncoder.encode(state == null ? "" : state, "UTF-8");
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private String dropboxToken(Map<String, String> form) throws HttpError {
        if ("refresh_token".equals(form.get("grant_type"))) {
            // A refresh grant is answered with a new access token without checking the
            // refresh_token sent, whereas Dropbox rejects an unknown or revoked one.
            return dropboxTokenJson(null);
        }
        String challenge = dropboxCodes.remove(String.valueOf(form.get("code")));
        String verifier = form.get("code_verifier");
        if (challenge == null || verifier == null || !challenge.equals(s256(verifier))) {
            throw new HttpError(400, "{\"error\":\"invalid_grant\"}");
        }
        return dropboxTokenJson("local-refresh-" + UUID.randomUUID());
    }

    private static String dropboxTokenJson(String refreshToken) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", "local-" + UUID.randomUUID());
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 14400);
        if (refreshToken != null) {
            o.addProperty("refresh_token", refreshToken);
        }
        o.addProperty("uid", "1");
        o.addProperty("account_id", "dbid:local");
        return o.toString();
    }

    private String dropbox(String endpoint, HttpExchange ex, byte[] body) throws IOException, HttpError {
        File base = store("dropbox");
        switch (endpoint) {
            case "files/list_folder": {
                File dir = dropboxResolve(base, json(body).get("path").getAsString());
                if (dir == null || !dir.isDirectory()) {
                    throw new HttpError(409, dropboxPathError("not_found", null));
                }
                List<JsonObject> entries = new ArrayList<>();
                for (File f : list(dir)) {
                    entries.add(dropboxMetadata(base, f, true));
                }
                JsonObject o = new JsonObject();
                o.add("entries", GSON.toJsonTree(entries));
                o.addProperty("cursor", "local");
                // Every entry comes back in one page with has_more false, whereas Dropbox may
                // split a large folder and hand out a cursor to continue.
                o.addProperty("has_more", false);
                return o.toString();
            }
            case "files/create_folder_v2": {
                File dir = dropboxTarget(base, json(body).get("path").getAsString());
                if (dir.exists()) {
                    throw new HttpError(409, dropboxPathError("conflict", "folder"));
                }
                mkdirs(dir);
                JsonObject o = new JsonObject();
                o.add("metadata", dropboxMetadata(base, dir, false));
                return o.toString();
            }
            case "files/upload": {
                JsonObject arg = JsonParser.parseString(ex.getRequestHeaders().getFirst("Dropbox-API-Arg")).getAsJsonObject();
                // The mode field of Dropbox-API-Arg is ignored, so an existing path always gives
                // the conflict error, even where Dropbox would overwrite or autorename.
                File file = dropboxTarget(base, arg.get("path").getAsString());
                if (file.exists()) {
                    throw new HttpError(409, "{\"error_summary\":\"path/conflict/file/\",\"error\":{\".tag\":\"path\","
                            + "\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"local\"}}");
                }
                write(file, body);
                return dropboxMetadata(base, file, false).toString();
            }
            case "auth/token/revoke":
                // Revoking invalidates nothing here, since tokens are never tracked; Dropbox would
                // refuse the token afterwards.
                return "null";
            default:
                throw new HttpError(400, "Unknown endpoint " + endpoint);
        }
    }

    /** Looks a Dropbox path up case-insensitively, as Dropbox does; "" is the root. */
    private static File dropboxResolve(File base, String path) {
        File current = base;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            File match = null;
            for (File child : list(current)) {
                if (child.getName().equalsIgnoreCase(segment)) {
                    match = child;
                }
            }
            if (match == null) {
                return null;
            }
            current = match;
        }
        return current;
    }

    /** An existing parent is matched case-insensitively; the last segment keeps its case. */
    private static File dropboxTarget(File base, String path) {
        int slash = path.lastIndexOf('/');
        File parent = dropboxResolve(base, path.substring(0, Math.max(slash, 0)));
        if (parent == null) {
            parent = new File(base, path.substring(0, Math.max(slash, 0)));
        }
        File existing = dropboxResolve(parent, path.substring(slash + 1));
        return existing != null ? existing : new File(parent, path.substring(slash + 1));
    }

    private static JsonObject dropboxMetadata(File base, File f, boolean tagged) {
        String display = "/" + relative(base, f);
        JsonObject o = new JsonObject();
        if (tagged) {
            o.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        }
        o.addProperty("name", f.getName());
        o.addProperty("id", "id:" + encodeId(display));
        o.addProperty("path_lower", display.toLowerCase(Locale.ROOT));
        o.addProperty("path_display", display);
        if (f.isFile()) {
            String time = isoTime(f.lastModified());
            o.addProperty("client_modified", time);
            o.addProperty("server_modified", time);
            o.addProperty("rev", String.format(Locale.ROOT, "%016x", f.lastModified()));
            o.addProperty("size", f.length());
        }
        return o;
    }

    private static String dropboxPathError(String tag, String conflict) {
        String inner = conflict == null ? "{\".tag\":\"" + tag + "\"}"
                : "{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"" + conflict + "\"}}";
        return "{\"error_summary\":\"path/" + tag + "/\",\"error\":{\".tag\":\"path\",\"path\":" + inner + "}}";
    }

    // ---------------------------------------------------------------- Microsoft Graph

    private static final Pattern DRIVE_ITEM = Pattern.compile(
            "(me|groups/([^/]+)|sites/([^/]+))/drive/root(?::/?(.*?):?)?(/children|/(?:microsoft\\.graph\\.)?createUploadSession)?");

    private void graph(HttpExchange ex, String path, byte[] body) throws IOException, HttpError {
        String method = ex.getRequestMethod();
        // Teams and sites come back in one response with no paging link; the ids are the directory
        // names under onedrive/groups or onedrive/sites.
        if (path.equals("me/joinedTeams") || path.equals("me/followedSites")) {
            boolean teams = path.equals("me/joinedTeams");
            List<JsonObject> value = new ArrayList<>();
            for (File d : list(storage(teams ? "onedrive/groups" : "onedrive/sites"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.getName());
                o.addProperty("displayName", d.getName());
                if (!teams) {
                    o.addProperty("name", d.getName());
                }
                value.add(o);
            }
            send(ex, 200, collection(value));
            return;
        }
        Matcher m = DRIVE_ITEM.matcher(path);
        if (!m.matches()) {
            throw new HttpError(400, graphError("invalidRequest", path));
        }
        File base = m.group(2) != null ? new File(storage("onedrive/groups"), m.group(2))
                : m.group(3) != null ? new File(storage("onedrive/sites"), m.group(3)) : store("onedrive/me");
        String itemPath = m.group(4) == null ? "" : m.group(4);
        File item = itemPath.isEmpty() ? base : new File(base, itemPath);
        String action = m.group(5) == null ? "" : m.group(5);
        if (action.endsWith("createUploadSession") && method.equals("POST")) {
            if (!item.getParentFile().isDirectory()) {
                throw new HttpError(404, graphError("itemNotFound", itemPath));
            }
            String id = UUID.randomUUID().toString();
            uploads.put(id, new File[]{item, base});
            JsonObject o = new JsonObject();
            o.addProperty("uploadUrl", "http://" + authority() + "/graph-upload/" + id);
            o.addProperty("expirationDateTime", isoTime(System.currentTimeMillis() + 3600_000L));
            o.add("nextExpectedRanges", GSON.toJsonTree(new String[]{"0-"}));
            send(ex, 200, o.toString());
            return;
        }
        if (!item.isDirectory()) {
            throw new HttpError(404, graphError("itemNotFound", itemPath));
        }
        if (action.equals("/children") && method.equals("POST")) {
            JsonObject request = json(body);
            File folder = new File(item, request.get("name").getAsString());
            if (folder.exists()) {
                throw new HttpError(409, graphError("nameAlreadyExists", folder.getName()));
            }
            mkdirs(folder);
            send(ex, 201, graphItem(base, folder).toString());
        } else if (action.equals("/children")) {
            List<JsonObject> value = new ArrayList<>();
            for (File f : list(item)) {
                value.add(graphItem(base, f));
            }
            send(ex, 200, collection(value));
        } else {
            send(ex, 200, graphItem(base, item).toString());
        }
    }

    /** One PUT per chunk, with Content-Range "bytes from-to/total"; the last chunk makes the file. */
    private void graphUpload(HttpExchange ex, String id, byte[] body) throws IOException, HttpError {
        File[] session = uploads.get(id);
        if (session == null) {
            throw new HttpError(404, graphError("itemNotFound", id));
        }
        File target = session[0];
        File part = new File(root, ".uploads/" + id);
        mkdirs(part.getParentFile());
        try (OutputStream out = new java.io.FileOutputStream(part, true)) {
            out.write(body);
        }
        // The chunk's start offset in Content-Range is not checked. Bytes are appended to the part
        // file in arrival order, whereas Graph checks each fragment against the range it expects
        // next.
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = range == null ? part.length() : Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
        if (part.length() < total) {
            send(ex, 202, "{\"nextExpectedRanges\":[\"" + part.length() + "-\"]}");
            return;
        }
        uploads.remove(id);
        File file = target.exists() ? uniqueName(target) : target;
        write(file, Files.readAllBytes(part.toPath()));
        part.delete();
        send(ex, 201, graphItem(session[1], file).toString());
    }

    private static File uniqueName(File target) {
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        for (int i = 1; ; i++) {
            File f = new File(target.getParentFile(), dot < 0 ? name + " " + i : name.substring(0, dot) + " " + i + name.substring(dot));
            if (!f.exists()) {
                return f;
            }
        }
    }

    private static JsonObject graphItem(File base, File f) {
        String rel = relative(base, f);
        JsonObject o = new JsonObject();
        o.addProperty("id", encodeId(rel));
        o.addProperty("name", rel.isEmpty() ? "root" : f.getName());
        // createdDateTime repeats the last-modified time, as a plain file keeps no creation time
        // here.
        o.addProperty("createdDateTime", isoTime(f.lastModified()));
        o.addProperty("lastModifiedDateTime", isoTime(f.lastModified()));
        if (f.isDirectory()) {
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", list(f).size());
            o.add("folder", folder);
        } else {
            o.addProperty("size", f.length());
            JsonObject file = new JsonObject();
            // The MIME type comes only from a ".jpg" name; Graph reports the type it detects for
            // the content.
            file.addProperty("mimeType", f.getName().toLowerCase(Locale.ROOT).endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
            o.add("file", file);
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".jpg")) {
                o.add("image", new JsonObject());
            }
        }
        if (!rel.isEmpty()) {
            String parent = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
            JsonObject ref = new JsonObject();
            ref.addProperty("path", "/drive/root:" + (parent.isEmpty() ? "" : "/" + parent));
            o.add("parentReference", ref);
        }
        return o;
    }

    private static String collection(List<JsonObject> value) {
        JsonObject o = new JsonObject();
        o.add("value", GSON.toJsonTree(value));
        return o.toString();
    }

    private static String graphError(String code, String message) {
        return "{\"error\":{\"code\":\"" + code + "\",\"message\":" + GSON.toJson(message) + "}}";
    }

    // ---------------------------------------------------------------- Google Drive

    private static final Pattern PARENT_QUERY = Pattern.compile("'([^']*)' in parents");

    private void drive(HttpExchange ex, String path, byte[] body) throws IOException, HttpError {
        File base = store("drive");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        if (path.startsWith("/upload/")) {
            if (method.equals("POST") && "resumable".equals(q.get("uploadType"))) {
                JsonObject meta = json(body);
                File parent = driveFolder(base, meta.getAsJsonArray("parents").get(0).getAsString());
                String id = UUID.randomUUID().toString();
                uploads.put(id, new File[]{new File(parent, meta.get("name").getAsString()), base});
                ex.getResponseHeaders().set("Location", "http://" + authority() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
                send(ex, 200, "");
            } else if (method.equals("PUT") && q.containsKey("upload_id")) {
                File[] session = uploads.remove(q.get("upload_id"));
                if (session == null) {
                    throw new HttpError(404, "{\"error\":{\"code\":404,\"message\":\"upload not found\"}}");
                }
                // Drive would keep both files under the same name with different ids; here the new
                // one is renamed as "name 1.ext" so the directory can hold it.
                File file = session[0].exists() ? uniqueName(session[0]) : session[0];
                write(file, body);
                send(ex, 200, driveFile(base, file).toString());
            } else {
                throw new HttpError(400, "{\"error\":{\"code\":400,\"message\":\"unsupported upload\"}}");
            }
            return;
        }
        if (method.equals("GET")) {
            // Only the first "'<id>' in parents" clause of q is used, and without one the root is
            // listed. Other terms such as trashed or mimeType filters are ignored, and no
            // nextPageToken is ever returned, unlike Drive.
            Matcher m = PARENT_QUERY.matcher(String.valueOf(q.get("q")));
            File dir = driveFolder(base, m.find() ? m.group(1) : "root");
            List<JsonObject> files = new ArrayList<>();
            for (File f : list(dir)) {
                files.add(driveFile(base, f));
            }
            JsonObject o = new JsonObject();
            o.addProperty("kind", "drive#fileList");
            o.add("files", GSON.toJsonTree(files));
            send(ex, 200, o.toString());
        } else if (method.equals("POST")) {
            JsonObject meta = json(body);
            // A metadata-only create of anything but a folder is refused here, while Drive would
            // create an empty file.
            if (!meta.has("mimeType") || !FOLDER_MIME.equals(meta.get("mimeType").getAsString())) {
                throw new HttpError(400, "{\"error\":{\"code\":400,\"message\":\"media required\"}}");
            }
            File folder = new File(driveFolder(base, meta.getAsJsonArray("parents").get(0).getAsString()),
                    meta.get("name").getAsString());
            // A folder whose name already exists is reused, because mkdirs does nothing then,
            // whereas Drive would create a second folder with the same name and a new id.
            mkdirs(folder);
            send(ex, 200, driveFile(base, folder).toString());
        } else {
            throw new HttpError(405, "{\"error\":{\"code\":405,\"message\":\"method\"}}");
        }
    }

    private File driveFolder(File base, String id) throws HttpError {
        File f = id.equals("root") ? base : new File(base, decodeId(id));
        if (!f.isDirectory()) {
            if (id.equals("root")) {
                return f;
            }
            throw new HttpError(404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
        }
        return f;
    }

    private static JsonObject driveFile(File base, File f) {
        String rel = relative(base, f);
        String parent = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", encodeId(rel));
        o.addProperty("name", f.getName());
        // Every file that is not a folder is reported as image/jpeg, whatever its name or content.
        o.addProperty("mimeType", f.isDirectory() ? FOLDER_MIME : "image/jpeg");
        o.add("parents", GSON.toJsonTree(new String[]{parent.isEmpty() ? "root" : encodeId(parent)}));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static String encodeId(String relativePath) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relativePath.getBytes(StandardCharsets.UTF_8));
    }

    private static String decodeId(String id) throws HttpError {
        try {
            return new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
        }
    }

    private static String relative(File base, File f) {
        String b = base.getAbsolutePath();
        String p = f.getAbsolutePath();
        return p.length() <= b.length() ? "" : p.substring(b.length() + 1).replace(File.separatorChar, '/');
    }

    /** A directory's entries by name; a storage directory not made yet is empty. */
    private static List<File> list(File dir) {
        List<File> out = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                out.add(f);
            }
        }
        out.sort((a, b) -> a.getName().compareTo(b.getName()));
        return out;
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        mkdirs(file.getParentFile());
        Files.write(file.toPath(), bytes);
    }

    private static String isoTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(byte[] body) throws HttpError {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "{\"error\":\"bad json\"}");
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
