// Part of the stand-in for the cloud drive's server (see CloudDriveServer): the backup records of
// the phone's data by kind ("contact", "sms", "calllog" ...): each backup adds the records the
// server doesn't keep yet (a record is the same when its columns are), lists them with their ids,
// deletes them by id, and clears contacts, messages and call logs together.
package clouddriveserver;

import clouddriveserver.CloudDriveServer.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static clouddriveserver.CloudDriveServer.map;

final class BackupApi {

    private final Store store;

    BackupApi(CloudDriveServer server) {
        this.store = server.store;
        server.route("POST", "1/*/backup", this::backup);
        server.route("GET", "1/*/list", c -> map("records",
                new ArrayList<Object>(store.records(c.user().uid, c.rest).values())));
        server.route("POST", "1/*/delete", c -> {
            Map<String, Map<String, Object>> records = store.records(c.user().uid, c.rest);
            for (String id : c.need("ids").split(",")) {
                records.remove(id.trim());
            }
            return map("total", records.size());
        });
        server.route("POST", "1/kcloud/clear", c -> {
            long uid = c.user().uid;
            for (String kind : new String[] {"contact", "sms", "calllog"}) {
                store.records(uid, kind).clear();
            }
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private Object backup(Call c) throws Exception {
        Map<String, Map<String, Object>> records = store.records(c.user().uid, c.rest);
        Map<String, String> kept = new TreeMap<String, String>();
        for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) {
            kept.put(content(e.getValue()), e.getKey());
        }
        List<Object> given = CloudDriveServer.GSON.fromJson(c.need("records"), List.class);
        int added = 0;
        for (Object o : given) {
            Map<String, Object> record = (Map<String, Object>) o;
            String content = content(record);
            if (!kept.containsKey(content)) {
                String id = String.valueOf(store.newId());
                record.put("id", id);
                records.put(id, record);
                kept.put(content, id);
                added++;
            }
        }
        return map("total", records.size(), "added", added);
    }

    /** The record's columns without its ids, as one text. */
    private static String content(Map<String, Object> record) {
        Map<String, Object> columns = new TreeMap<String, Object>(record);
        columns.remove("id");
        columns.remove("_id");
        return Store.sha256(CloudDriveServer.GSON.toJson(columns));
    }
}
