// Part of the stand-in for the cloud drive's server (see CloudDriveServer): each account's file tree
// with versions: metadata, listing, search, folders, copy, move, delete to the recycle bin,
// upload, download with resume, thumbnails of images, conversion of text documents, download and
// share links, sharing with another account, exif, the album and its sync, push cursors and deltas.
// An app signed in for its app folder ("app_folder" root) sees /Apps/CONSUMER of the tree.
package clouddriveserver;

import clouddriveserver.CloudDriveServer.ApiError;
import clouddriveserver.CloudDriveServer.Body;
import clouddriveserver.CloudDriveServer.Call;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static clouddriveserver.CloudDriveServer.map;

final class FileApi {

    static final int NOT_FOUND = 240401;
    static final int EXISTS = 240409;
    static final int NO_SPACE = 220010;
    static final int TOO_LARGE = 220015;
    static final int CANT_CONVERT = 240415;
    private static final int DELTA_PAGE = 500;

    private final Store store;

    FileApi(CloudDriveServer server) {
        this.store = server.store;
        server.route("GET", "1/files/metadata", c -> {
            Store.Account a = c.user();
            Store.Node n = need(a.uid, path(c, c.param("path")));
            return json(c, a.uid, n, n.folder ? children(a.uid, n.path, false) : null);
        });
        server.route("GET", "1/files/list", this::list);
        server.route("GET", "1/files/query", this::query);
        server.route("POST", "1/files/create_folder", c -> {
            Store.Account a = c.user();
            String path = path(c, c.need("path"));
            if (live(a.uid, path) != null) {
                throw new ApiError(409, EXISTS, path + " exists");
            }
            Store.Node parent = need(a.uid, parent(path));
            if (!parent.folder) {
                throw new ApiError(409, EXISTS, parent.path + " is a file");
            }
            return json(c, a.uid, folder(a.uid, path), null);
        });
        server.route("POST", "1/files/mkdirs", c -> {
            Store.Account a = c.user();
            return json(c, a.uid, mkdirs(a.uid, path(c, c.need("path"))), null);
        });
        server.route("POST", "1/files/copy", c -> copyOrMove(c, false));
        server.route("POST", "1/files/move", c -> copyOrMove(c, true));
        server.route("POST", "1/files/delete", this::delete);
        server.route("POST", "1/files/sync", c -> {
            Store.Account a = c.user();
            return map("modify_time", need(a.uid, path(c, c.need("path"))).mtime);
        });
        server.route("GET", "1/sybedor/*", this::download);
        server.route("GET", "1/app_folder/*", this::download);
        server.route("PUT", "1/sybedor/*", this::upload);
        server.route("PUT", "1/app_folder/*", this::upload);
        server.route("GET", "1/thumbnails/*", this::thumbnail);
        server.route("GET", "1/files/convert", this::convert);
        server.route("GET", "1/files/download_link", c -> link(c, "download", null, null, null));
        server.route("POST", "1/share/link", c -> link(c, "share", c.param("password"), null, null));
        server.route("POST", "1/share/to", this::shareTo);
        server.route("GET", "d/*", this::linked);
        server.route("GET", "s/*", this::linked);
        server.route("POST", "1/files/exif", this::exif);
        server.route("GET", "1/push/cursors", c -> {
            Store.Drive d = store.drive(c.user().uid);
            return map("file", String.valueOf(d.opver), "share", String.valueOf(d.shareOpver));
        });
        server.route("GET", "1/files/delta", this::delta);
        server.route("GET", "1/album/sync", this::albumSync);
        server.route("GET", "1/album/state", c -> {
            c.user();
            return map("state", 2);
        });
        server.route("POST", "1/album/favorite", this::favorite);
    }

    // ---- paths and nodes ----

    static String normalize(String path) {
        String p = ("/" + (path == null ? "" : path)).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    static String parent(String path) {
        int sep = path.lastIndexOf('/');
        return sep <= 0 ? "/" : path.substring(0, sep);
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The app folder of the consumer, for a session of the "app_folder" root. */
    private static String appFolder(Call c) {
        Store.Token t = c.token();
        String root = c.param("root") != null ? c.param("root") : t == null ? null : t.root;
        if ("app_folder".equals(root) || c.path.startsWith("1/app_folder/") || c.path.startsWith("1/thumbnails/app_folder/")) {
            return "/Apps/" + (t == null ? "app" : t.consumer);
        }
        return "";
    }

    /** The path in the tree of a path the request names (in its root). */
    static String path(Call c, String given) {
        return normalize(appFolder(c) + normalize(given));
    }

    private String shown(Call c, String path) {
        String prefix = appFolder(c);
        return prefix.isEmpty() || !path.startsWith(prefix) ? path : normalize(path.substring(prefix.length()));
    }

    Store.Node live(long uid, String path) {
        Store.Node n = store.drive(uid).nodes.get(path);
        return n == null || n.deleted ? null : n;
    }

    Store.Node need(long uid, String path) throws ApiError {
        Store.Node n = live(uid, path);
        if (n == null) {
            throw new ApiError(404, NOT_FOUND, path + " not found");
        }
        return n;
    }

    /** The live children of a folder (or every node below it with all set). */
    List<Store.Node> children(long uid, String folder, boolean all) {
        List<Store.Node> list = new ArrayList<Store.Node>();
        String prefix = folder.equals("/") ? "/" : folder + "/";
        for (Store.Node n : store.drive(uid).nodes.values()) {
            if (!n.deleted && n.path.startsWith(prefix) && n.path.length() > prefix.length()
                    && (all || n.path.indexOf('/', prefix.length()) < 0)) {
                list.add(n);
            }
        }
        return list;
    }

    private void touch(long uid, Store.Node n) {
        n.opver = ++store.drive(uid).opver;
    }

    private Store.Node folder(long uid, String path) {
        Store.Node n = new Store.Node();
        n.path = path;
        n.folder = true;
        n.fileId = String.valueOf(store.newId());
        n.ctime = n.mtime = System.currentTimeMillis() / 1000;
        touch(uid, n);
        store.drive(uid).nodes.put(path, n);
        return n;
    }

    Store.Node mkdirs(long uid, String path) throws ApiError {
        Store.Node n = live(uid, path);
        if (n != null) {
            if (!n.folder) {
                throw new ApiError(409, EXISTS, path + " is a file");
            }
            return n;
        }
        mkdirs(uid, parent(path));
        return folder(uid, path);
    }

    /** Stores the stream as the file's newest version (the first for a new file). */
    Store.Node put(long uid, String path, InputStream in) throws IOException, ApiError {
        Store.Node n = live(uid, path);
        if (n != null && n.folder) {
            throw new ApiError(409, EXISTS, path + " is a folder");
        }
        mkdirs(uid, parent(path));
        String[] blob = store.putBlob(in);
        long now = System.currentTimeMillis() / 1000;
        if (n == null) {
            n = new Store.Node();
            n.path = path;
            n.fileId = String.valueOf(store.newId());
            n.ctime = now;
            store.drive(uid).nodes.put(path, n);
        }
        n.sha1 = blob[0];
        n.size = Long.parseLong(blob[1]);
        n.mtime = now;
        n.rev++;
        Store.Version v = new Store.Version();
        v.rev = n.rev;
        v.sha1 = n.sha1;
        v.size = n.size;
        v.mtime = now;
        n.versions.add(v);
        touch(uid, n);
        return n;
    }

    /** The space the live files take and the space of the recycle bin. */
    static long[] usage(Store.Drive d) {
        long used = 0;
        long recycled = 0;
        for (Store.Node n : d.nodes.values()) {
            used += n.deleted ? 0 : n.size;
        }
        for (Store.Node n : d.recycle.values()) {
            recycled += n.size;
        }
        return new long[] {used, recycled};
    }

    Map<String, Object> json(Call c, long uid, Store.Node n, List<Store.Node> children) {
        String shown = shown(c, n.path);
        Map<String, Object> m = map("path", shown, "name", shown.equals("/") ? "/" : name(shown),
                "file_id", n.fileId, "type", n.folder ? "folder" : "file", "sha1", n.sha1, "size", n.size,
                "create_time", n.ctime, "modify_time", n.mtime, "rev", n.folder ? null : String.valueOf(n.rev));
        if (n.deleted) {
            m.put("is_deleted", true);
        }
        if (children != null) {
            List<Object> list = new ArrayList<Object>();
            for (Store.Node child : children) {
                list.add(json(c, uid, child, null));
            }
            m.put("files", list);
        }
        return m;
    }

    // ---- listing and search ----

    private static Comparator<Store.Node> order(String sort) {
        Comparator<Store.Node> by;
        if ("time".equals(sort) || "modify_time".equals(sort)) {
            by = (a, b) -> Long.compare(b.mtime, a.mtime);
        } else if ("create_time".equals(sort)) {
            by = (a, b) -> Long.compare(b.ctime, a.ctime);
        } else if ("size".equals(sort)) {
            by = (a, b) -> Long.compare(b.size, a.size);
        } else if ("type".equals(sort)) {
            by = (a, b) -> extension(a.path).compareTo(extension(b.path));
        } else {
            by = (a, b) -> 0;
        }
        Comparator<Store.Node> folders = (a, b) -> Boolean.compare(b.folder, a.folder);
        return folders.thenComparing(by).thenComparing(a -> name(a.path).toLowerCase(Locale.ROOT));
    }

    static String extension(String path) {
        String name = name(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** A page of the nodes (page counted from 1; a page size under 1 gives all). */
    private static List<Store.Node> page(List<Store.Node> list, Call c) {
        long size = c.number("page_size", -1);
        long page = Math.max(1, c.number("page", 1));
        if (size < 1) {
            return list;
        }
        int from = (int) Math.min(list.size(), (page - 1) * size);
        return list.subList(from, (int) Math.min(list.size(), from + size));
    }

    private List<Store.Node> below(Call c, long uid, String folder, String filter) {
        long depth = c.number("depth", 1);
        List<Store.Node> all = children(uid, folder, depth != 1);
        List<Store.Node> list = new ArrayList<Store.Node>();
        int base = folder.equals("/") ? 0 : folder.split("/").length - 1;
        for (Store.Node n : all) {
            int level = n.path.split("/").length - 1 - base;
            if ((depth < 1 || level <= depth) && (filter == null || filter.isEmpty()
                    || name(n.path).toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)))) {
                list.add(n);
            }
        }
        if (c.flag("deleted")) {
            String prefix = folder.equals("/") ? "/" : folder + "/";
            for (Store.Node n : store.drive(uid).nodes.values()) {
                if (n.deleted && n.path.startsWith(prefix) && (depth != 1 || n.path.indexOf('/', prefix.length()) < 0)) {
                    list.add(n);
                }
            }
        }
        return list;
    }

    private Object list(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Node folder = need(a.uid, path(c, c.param("path")));
        List<Store.Node> list = below(c, a.uid, folder.path, c.param("filter"));
        Collections.sort(list, order(c.param("sort")));
        return json(c, a.uid, folder, page(list, c));
    }

    /** The nodes below the path whose names hold the filter, in the order asked. */
    private Object query(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Node folder = need(a.uid, path(c, c.param("path")));
        List<Store.Node> list = below(c, a.uid, folder.path, c.param("filter"));
        list.sort(order(c.param("order")));
        return json(c, a.uid, folder, page(list, c));
    }

    // ---- changes ----

    private Object copyOrMove(Call c, boolean move) throws Exception {
        Store.Account a = c.user();
        String from = path(c, c.need("from_path"));
        String to = path(c, c.need("to_path"));
        Store.Node source = need(a.uid, from);
        if (from.equals("/") || to.equals(from) || to.startsWith(from + "/")) {
            throw new ApiError(400, 240400, "Can't put " + from + " into itself");
        }
        if (live(a.uid, to) != null) {
            throw new ApiError(409, EXISTS, to + " exists");
        }
        Store.Node parent = need(a.uid, parent(to));
        if (!parent.folder) {
            throw new ApiError(409, EXISTS, parent.path + " is a file");
        }
        if (!move && !source.folder) {
            long[] used = usage(store.drive(a.uid));
            if (used[0] + source.size > a.quotaTotal) {
                throw new ApiError(403, NO_SPACE, "No space left");
            }
        }
        List<Store.Node> nodes = children(a.uid, from, true);
        nodes.add(0, source);
        Store.Drive d = store.drive(a.uid);
        for (Store.Node n : nodes) {
            String target = to + n.path.substring(from.length());
            Store.Node copy = copy(n, target);
            copy.fileId = move ? n.fileId : String.valueOf(store.newId());
            if (move) {
                tombstone(a.uid, n);
            } else {
                copy.ctime = copy.mtime = System.currentTimeMillis() / 1000;
            }
            touch(a.uid, copy);
            d.nodes.put(target, copy);
        }
        return json(c, a.uid, live(a.uid, to), null);
    }

    private static Store.Node copy(Store.Node n, String path) {
        Store.Node copy = new Store.Node();
        copy.path = path;
        copy.folder = n.folder;
        copy.fileId = n.fileId;
        copy.sha1 = n.sha1;
        copy.size = n.size;
        copy.ctime = n.ctime;
        copy.mtime = n.mtime;
        copy.rev = n.rev;
        copy.versions = new ArrayList<Store.Version>(n.versions);
        copy.exif = n.exif;
        copy.fav = n.fav;
        return copy;
    }

    private void tombstone(long uid, Store.Node n) {
        Store.Node dead = new Store.Node();
        dead.path = n.path;
        dead.folder = n.folder;
        dead.fileId = n.fileId;
        dead.deleted = true;
        touch(uid, dead);
        store.drive(uid).nodes.put(n.path, dead);
    }

    /** Deletes a file or folder; with recycle its files go to the recycle bin. */
    private Object delete(Call c) throws ApiError {
        Store.Account a = c.user();
        String path = path(c, c.need("path"));
        if (path.equals("/")) {
            throw new ApiError(400, 240400, "The root can't be deleted");
        }
        Store.Node n = need(a.uid, path);
        List<Store.Node> nodes = children(a.uid, path, true);
        nodes.add(0, n);
        long now = System.currentTimeMillis();
        for (Store.Node x : nodes) {
            if (c.flag("recycle")) {
                store.drive(a.uid).recycle.put(now + ":" + x.path, copy(x, x.path));
            }
            tombstone(a.uid, x);
        }
        return null;
    }

    // ---- contents ----

    private Object download(Call c) throws ApiError {
        Store.Account a = c.user();
        String given = c.rest;
        Store.Node n = need(a.uid, path(c, given));
        if (n.folder) {
            throw new ApiError(400, 240400, n.path + " is a folder");
        }
        long rev = c.number("rev", -1);
        String sha1 = n.sha1;
        if (rev >= 0) {
            sha1 = null;
            for (Store.Version v : n.versions) {
                if (v.rev == rev) {
                    sha1 = v.sha1;
                }
            }
            if (sha1 == null) {
                throw new ApiError(404, NOT_FOUND, n.path + " has no revision " + rev);
            }
        }
        return CloudDriveServer.file(store.blob(sha1), "application/octet-stream");
    }

    private Object upload(Call c) throws Exception {
        Store.Account a = c.user();
        String path = path(c, c.rest);
        Store.Node old = live(a.uid, path);
        if (old != null && !old.folder && "false".equals(c.param("overwrite"))) {
            throw new ApiError(409, EXISTS, path + " exists");
        }
        String length = c.exchange.getRequestHeaders().getFirst("Content-Length");
        long size = length == null ? 0 : Long.parseLong(length);
        if (size > a.maxFileSize) {
            throw new ApiError(413, TOO_LARGE, "Larger than " + a.maxFileSize + " bytes");
        }
        if (usage(store.drive(a.uid))[0] + size - (old == null ? 0 : old.size) > a.quotaTotal) {
            throw new ApiError(403, NO_SPACE, "No space left");
        }
        return json(c, a.uid, put(a.uid, path, c.body()), null);
    }

    private Object thumbnail(Call c) throws Exception {
        Store.Account a = c.user();
        String rest = c.rest.substring(1);
        int sep = rest.indexOf('/');
        String root = sep < 0 ? rest : rest.substring(0, sep);
        String path = normalize((root.equals("app_folder") ? appFolder(c) : "") + (sep < 0 ? "/" : rest.substring(sep)));
        Store.Node n = need(a.uid, path);
        BufferedImage image = n.folder ? null : ImageIO.read(store.blob(n.sha1));
        if (image == null) {
            throw new ApiError(415, CANT_CONVERT, n.path + " is not an image");
        }
        String[] size = String.valueOf(c.param("size")).split("x");
        int w = 128;
        int h = 128;
        try {
            w = Integer.parseInt(size[0]);
            h = Integer.parseInt(size[1]);
        } catch (RuntimeException e) {
            // the default size
        }
        double scale = Math.min(1, Math.max((double) w / image.getWidth(), (double) h / image.getHeight()));
        int tw = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int th = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return new Body(null, out.toByteArray(), "image/jpeg");
    }

    /** Text documents are converted for viewing (as text or an HTML page); others can't be. */
    private Object convert(Call c) throws Exception {
        Store.Account a = c.user();
        Store.Node n = need(a.uid, path(c, c.need("path")));
        String type = String.valueOf(c.param("type"));
        String ext = extension(n.path);
        boolean text = !n.folder && (ext.equals("txt") || ext.equals("log") || ext.equals("csv")
                || ext.equals("md") || ext.equals("xml") || ext.equals("json") || ext.equals("html") || ext.equals("htm"));
        if (!text || !(type.equals("txt") || type.equals("html"))) {
            throw new ApiError(415, CANT_CONVERT, "Can't convert " + n.path + " to " + type);
        }
        String content = new String(java.nio.file.Files.readAllBytes(store.blob(n.sha1).toPath()), StandardCharsets.UTF_8);
        if (type.equals("html") && !ext.startsWith("htm")) {
            content = "<html><head><meta charset=\"utf-8\"><title>" + escape(name(n.path)) + "</title></head><body><pre>"
                    + escape(content) + "</pre></body></html>";
        }
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        if (c.flag("zip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(name(n.path) + "." + type));
                zip.write(bytes);
            }
            return new Body(null, out.toByteArray(), "application/zip");
        }
        return new Body(null, bytes, type.equals("html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- links and sharing ----

    private Store.Link newLink(Call c, String kind, long uid, String path, String password) {
        Store.Link l = new Store.Link();
        l.id = Store.random(8);
        l.kind = kind;
        l.uid = uid;
        l.path = path;
        l.password = password == null || password.isEmpty() ? null : password;
        l.created = System.currentTimeMillis();
        store.state.links.put(l.id, l);
        return l;
    }

    private Object link(Call c, String kind, String password, String to, String access) throws ApiError {
        Store.Account a = c.user();
        Store.Node n = need(a.uid, path(c, c.need("path")));
        if (kind.equals("download") && n.folder) {
            throw new ApiError(400, 240400, n.path + " is a folder");
        }
        Store.Link l = newLink(c, kind, a.uid, n.path, password);
        return map("url", c.url((kind.equals("download") ? "d/" : "s/") + l.id), "password", l.password);
    }

    /** Shares a file or folder with another account, which then finds it in its shared tree. */
    private Object shareTo(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Node n = need(a.uid, path(c, c.need("path")));
        Store.Account other = c.param("to") == null ? null : store.account(c.param("to"));
        if (other == null) {
            throw new ApiError(404, 240410, "No account " + c.param("to"));
        }
        Store.Link l = newLink(c, "share", a.uid, n.path, null);
        l.to = other.name;
        l.access = c.param("access");
        Store.Drive d = store.drive(other.uid);
        d.sharedIn.put(a.uid + ":" + n.path, ++d.shareOpver);
        return map("uri", c.url("s/" + l.id));
    }

    /** A download or share link: the file, or the page of a shared folder. */
    private Object linked(Call c) throws ApiError {
        String id = c.rest.substring(1);
        String[] sub = id.split("/", 2);
        Store.Link l = store.state.links.get(sub[0]);
        if (l == null || live(l.uid, l.path) == null) {
            throw new ApiError(404, NOT_FOUND, "No such link");
        }
        if (l.password != null && !l.password.equals(c.param("password"))) {
            throw new ApiError(403, 240403, "The link needs its password");
        }
        Store.Node n = live(l.uid, l.path);
        if (n.folder && sub.length > 1) {
            n = need(l.uid, normalize(l.path + "/" + sub[1]));
        }
        if (!n.folder) {
            return CloudDriveServer.file(store.blob(n.sha1), "application/octet-stream");
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name(n.path))).append("</title></head><body><ul>");
        String query = l.password == null ? "" : "?password=" + l.password;
        for (Store.Node child : children(l.uid, n.path, true)) {
            if (!child.folder) {
                String rel = child.path.substring(l.path.length() + 1);
                page.append("<li><a href=\"").append(escape(c.url("s/" + l.id + "/" + rel) + query)).append("\">")
                        .append(escape(rel)).append("</a> ").append(child.size).append("</li>");
            }
        }
        return new Body(null, page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    // ---- exif and the album ----

    @SuppressWarnings("unchecked")
    private Object exif(Call c) throws ApiError {
        Store.Account a = c.user();
        List<Object> infos = CloudDriveServer.GSON.fromJson(c.need("infos"), List.class);
        for (Object o : infos) {
            Map<String, Object> info = (Map<String, Object>) o;
            Store.Node n = live(a.uid, path(c, String.valueOf(info.get("path"))));
            if (n != null && info.get("exif") instanceof Map) {
                n.exif = (Map<String, Object>) info.get("exif");
                touch(a.uid, n);
            }
        }
        return null;
    }

    static boolean isImage(String path) {
        String ext = extension(path);
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp");
    }

    /** The pictures changed after an operation version (deleted ones with status 0), oldest first. */
    private Object albumSync(Call c) throws IOException, ApiError {
        Store.Account a = c.user();
        long since = c.number("opver", 0);
        long limit = c.number("limit", 100);
        List<Store.Node> changed = new ArrayList<Store.Node>();
        int total = 0;
        for (Store.Node n : store.drive(a.uid).nodes.values()) {
            if (!n.folder && isImage(n.path)) {
                total += n.deleted ? 0 : 1;
                if (n.opver > since) {
                    changed.add(n);
                }
            }
        }
        changed.sort((x, y) -> Long.compare(x.opver, y.opver));
        List<Object> photos = new ArrayList<Object>();
        for (Store.Node n : changed.subList(0, (int) Math.min(changed.size(), Math.max(0, limit)))) {
            Map<String, Object> p = map("fileId", n.fileId, "userId", String.valueOf(a.uid), "path", n.path,
                    "opVersion", n.opver, "fsha", n.sha1 == null ? "" : n.sha1, "fsize", n.size,
                    "mtime", n.mtime * 1000, "status", n.deleted ? 0 : 1, "tag", map("fav", n.fav));
            if (!n.deleted) {
                int[] wh = dimensions(store.blob(n.sha1));
                p.put("width", wh[0]);
                p.put("height", wh[1]);
                if (n.exif != null) {
                    p.put("exif", albumExif(n.exif));
                }
            }
            photos.add(p);
        }
        return map("maxRows", total, "photos", photos);
    }

    /** The exif the app sent (its ExifInterface tags) in the album's form. */
    private static Map<String, Object> albumExif(Map<String, Object> given) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(given);
        put(m, "orientation", given.get("Orientation"));
        put(m, "make", given.get("Make"));
        put(m, "model", given.get("Model"));
        if (given.get("latitude") instanceof Number) {
            double lat = ((Number) given.get("latitude")).doubleValue();
            m.put("gpsLatitude", String.valueOf(Math.abs(lat)));
            m.put("gpsLatitudeRef", lat < 0 ? "S" : "N");
        }
        if (given.get("longitude") instanceof Number) {
            double lon = ((Number) given.get("longitude")).doubleValue();
            m.put("gpsLongitude", String.valueOf(Math.abs(lon)));
            m.put("gpsLongitudeRef", lon < 0 ? "W" : "E");
        }
        Object taken = given.get("DateTime");
        if (taken != null) {
            try {
                m.put("datetime", new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(String.valueOf(taken)).getTime());
            } catch (java.text.ParseException e) {
                // not the exif form of a time; left out
            }
        }
        return m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        if (value != null) {
            m.put(key, value);
        }
    }

    private static int[] dimensions(File file) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[] {reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        }
        return new int[] {0, 0};
    }

    private Object favorite(Call c) throws ApiError {
        Store.Account a = c.user();
        boolean fav = c.flag("favorite");
        for (Object p : CloudDriveServer.GSON.fromJson(c.need("paths"), List.class)) {
            Store.Node n = live(a.uid, path(c, String.valueOf(p)));
            if (n != null) {
                n.fav = fav;
                touch(a.uid, n);
            }
        }
        return null;
    }

    // ---- deltas ----

    /**
     * The changes since the cursor (an operation version; everything live for none), a page at
     * a time; the shared tree ("share" root) lists what others shared with the account, under
     * /OWNER/.
     */
    private Object delta(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Drive d = store.drive(a.uid);
        String cursor = c.param("cursor");
        long since = 0;
        try {
            since = cursor == null ? 0 : Long.parseLong(cursor);
        } catch (NumberFormatException e) {
            // an unknown cursor reads everything
        }
        List<Object> entries = new ArrayList<Object>();
        if ("share".equals(c.param("root"))) {
            if (since < d.shareOpver) {
                for (String key : d.sharedIn.keySet()) {
                    int sep = key.indexOf(':');
                    long owner = Long.parseLong(key.substring(0, sep));
                    String path = key.substring(sep + 1);
                    Store.Node top = live(owner, path);
                    if (top == null) {
                        continue;
                    }
                    List<Store.Node> nodes = children(owner, path, true);
                    nodes.add(0, top);
                    String under = "/" + store.account(owner).name;
                    for (Store.Node n : nodes) {
                        Map<String, Object> m = json(c, owner, n, null);
                        m.put("path", under + "/" + name(path) + n.path.substring(path.length()));
                        entries.add(m);
                    }
                }
            }
            return map("entries", entries, "cursor", String.valueOf(d.shareOpver), "has_more", false);
        }
        List<Store.Node> changed = new ArrayList<Store.Node>();
        for (Store.Node n : d.nodes.values()) {
            if (n.opver > since && !n.path.equals("/") && !(cursor == null && n.deleted)) {
                changed.add(n);
            }
        }
        changed.sort((x, y) -> Long.compare(x.opver, y.opver));
        boolean more = changed.size() > DELTA_PAGE;
        List<Store.Node> pageList = more ? changed.subList(0, DELTA_PAGE) : changed;
        for (Store.Node n : pageList) {
            entries.add(json(c, a.uid, n, null));
        }
        long next = more ? pageList.get(pageList.size() - 1).opver : d.opver;
        return map("entries", entries, "cursor", String.valueOf(next), "has_more", more);
    }
}
