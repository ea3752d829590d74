/* Stand-in for the closed Qupai video SDK (scenes), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.scene;

import com.duanqu.qupai.bean.PhotoModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The scene of a photo movie for the renderer: each photo shown for continuedTime seconds, the
 * next fading in over transitionDuration seconds.
 */
public class ImageFadeScene {

    public String load(int width, int height, List<PhotoModule> photos, double continuedTime,
                       double transitionDuration) {
        try {
            JSONObject scene = new JSONObject();
            scene.put("width", width);
            scene.put("height", height);
            long shown = (long) (continuedTime * 1e9);
            scene.put("duration", shown * photos.size());
            JSONArray items = new JSONArray();
            for (int i = 0; i < photos.size(); i++) {
                PhotoModule photo = photos.get(i);
                items.put(new JSONObject()
                        .put("src", photo.getPath())
                        .put("rotation", photo.getRotation())
                        .put("start", shown * i)
                        .put("fade", (long) (transitionDuration * 1e9)));
            }
            scene.put("images", items);
            return scene.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
