/*
 * Syncs the phone's contacts to the server and fetches the list of friends not yet followed. A
 * single lazily created instance holds one FriendsApi built from the default Retrofit client.
 * syncContacts splits the contacts into groups of 100. For each group, uploadBatch turns it into
 * JSON with buildContactsJson and sends it. Each upload waits for its response before the next
 * group is built.
 */
package com.cyvolio.shortvideo.api.friends;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.share.ContactItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class FriendsManager implements Permissions {
    /**
     * Volatile so that a thread reading a non-null instance in the unlocked check also sees the
     * fully built object.
     */
    private static volatile FriendsManager instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null. The second
     * check stops two racing threads from each creating an instance.
     */
    public static FriendsManager getInstance() {
        if (instance == null) {
            synchronized (FriendsManager.class) {
                if (instance == null) {
                    instance = new FriendsManager();
                }
            }
        }
        return instance;
    }

    private FriendsApi api;

    private FriendsManager() {
        // Requires ShortVideoApplication to be initialized before the first getInstance call,
        // because the Retrofit client is built from its application context.
        api = HttpClientManager.getInstance(ShortVideoApplication.getInstance().getApplicationContext()).getDefaultRetrofit()
                .create(FriendsApi.class);
    }

    /**
     * Returns the response only when the JSON was built and the server replied with code 0. An
     * IOException, null JSON or a non-zero code all give null.
     */
    private CommonResultResponse uploadBatch(List<ContactItem> items) {
        try {
            String contactsJson = buildContactsJson(items);
            if (contactsJson != null) {
                // executeBody returns the parsed body directly, so this thread waits for the
                // reply.
                CommonResultResponse response = api.syncMobileFriends(contactsJson).setAsync(true).executeBody();
                if (response != null && response.code == 0) {
                    return response;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces {"friends":[{"friendId":phone,"userName":name},...]}. A contact whose put fails is
     * logged and skipped, so the array can hold fewer entries than items. Null is returned only if
     * the root object cannot be built.
     */
    private String buildContactsJson(List<ContactItem> items) {
        JSONArray jsonArray = new JSONArray();
        for (ContactItem item : items) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("friendId", item.getPhone());
                jsonObject.put("userName", item.getName());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("friends", jsonArray);
            return jsonRoot.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only if every group succeeds. An empty list sends nothing and returns true. A
     * failed group does not stop the later groups. Note that uploadBatch already requires code 0,
     * and this method also requires result 0.
     */
    public boolean syncContacts(List<ContactItem> contactList) {
        List<ContactItem> tmpList = new ArrayList<>();
        boolean result = true;
        for (ContactItem contactItem : contactList) {
            // With 250 contacts, the 101st contact triggers the upload of the first 100 and starts
            // a new group. The 201st does the same again, and the last 50 go out after the loop.
            if (tmpList.size() < 100) {
                tmpList.add(contactItem);
            } else {
                CommonResultResponse response = uploadBatch(tmpList);
                if (response == null || response.result != 0) {
                    result = false;
                }
                tmpList.clear();
                tmpList.add(contactItem);
            }
        }
        // Sends the last, partly filled group. The check skips it for an empty list, because
        // tmpList is then empty too.
        if (!contactList.isEmpty()) {
            CommonResultResponse response = uploadBatch(tmpList);
            if (response == null || response.result != 0) {
                result = false;
            }
            tmpList.clear();
        }
        return result;
    }

    /**
     * Returns the call as an Observable for the caller to subscribe to, instead of waiting for it
     * here.
     */
    public Observable<NoFollowListResponse> fetchNoFollowList() {
        return api.getNoFollowList().setAsync(true).toObservable();
    }
}
