package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * The cloud's account of a user: id, names, mobile, e-mail, portrait, the largest file allowed and
 * the quota. A registration by SMS also returns the password the server made.
 */
public class SybedorUser extends AbsKscData {
    public static final KscDataParser<SybedorUser> PARSER = new KscDataParser<SybedorUser>() {
        @Override
        public SybedorUser parse(Object data) {
            return new SybedorUser(asMap(data));
        }
    };

    public final long user_id;
    public final String user_name;
    public final String mobile;
    public final String e_mail;
    public final String photo;
    public final String password;
    public final long max_file_size;
    public final long quota_total;
    public final long quota_used;
    public final long quota_recycled;

    public SybedorUser(Map map) {
        user_id = asNumber(map.get("user_id"), -1).longValue();
        user_name = asString(map, "user_name");
        mobile = asString(map, "mobile");
        e_mail = asString(map, "e_mail");
        photo = asString(map, "photo");
        password = asString(map, "password");
        max_file_size = asNumber(map.get("max_file_size"), -1).longValue();
        quota_total = asNumber(map.get("quota_total"), -1).longValue();
        quota_used = asNumber(map.get("quota_used"), -1).longValue();
        quota_recycled = asNumber(map.get("quota_recycled"), -1).longValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SybedorUser && ((SybedorUser) o).user_id == user_id;
    }

    @Override
    public int hashCode() {
        return (int) (user_id ^ (user_id >>> 32));
    }
}
