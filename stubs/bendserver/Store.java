// Stand-in for the Bend REST backend (no Bend server can be had): the in-memory state of the local
// replacement server — documents per collection (users live in collection "user"), auth tokens,
// file bytes — with the seed it starts from and an optional JSON file it is saved to.
package bendserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    /** Internal collections, never reachable through /appdata. */
    static final String BLOBS = "_blob";
    static final String MAILS = "_mail";
    static final String ANALYTICS = "_analytics";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static long sLastStamp;

    final Seed seed;
    private final File dataFile;

    private Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private Map<String, String> tokens = new LinkedHashMap<>();
    private Map<String, byte[]> bytes = new LinkedHashMap<>();

    Store(Seed seed, File dataFile) throws IOException {
        this.seed = seed;
        this.dataFile = dataFile;
        if (dataFile != null && dataFile.isFile()) {
            load();
        } else {
            reset();
        }
    }

    /**
     * Nanoseconds since the epoch from the real clock (java.time, so a test host that fakes
     * System.currentTimeMillis does not move it), strictly increasing across calls.
     */
    static synchronized long now() {
        Instant i = Instant.now();
        long ns = i.getEpochSecond() * 1_000_000_000L + i.getNano();
        if (ns <= sLastStamp) {
            ns = sLastStamp + 1;
        }
        sLastStamp = ns;
        return ns;
    }

    /** A 24-hex-digit id, the shape Bend gives its documents. */
    static String newId() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String newSecret() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // region state

    synchronized void reset() {
        collections = new LinkedHashMap<>();
        tokens = new LinkedHashMap<>();
        bytes = new LinkedHashMap<>();
        long stamp = now();
        for (Map.Entry<String, List<Map<String, Object>>> e : seed.collections.entrySet()) {
            Map<String, Map<String, Object>> docs = collection(e.getKey());
            for (Map<String, Object> seedDoc : e.getValue()) {
                Map<String, Object> doc = Json.copy(seedDoc);
                if (!(doc.get("_id") instanceof String)) {
                    doc.put("_id", newId());
                }
                Map<String, Object> bmd = Json.asMap(doc.get("_bmd"));
                if (bmd == null) {
                    bmd = new LinkedHashMap<>();
                    doc.put("_bmd", bmd);
                }
                if (!(bmd.get("createdAt") instanceof Number)) {
                    bmd.put("createdAt", stamp);
                }
                if (!(bmd.get("updatedAt") instanceof Number)) {
                    bmd.put("updatedAt", stamp);
                }
                if (!(doc.get("_acl") instanceof Map)) {
                    doc.put("_acl", new LinkedHashMap<String, Object>());
                }
                docs.put((String) doc.get("_id"), doc);
            }
        }
        persist();
    }

    synchronized Map<String, Map<String, Object>> collection(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    synchronized Map<String, Object> get(String collection, String id) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? null : docs.get(id);
    }

    /** Stores the document as given (the caller fills _id, _bmd and _acl). */
    synchronized void put(String collection, Map<String, Object> doc) {
        collection(collection).put((String) doc.get("_id"), doc);
    }

    synchronized Map<String, Object> remove(String collection, String id) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? null : docs.remove(id);
    }

    /** Snapshot of a collection's documents in insertion order (the maps are the stored ones). */
    synchronized List<Map<String, Object>> all(String collection) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? new ArrayList<>() : new ArrayList<>(docs.values());
    }

    /** Fills _id, _bmd (createdAt kept from the previous version) and _acl before a write. */
    static void stamp(Map<String, Object> doc, Map<String, Object> previous, String creator) {
        long t = now();
        if (!(doc.get("_id") instanceof String) || ((String) doc.get("_id")).isEmpty()) {
            doc.put("_id", newId());
        }
        Map<String, Object> bmd = new LinkedHashMap<>();
        Map<String, Object> prevBmd = previous == null ? null : Json.asMap(previous.get("_bmd"));
        bmd.put("createdAt", prevBmd != null && prevBmd.get("createdAt") != null ? prevBmd.get("createdAt") : t);
        bmd.put("updatedAt", t);
        doc.put("_bmd", bmd);
        Map<String, Object> acl = previous == null ? null : Json.asMap(previous.get("_acl"));
        acl = acl == null ? new LinkedHashMap<>() : Json.copy(acl);
        if (previous == null && creator != null) {
            acl.put("creator", creator);
        }
        doc.put("_acl", acl);
    }

    // endregion

    // region users and tokens

    synchronized Map<String, Object> userByName(String username) {
        if (username == null) {
            return null;
        }
        for (Map<String, Object> u : collection("user").values()) {
            if (username.equals(u.get("username"))) {
                return u;
            }
        }
        return null;
    }

    /** A user whose username or email equals the address, ignoring case. */
    synchronized Map<String, Object> userByEmail(String email) {
        if (email == null) {
            return null;
        }
        String e = email.trim();
        for (Map<String, Object> u : collection("user").values()) {
            if (e.equalsIgnoreCase(Json.str(u.get("username"))) || e.equalsIgnoreCase(Json.str(u.get("email")))) {
                return u;
            }
        }
        return null;
    }

    synchronized String issueToken(String userId) {
        String token = newSecret();
        tokens.put(token, userId);
        persist();
        return token;
    }

    synchronized Map<String, Object> userForToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : get("user", id);
    }

    synchronized void dropTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** A user as the API shows it: no password, no reset code. */
    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = Json.copy(user);
        copy.remove("password");
        copy.remove("passwordResetCode");
        return copy;
    }

    // endregion

    // region files

    synchronized void putBytes(String fileId, byte[] data) {
        bytes.put(fileId, data);
    }

    synchronized byte[] getBytes(String fileId) {
        return bytes.get(fileId);
    }

    synchronized void removeBytes(String fileId) {
        bytes.remove(fileId);
    }

    // endregion

    // region persistence

    synchronized void persist() {
        if (dataFile == null) {
            return;
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("collections", collections);
        root.put("tokens", tokens);
        Map<String, Object> files = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> e : bytes.entrySet()) {
            files.put(e.getKey(), Base64.getEncoder().encodeToString(e.getValue()));
        }
        root.put("files", files);
        try {
            File parent = dataFile.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(dataFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), Json.write(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("bendserver: cannot save " + dataFile + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() throws IOException {
        Map<String, Object> root = Json.asMap(Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        if (root == null) {
            throw new IOException("not a JSON object: " + dataFile);
        }
        Map<String, Object> colls = Json.asMap(root.get("collections"));
        if (colls != null) {
            for (Map.Entry<String, Object> e : colls.entrySet()) {
                Map<String, Object> docs = Json.asMap(e.getValue());
                Map<String, Map<String, Object>> target = collection(e.getKey());
                if (docs != null) {
                    for (Map.Entry<String, Object> d : docs.entrySet()) {
                        target.put(d.getKey(), Json.asMap(d.getValue()));
                    }
                }
            }
        }
        Map<String, Object> toks = Json.asMap(root.get("tokens"));
        if (toks != null) {
            for (Map.Entry<String, Object> e : toks.entrySet()) {
                tokens.put(e.getKey(), Json.str(e.getValue()));
            }
        }
        Map<String, Object> files = Json.asMap(root.get("files"));
        if (files != null) {
            for (Map.Entry<String, Object> e : files.entrySet()) {
                bytes.put(e.getKey(), Base64.getDecoder().decode(Json.str(e.getValue())));
            }
        }
    }

    // endregion

    /**
     * What the server starts from, read once from the seed directory: _app.json (keys), one
     * <collection>.json per collection holding an array of documents (users in user.json), _tweets.json,
     * and files/ served as they are under /files/.
     */
    static final class Seed {
        String apiKey;
        String appSecret;
        String masterSecret;
        final Map<String, List<Map<String, Object>>> collections = new LinkedHashMap<>();
        final List<Map<String, Object>> tweets = new ArrayList<>();
        File filesDir;
        File dir;

        private static final Pattern STRING_REF = Pattern.compile("@string/([A-Za-z0-9_]+)");

        static Seed read(File dir) throws IOException {
            Seed s = new Seed();
            s.dir = dir;
            if (!dir.isDirectory()) {
                throw new IOException("seed directory not found: " + dir.getAbsolutePath());
            }
            Map<String, Object> app = Json.asMap(readJson(new File(dir, "_app.json")));
            if (app == null) {
                throw new IOException("seed needs _app.json with apiKey, appSecret, masterSecret");
            }
            File stringsXml = app.get("stringsXml") != null ? new File(dir, Json.str(app.get("stringsXml"))) : null;
            s.apiKey = resolve(Json.str(app.get("apiKey")), stringsXml);
            s.appSecret = resolve(Json.str(app.get("appSecret")), stringsXml);
            s.masterSecret = resolve(Json.str(app.get("masterSecret")), stringsXml);
            if (s.apiKey == null || s.appSecret == null || s.masterSecret == null) {
                throw new IOException("_app.json: apiKey, appSecret and masterSecret are all needed");
            }

            File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File f : files) {
                    String name = f.getName().substring(0, f.getName().length() - ".json".length());
                    if (name.startsWith("_")) {
                        continue;
                    }
                    List<Object> docs = Json.asList(readJson(f));
                    if (docs == null) {
                        throw new IOException(f + ": a collection file holds a JSON array of documents");
                    }
                    List<Map<String, Object>> list = s.collections.computeIfAbsent(name, k -> new ArrayList<>());
                    for (Object o : docs) {
                        Map<String, Object> doc = Json.asMap(o);
                        if (doc == null) {
                            throw new IOException(f + ": every element must be an object");
                        }
                        if (name.equals("user") && doc.remove("productCodes") != null) {
                            // Product codes are purchases: no seed may give them.
                            System.err.println("bendserver: seed user " + doc.get("username") + ": productCodes dropped");
                        }
                        list.add(doc);
                    }
                }
            }
            List<Object> tweets = Json.asList(readJson(new File(dir, "_tweets.json")));
            if (tweets != null) {
                for (Object o : tweets) {
                    if (o instanceof Map) {
                        s.tweets.add(Json.asMap(o));
                    }
                }
            }
            s.filesDir = new File(dir, "files");
            return s;
        }

        private static Object readJson(File f) throws IOException {
            if (!f.isFile()) {
                return null;
            }
            try {
                return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new IOException(f + ": " + e.getMessage(), e);
            }
        }

        /** "@string/name" is read from the app's strings.xml, so the keys have one source. */
        private static String resolve(String value, File stringsXml) throws IOException {
            if (value == null) {
                return null;
            }
            Matcher m = STRING_REF.matcher(value);
            if (!m.matches()) {
                return value;
            }
            if (stringsXml == null || !stringsXml.isFile()) {
                throw new IOException("_app.json refers to " + value + " but strings.xml was not found: " + stringsXml);
            }
            String xml = new String(Files.readAllBytes(stringsXml.toPath()), StandardCharsets.UTF_8);
            Matcher s = Pattern.compile("<string\\s+name=\"" + Pattern.quote(m.group(1)) + "\"[^>]*>([^<]*)</string>").matcher(xml);
            if (!s.find()) {
                throw new IOException(stringsXml + " has no string " + m.group(1));
            }
            return s.group(1).trim().replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("\\'", "'").replace("\\\"", "\"");
        }
    }
}
