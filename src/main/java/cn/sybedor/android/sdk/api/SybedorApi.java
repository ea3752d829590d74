package cn.sybedor.android.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.callback.ProgressListener;
import cn.sybedor.android.remote.model.ActivitiesInfoParser;
import cn.sybedor.android.remote.model.UploadResult;
import cn.sybedor.android.sdk.ConvertType;
import cn.sybedor.android.sdk.FileFields;
import cn.sybedor.android.sdk.SortType;
import cn.sybedor.android.sdk.exception.ErrorCode;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.AbsKscData;
import cn.sybedor.android.sdk.model.Articles;
import cn.sybedor.android.sdk.model.KscDataParser;
import cn.sybedor.android.sdk.model.RequestTokenResult;
import cn.sybedor.android.sdk.model.SessionArray;
import cn.sybedor.android.sdk.model.SignInfo;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.sdk.model.SybedorUser;
import cn.sybedor.android.sdk.model.TokenArray;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.sdk.oauth.OAuthToken;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud drive's API for one account: sign-in and registration, the account's bindings,
 * tokens and sessions, the files (metadata, folders, copy/move/delete, transfers, sharing) and
 * the articles. Each call is one request through {@link RemoteApi}; folder metadata is cached
 * until {@link #getCache()} is cleared.
 */
@SuppressWarnings("unchecked")
public class SybedorApi extends RemoteApi {

    private final Map<String, SybedorFile> mCache =
            Collections.synchronizedMap(new HashMap<String, SybedorFile>());

    public SybedorApi(Context context, OAuthSession session) {
        super(context, session);
    }

    /** The cached folder metadata, by path. */
    public Map<String, SybedorFile> getCache() {
        return mCache;
    }

    private String root() {
        return mSession.getAccessType().getRoot();
    }

    private static long longOf(Map<String, Object> map, String key) throws KscException {
        Object v = map.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v != null) {
            try {
                return Long.parseLong(String.valueOf(v));
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw new KscException(ErrorCode.BAD_RESPONSE, "Missing \"" + key + "\" in the answer");
    }

    private static String stringOf(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? null : String.valueOf(v);
    }

    /** Takes the access token (and user id) of a sign-in answer into the session. */
    private long takeToken(Map<String, Object> answer) throws KscException {
        String key = stringOf(answer, "oauth_token");
        String secret = stringOf(answer, "oauth_token_secret");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            throw new KscException(ErrorCode.BAD_RESPONSE, "No token in the answer");
        }
        mSession.setToken(key, secret);
        long uid = longOf(answer, "user_id");
        setUserId(uid);
        return uid;
    }

    // ---- sign-in, registration ----

    public long login(String account, String password) throws KscException, InterruptedException {
        return takeToken(requestMap("POST", "1/account/login", params("account", account, "password", password)));
    }

    /** Exchanges the session's authorized request token for an access token. */
    public long loginOauth() throws KscException, InterruptedException {
        return takeToken(requestMap("POST", "1/oauth/access_token", params()));
    }

    public long loginThirdPart(String openId, String what, String who, Bundle opt, LoginExtra ex)
            throws KscException, InterruptedException {
        Map<String, String> p = params("type", ex == null ? null : ex.getLoginType(),
                "open_id", openId, "token", what, "secret", who);
        if (opt != null) {
            for (String key : opt.keySet()) {
                Object v = opt.get(key);
                if (v != null) {
                    p.put(key, String.valueOf(v));
                }
            }
        }
        return takeToken(requestMap("POST", "1/account/login_third", p));
    }

    public long register(String account, String password) throws KscException, InterruptedException {
        return takeToken(requestMap("POST", "1/account/register", params("account", account, "password", password)));
    }

    public long registerByPhone(String phone, String code, String password)
            throws KscException, InterruptedException {
        return takeToken(requestMap("POST", "1/account/register_phone",
                params("phone", phone, "code", code, "password", password)));
    }

    /** Registers the number that sent the registration text; the answer names the new account. */
    public SybedorUser registerBySms(String address) throws KscException, InterruptedException {
        Map<String, Object> answer = requestMap("POST", "1/account/register_sms", params("address", address));
        takeToken(answer);
        Object user = answer.get("user");
        return SybedorUser.PARSER.parse(user instanceof Map ? user : answer);
    }

    /** The number to text and the text to send it for a registration by message. */
    public String[] requestRegisterSms() throws KscException, InterruptedException {
        Map<String, Object> answer = requestMap("GET", "1/account/register_sms_info", params());
        return new String[] {stringOf(answer, "center"), stringOf(answer, "content")};
    }

    public void requestRegisterCode(String phone) throws KscException, InterruptedException {
        request("POST", "1/account/register_code", params("phone", phone));
    }

    public RequestTokenResult requestToken(boolean appFolder) throws KscException, InterruptedException {
        return request("POST", "1/oauth/request_token", params("root", appFolder ? "app_folder" : root()),
                RequestTokenResult.PARSER);
    }

    /** Renews the access token; the session takes the new one. */
    public void refreshToken() throws KscException, InterruptedException {
        Map<String, Object> answer = requestMap("POST", "1/oauth/refresh_token", params());
        mSession.setToken(stringOf(answer, "oauth_token"), stringOf(answer, "oauth_token_secret"));
    }

    /** Gives the account a new token; returns when it expires (ms). */
    public long assignToken(boolean appFolder, boolean keepOld) throws KscException, InterruptedException {
        Map<String, Object> answer = requestMap("POST", "1/oauth/assign_token",
                params("root", appFolder ? "app_folder" : root(), "keep_old", keepOld));
        mSession.setToken(stringOf(answer, "oauth_token"), stringOf(answer, "oauth_token_secret"));
        return longOf(answer, "expires");
    }

    /** Authorizes another app's request token for the account, for expires ms. */
    public void authorize(String requestToken, long expires) throws KscException, InterruptedException {
        request("POST", "1/oauth/authorize", params("oauth_token", requestToken, "expires", expires));
    }

    public void authorizeOther(String key, long expires) throws KscException, InterruptedException {
        request("POST", "1/oauth/authorize_other", params("consumer_key", key, "expires", expires));
    }

    public TokenArray listTokens(String nextInput, String count) throws KscException, InterruptedException {
        return request("GET", "1/oauth/tokens", params("next", nextInput, "count", count),
                (KscDataParser<TokenArray>) TokenArray.PARSER);
    }

    public void deleteToken(String token) throws KscException, InterruptedException {
        request("POST", "1/oauth/delete_token", params("token", token));
    }

    public SessionArray listSessions(String nextInput, String count) throws KscException, InterruptedException {
        return request("GET", "1/account/sessions", params("next", nextInput, "count", count),
                (KscDataParser<SessionArray>) SessionArray.PARSER);
    }

    public void deleteSession(String sid) throws KscException, InterruptedException {
        request("POST", "1/account/delete_session", params("sid", sid));
    }

    public String getWebToken() throws KscException, InterruptedException {
        return stringOf(requestMap("GET", "1/account/web_token", params()), "token");
    }

    // ---- the user ----

    public SybedorUser fetchUser() throws KscException, InterruptedException {
        return request("GET", "1/account/info", params(), SybedorUser.PARSER);
    }

    public String getEmail() throws KscException, InterruptedException {
        return stringOf(requestMap("GET", "1/account/email", params()), "email");
    }

    public int getPoints() throws KscException, InterruptedException {
        return (int) longOf(requestMap("GET", "1/account/points", params()), "points");
    }

    /** The day's check-in: its state and the points it gave. */
    public SignInfo checkIn() throws KscException, InterruptedException {
        return request("POST", "1/account/checkin", params(), SignInfo.PARSER);
    }

    /** Stores the portrait; returns the portrait's address. */
    public String uploadPortrait(File file) throws KscException, InterruptedException {
        Object answer = upload("1/account/portrait", params(), file, null);
        return answer instanceof Map ? stringOf((Map<String, Object>) answer, "url") : null;
    }

    public void changePassword(String oldPassword, String newPassword)
            throws KscException, InterruptedException {
        request("POST", "1/account/password", params("old", oldPassword, "new", newPassword));
    }

    public void sendWeibo(String weiboToken, String webToken) throws KscException, InterruptedException {
        request("POST", "1/account/weibo", params("weibo_token", weiboToken, "web_token", webToken));
    }

    // ---- bindings of mobile and e-mail ----

    public int checkBind(int checkType) throws KscException, InterruptedException {
        return (int) longOf(requestMap("GET", "1/bind/check", params("type", checkType)), "state");
    }

    public void requestBindEmail(String email) throws KscException, InterruptedException {
        request("POST", "1/bind/email_code", params("email", email));
    }

    public void requestBindMobile(String mobile) throws KscException, InterruptedException {
        request("POST", "1/bind/mobile_code", params("mobile", mobile));
    }

    public void requestChangeBind(String old, String newBind) throws KscException, InterruptedException {
        request("POST", "1/bind/change_code", params("old", old, "new", newBind));
    }

    public void requestVerifyBind(String bind) throws KscException, InterruptedException {
        request("POST", "1/bind/verify_code", params("bind", bind));
    }

    public void verifyBind(String bind, String code) throws KscException, InterruptedException {
        request("POST", "1/bind/verify", params("bind", bind, "code", code));
    }

    public void bindEmail(String email, String password) throws KscException, InterruptedException {
        request("POST", "1/bind/email", params("email", email, "password", password));
    }

    public void bindMobile(String mobile, String password, String code)
            throws KscException, InterruptedException {
        request("POST", "1/bind/mobile", params("mobile", mobile, "password", password, "code", code));
    }

    public void bindWithEmail(String email, String password, String code)
            throws KscException, InterruptedException {
        request("POST", "1/bind/with_email", params("email", email, "password", password, "code", code));
    }

    public void bindWithMobile(String mobile, String password, String code)
            throws KscException, InterruptedException {
        request("POST", "1/bind/with_mobile", params("mobile", mobile, "password", password, "code", code));
    }

    public void changeBind(String old, String newBind, String code) throws KscException, InterruptedException {
        request("POST", "1/bind/change", params("old", old, "new", newBind, "code", code));
    }

    // ---- files ----

    private String filePath(String path) {
        return "1/" + root() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The metadata of a file, or of a folder with its children; folders are cached. */
    public SybedorFile getMetadata(String path) throws KscException, InterruptedException {
        SybedorFile file = request("GET", "1/files/metadata", params("root", root(), "path", path),
                SybedorFile.PARSER);
        if (file.isDirectory()) {
            mCache.put(path, file);
        }
        return file;
    }

    public SybedorFile metadata(String path) throws KscException, InterruptedException {
        return getMetadata(path);
    }

    /** A page of a folder's children, ordered by the sort type. */
    public SybedorFile listMetadata(String path, boolean withDeleted, int page, int pageSize,
            int depth, String filter, SortType sort) throws KscException, InterruptedException {
        return request("GET", "1/files/list", params("root", root(), "path", path,
                "deleted", withDeleted, "page", page, "page_size", pageSize, "depth", depth,
                "filter", filter, "sort", sort), SybedorFile.PARSER);
    }

    public SybedorFile queryMetadata(String path, boolean withDeleted, int page, int pageSize,
            int depth, String filter, FileFields order) throws KscException, InterruptedException {
        return request("GET", "1/files/query", params("root", root(), "path", path,
                "deleted", withDeleted, "page", page, "page_size", pageSize, "depth", depth,
                "filter", filter, "order", order), SybedorFile.PARSER);
    }

    public void createFolder(String path) throws KscException, InterruptedException {
        request("POST", "1/files/create_folder", params("root", root(), "path", path));
        mCache.remove(parentOf(path));
    }

    /** Makes the folder with every missing parent. */
    public void mkdirs(String path) throws KscException, InterruptedException {
        request("POST", "1/files/mkdirs", params("root", root(), "path", path));
        mCache.remove(parentOf(path));
    }

    public void copy(String from, String to) throws KscException, InterruptedException {
        request("POST", "1/files/copy", params("root", root(), "from_path", from, "to_path", to));
        mCache.remove(parentOf(to));
    }

    public void move(String from, String to) throws KscException, InterruptedException {
        request("POST", "1/files/move", params("root", root(), "from_path", from, "to_path", to));
        mCache.remove(from);
        mCache.remove(parentOf(from));
        mCache.remove(parentOf(to));
    }

    /** Deletes a file or folder; with toRecycle it goes to the recycle bin. */
    public void delete(String path, boolean toRecycle) throws KscException, InterruptedException {
        request("POST", "1/files/delete", params("root", root(), "path", path, "recycle", toRecycle));
        mCache.remove(path);
        mCache.remove(parentOf(path));
    }

    /** The server's modification time of the file (seconds). */
    public long syncFile(String path) throws KscException, InterruptedException {
        return longOf(requestMap("POST", "1/files/sync", params("root", root(), "path", path)), "modify_time");
    }

    private static String parentOf(String path) {
        int sep = path.lastIndexOf('/');
        return sep <= 0 ? "/" : path.substring(0, sep);
    }

    /** Downloads a file (its revision ver, or the latest for a negative one). */
    public void download(String path, int ver, File saveTo, boolean resume, ProgressListener listener)
            throws KscException, InterruptedException {
        download(filePath(path), params("rev", ver >= 0 ? ver : null), saveTo, resume, listener);
    }

    /** Drops a partly downloaded local file (a download's temporary file that can't be resumed). */
    public void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /** Downloads the thumbnail of a picture or video, at least width x height, into the file. */
    public void downloadThumb(String path, int width, int height, File saveTo)
            throws KscException, InterruptedException {
        download("1/thumbnails/" + root() + (path.startsWith("/") ? path : "/" + path),
                params("size", width + "x" + height), saveTo, false, null);
    }

    public UploadResult upload(File file, String path, ProgressListener listener)
            throws KscException, InterruptedException {
        Object answer = upload(filePath(path), params("overwrite", true), file, listener);
        mCache.remove(parentOf(path));
        if (!(answer instanceof Map)) {
            throw new KscException(ErrorCode.BAD_RESPONSE, "Bad answer of upload " + path);
        }
        return UploadResult.fromMap((Map) answer);
    }

    /** Converts a document for viewing and downloads the result into localPath. */
    public void convertDocument(String path, ConvertType type, boolean zip, String localPath,
            ProgressListener listener) throws KscException, InterruptedException {
        download("1/files/convert", params("root", root(), "path", path, "type", type.getName(),
                "zip", zip), new File(localPath), false, listener);
    }

    public String getDownloadLink(String path) throws KscException, InterruptedException {
        return stringOf(requestMap("GET", "1/files/download_link", params("root", root(), "path", path)), "url");
    }

    public String shareLink(String path, String password) throws KscException, InterruptedException {
        return stringOf(requestMap("POST", "1/share/link", params("root", root(), "path", path,
                "password", password)), "url");
    }

    public String shareTo(String path, String to, ShareAccess access) throws KscException, InterruptedException {
        return stringOf(requestMap("POST", "1/share/to", params("root", root(), "path", path,
                "to", to, "access", access)), "uri");
    }

    /** Sends the picture details (taken time, place, camera ...) of uploaded pictures. */
    public void setExif(ArrayList infos) throws KscException, InterruptedException {
        JSONArray list = new JSONArray();
        for (Object o : infos) {
            list.put(((ActivitiesInfoParser) o).toJson());
        }
        request("POST", "1/files/exif", params("root", root(), "infos", list.toString()));
    }

    // ---- articles ----

    public String createArticle(String author, String title, String body, String templateId)
            throws KscException, InterruptedException {
        return stringOf(requestMap("POST", "1/article/create", params("author", author,
                "title", title, "body", body, "template", templateId)), "result");
    }

    public void deleteArticle(int articleId) throws KscException, InterruptedException {
        request("POST", "1/article/delete", params("article_id", articleId));
    }

    public int publishArticle(int articleId) throws KscException, InterruptedException {
        return (int) longOf(requestMap("POST", "1/article/publish", params("article_id", articleId)), "state");
    }

    public ArrayList getArticles(int startRow, int pageSize) throws KscException, InterruptedException {
        Articles articles = request("GET", "1/article/list", params("start", startRow, "count", pageSize),
                (KscDataParser<Articles>) Articles.PARSER);
        return articles.getList();
    }

    /** The stub, signature and callback address for uploading a picture of an article. */
    public String[] getImageStub(int articleId, String path) throws KscException, InterruptedException {
        Map<String, Object> answer = requestMap("POST", "1/article/image_stub",
                params("article_id", articleId, "path", path));
        return new String[] {stringOf(answer, "stub"), stringOf(answer, "sign"), stringOf(answer, "callback")};
    }

    public void uploadImage(String stub, String sign, String callbackUrl, File file)
            throws KscException, InterruptedException {
        upload("1/article/image", params("stub", stub, "sign", sign, "callback", callbackUrl), file, null);
    }

    // ---- push, delta ----

    /** The server's latest change cursors, by kind ("file", "share" ...). */
    public Map<String, Object> getPushCursors() throws KscException, InterruptedException {
        return requestMap("GET", "1/push/cursors", params());
    }

    /**
     * The changes of the own tree (or the shared one) since a cursor (all entries for a null
     * cursor): "entries" (metadata maps, "is_deleted" set for removed ones), the new "cursor" and
     * "has_more".
     */
    public Map<String, Object> delta(String cursor, boolean share) throws KscException, InterruptedException {
        return requestMap("GET", "1/files/delta", params("root", share ? "share" : root(), "cursor", cursor));
    }

    // ---- album ----

    /** The album's images changed since an operation version, at most limit of them. */
    public cn.sybedor.android.sdk.model.album.AlbumSyncResult albumSync(long opver, int limit)
            throws KscException, InterruptedException {
        return (cn.sybedor.android.sdk.model.album.AlbumSyncResult) request("GET", "1/album/sync",
                params("opver", opver, "limit", limit),
                cn.sybedor.android.sdk.model.album.AlbumSyncResult.PARSER);
    }

    /** The album's state on the server (2: ready). */
    public int albumState() throws KscException, InterruptedException {
        Object v = requestMap("GET", "1/album/state", params()).get("state");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    // ---- phone data backup (contacts, sms, call logs) ----

    /** Stores records of one kind ("contact", "sms", "calllog") on the server; the new total. */
    public int backupRecords(String kind, JSONArray records) throws KscException, InterruptedException {
        Object v = requestMap("POST", "1/" + kind + "/backup",
                params("records", records.toString())).get("total");
        return v instanceof Number ? ((Number) v).intValue() : records.length();
    }

    /** The records of one kind kept on the server (each a Map with its "id"). */
    public List<Object> listRecords(String kind) throws KscException, InterruptedException {
        Object list = requestMap("GET", "1/" + kind + "/list", params()).get("records");
        return list instanceof List ? (List<Object>) list : new ArrayList<Object>();
    }

    /** Deletes records of one kind on the server by id. */
    public void deleteRecords(String kind, String[] ids) throws KscException, InterruptedException {
        request("POST", "1/" + kind + "/delete", params("ids", TextUtils.join(",", ids)));
    }

    // ---- app config and ads ----

    /** The app's settings changed since the timestamp (0: all), with the answer's own timestamp. */
    public Map<String, Object> getAppConfig(long timestamp) throws KscException, InterruptedException {
        return requestMap("GET", "1/app/config", params("timestamp", timestamp));
    }

    /** The ad currently shown by the app. */
    public Map<String, Object> getAd() throws KscException, InterruptedException {
        return requestMap("GET", "1/app/ad", params());
    }
}
