// Part of the stand-in for the cloud drive's server (see CloudDriveServer): everything the server
// keeps, under its data folder: state.json (accounts, tokens, codes, the file trees with their
// versions, links, backup records, points, feedback ...) and blobs/ (file contents by SHA-1).
// A seed folder, read into a new data folder, gives the first accounts, drives and versions.
package clouddriveserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {

    static final long GB = 1024L * 1024 * 1024;

    static final class Account {
        long uid;
        String name;
        String userName;
        String mobile;
        String email;
        String salt;
        String passwordHash;
        String photoSha1;
        long quotaTotal = 10 * GB;
        long maxFileSize = 2 * GB;
        int points;
        String checkinDay;
        long created;
    }

    /** A request token (kind "request") or the access token of a session (kind "access"). */
    static final class Token {
        String key;
        String secret;
        String kind;
        long uid;
        String consumer;
        String root;
        String device;
        boolean authorized;
        /** For an authorized request token: how long its access token will live (ms). */
        long grant;
        long created;
        long lastUsed;
        long expires;
    }

    /** A code sent by SMS or e-mail, for a purpose ("register", "bind" ...). */
    static final class Code {
        String target;
        String code;
        String purpose;
        long expires;
    }

    static final class Version {
        int rev;
        String sha1;
        long size;
        long mtime;
    }

    /** A file or folder of a drive; a deleted one stays as a tombstone for the deltas. */
    static final class Node {
        String path;
        boolean folder;
        String fileId;
        String sha1;
        long size;
        long ctime;
        long mtime;
        int rev;
        List<Version> versions = new ArrayList<Version>();
        Map<String, Object> exif;
        boolean fav;
        long opver;
        boolean deleted;
    }

    /** A file tree: the live nodes and tombstones by path, the recycle bin by recycled path. */
    static final class Drive {
        long opver;
        Map<String, Node> nodes = new TreeMap<String, Node>();
        Map<String, Node> recycle = new TreeMap<String, Node>();
        /** Paths shared with this account by others: "uid:path" -> the operation version. */
        Map<String, Long> sharedIn = new TreeMap<String, Long>();
        long shareOpver;
    }

    /** A share or download link of a file or folder. */
    static final class Link {
        String id;
        String kind;
        long uid;
        String path;
        String password;
        String to;
        String access;
        long created;
    }

    static final class State {
        long nextId = 1;
        Map<String, Account> accounts = new TreeMap<String, Account>();
        Map<String, Token> tokens = new TreeMap<String, Token>();
        Map<String, Code> codes = new TreeMap<String, Code>();
        /** Texts received by the SMS gateway: text -> the sender's number. */
        Map<String, String> smsInbox = new TreeMap<String, String>();
        /** Texts the SMS gateway sends, by number, until the network takes them. */
        Map<String, List<Map<String, Object>>> smsOutbox = new TreeMap<String, List<Map<String, Object>>>();
        Map<String, Drive> drives = new TreeMap<String, Drive>();
        Map<String, Link> links = new TreeMap<String, Link>();
        /** Backup records by account, kind and record id. */
        Map<String, Map<String, Map<String, Map<String, Object>>>> records =
                new TreeMap<String, Map<String, Map<String, Map<String, Object>>>>();
        Map<String, List<Map<String, Object>>> articles = new TreeMap<String, List<Map<String, Object>>>();
        List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
        /** The app's settings: name -> {"value", "timestamp"}. */
        Map<String, Map<String, Object>> config = new TreeMap<String, Map<String, Object>>();
        /** The latest version of the app offered by the upgrade check. */
        Map<String, Object> latest;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final File dir;
    final File blobs;
    State state;

    Store(File dir) throws IOException {
        this.dir = dir;
        this.blobs = new File(dir, "blobs");
        if (!blobs.isDirectory() && !blobs.mkdirs()) {
            throw new IOException("Can't make " + blobs);
        }
        File file = new File(dir, "state.json");
        if (file.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                state = GSON.fromJson(in, State.class);
            }
        } else {
            state = new State();
        }
    }

    void save() throws IOException {
        File tmp = new File(dir, "state.json.tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(state, out);
        }
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    long newId() {
        return state.nextId++;
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** A code of digits, as an SMS gateway sends. */
    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    Account account(String name) {
        if (name == null) {
            return null;
        }
        for (Account a : state.accounts.values()) {
            String n = name.toLowerCase();
            if (n.equals(a.name) || n.equals(a.mobile) || n.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account account(long uid) {
        return state.accounts.get(String.valueOf(uid));
    }

    Account newAccount(String name, String password) {
        Account a = new Account();
        a.uid = 10000 + newId();
        a.name = name.toLowerCase();
        if (a.name.contains("@")) {
            a.email = a.name;
        } else {
            a.mobile = a.name;
        }
        a.created = System.currentTimeMillis();
        setPassword(a, password);
        state.accounts.put(String.valueOf(a.uid), a);
        drive(a.uid);
        return a;
    }

    static void setPassword(Account a, String password) {
        a.salt = random(8);
        a.passwordHash = sha256(a.salt + ":" + password);
    }

    static boolean checkPassword(Account a, String password) {
        return password != null && a.passwordHash.equals(sha256(a.salt + ":" + password));
    }

    Token newToken(String kind, long uid, String consumer, String root, long lifetime) {
        Token t = new Token();
        t.key = random(16);
        t.secret = random(16);
        t.kind = kind;
        t.uid = uid;
        t.consumer = consumer;
        t.root = root;
        t.created = System.currentTimeMillis();
        t.lastUsed = t.created;
        t.expires = lifetime > 0 ? t.created + lifetime : 0;
        state.tokens.put(t.key, t);
        return t;
    }

    // ---- drives and blobs ----

    Drive drive(long uid) {
        Drive d = state.drives.get(String.valueOf(uid));
        if (d == null) {
            d = new Drive();
            Node root = new Node();
            root.path = "/";
            root.folder = true;
            root.fileId = String.valueOf(newId());
            root.ctime = root.mtime = System.currentTimeMillis() / 1000;
            d.nodes.put("/", root);
            state.drives.put(String.valueOf(uid), d);
        }
        return d;
    }

    File blob(String sha1) {
        return new File(blobs, sha1);
    }

    /** Stores the stream's bytes; returns {sha1, size}. */
    String[] putBlob(InputStream in) throws IOException {
        File tmp = File.createTempFile("upload", ".tmp", blobs);
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long size = 0;
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[32 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                sha1.update(buffer, 0, n);
                size += n;
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        String sum = hex(sha1.digest());
        File target = blob(sum);
        if (target.exists()) {
            tmp.delete();
        } else {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new String[] {sum, String.valueOf(size)};
    }

    Map<String, Map<String, Object>> records(long uid, String kind) {
        Map<String, Map<String, Map<String, Object>>> byKind = state.records.get(String.valueOf(uid));
        if (byKind == null) {
            byKind = new TreeMap<String, Map<String, Map<String, Object>>>();
            state.records.put(String.valueOf(uid), byKind);
        }
        Map<String, Map<String, Object>> list = byKind.get(kind);
        if (list == null) {
            list = new LinkedHashMap<String, Map<String, Object>>();
            byKind.put(kind, list);
        }
        return list;
    }

    // ---- the seed ----

    /**
     * Reads a seed folder into the new state: accounts.json (a list of {"account", "password",
     * "user_name"}), drive/ACCOUNT/... (the files of each account's drive), config.json (the app's
     * settings by name), upgrade.json (the latest version: "versionCode", "versionName",
     * "description", "upgradeType", "file" - a file of the seed folder offered for download) and
     * activities.json (a list of product activities).
     */
    void seed(File seed, FileApi files) throws Exception {
        File accounts = new File(seed, "accounts.json");
        if (accounts.isFile()) {
            List<Map<String, Object>> list = read(accounts, new TypeToken<List<Map<String, Object>>>() { });
            for (Map<String, Object> m : list) {
                String name = String.valueOf(m.get("account"));
                if (account(name) == null) {
                    Account a = newAccount(name, String.valueOf(m.get("password")));
                    a.userName = m.get("user_name") == null ? null : String.valueOf(m.get("user_name"));
                }
            }
        }
        File drives = new File(seed, "drive");
        File[] owners = drives.listFiles();
        long at = System.currentTimeMillis() / 1000; // the seed's files come into the drives together
        for (int i = 0; owners != null && i < owners.length; i++) {
            Account a = account(owners[i].getName());
            if (a != null && owners[i].isDirectory()) {
                importTree(files, a.uid, owners[i], "", at);
            }
        }
        File config = new File(seed, "config.json");
        if (config.isFile()) {
            Map<String, Object> map = read(config, new TypeToken<Map<String, Object>>() { });
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("value", e.getValue());
                entry.put("timestamp", System.currentTimeMillis());
                state.config.put(e.getKey(), entry);
            }
        }
        File upgrade = new File(seed, "upgrade.json");
        if (upgrade.isFile()) {
            Map<String, Object> latest = read(upgrade, new TypeToken<Map<String, Object>>() { });
            Object name = latest.get("file");
            if (name != null) {
                try (InputStream in = new FileInputStream(new File(seed, String.valueOf(name)))) {
                    String[] blob = putBlob(in);
                    latest.put("sha1", blob[0]);
                    latest.put("size", Long.parseLong(blob[1]));
                }
            }
            state.latest = latest;
        }
        File activities = new File(seed, "activities.json");
        if (activities.isFile()) {
            state.activities = read(activities, new TypeToken<List<Map<String, Object>>>() { });
        }
    }

    private void importTree(FileApi files, long uid, File dir, String path, long at) throws Exception {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            String child = path + "/" + children[i].getName();
            if (children[i].isDirectory()) {
                files.mkdirs(uid, child);
                importTree(files, uid, children[i], child, at);
            } else {
                try (InputStream in = new FileInputStream(children[i])) {
                    Node n = files.put(uid, child, in);
                    n.ctime = n.mtime = n.versions.get(0).mtime = at;
                }
            }
        }
    }

    private static <T> T read(File file, TypeToken<T> type) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type.getType());
        }
    }
}
