/*
 * Builds filter definitions from the app's assets. Each subfolder of the filter folder becomes one
 * AssetFilterItem. Its JSON file supplies the name, fragment shader, id and optional float
 * attributes. Its other files whose names lack "icon" are decoded into bitmaps. Any exception ends
 * the whole scan and is logged, and the items finished before it are still returned.
 */
package com.sensetime.stmobile.display;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlpsFilterAssetParser {

    /**
     * Never returns null; an error leaves out the folder being read and every folder after it.
     */
    public static List<AssetFilterItem> parserAssets(Context context) {
        //init filter items
        List<AssetFilterItem> filterItems = new ArrayList<AssetFilterItem>();
        try {

            String[] filterDirs = context.getAssets().list(FILTER_DIR);
            for (String filterDir : filterDirs) {
                String dir = FILTER_DIR + File.separator + filterDir;
                String[] files = context.getAssets().list(dir);
                AssetFilterItem assetFilterItem = new AssetFilterItem();
                for (String fileName : files) {
                    // Set to the same path for each file, whether or not an icon exists; an empty
                    // folder leaves it null.
                    assetFilterItem.mIconPath = dir + File.separator + "icon.png";
                    if (fileName.endsWith("json")) {
                        InputStream is = context.getAssets().open(dir + File.separator + fileName);
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        StringBuilder builder16 = new StringBuilder();
                        String line = bufferedReader.readLine();
                        while (line != null) {
                            builder16.append(line);
                            line = bufferedReader.readLine();
                        }
                        is.close();

                        // The file must hold a JSON array and only its first object is read; a
                        // missing name, fragmentShader or id throws and stops the scan.
                        JSONArray jsonArray = new JSONArray(builder16.toString());
                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                        assetFilterItem.mFilterName = jsonObject.getString("name");
                        assetFilterItem.mFragmentShader = jsonObject.getString("fragmentShader");
                        assetFilterItem.mFilterId = jsonObject.getInt("id");

                        // attrs is optional; an element such as {"k": [0.8]} becomes k mapped to a
                        // one-value float array.
                        JSONArray attrs = jsonObject.optJSONArray("attrs");
                        for (int i = 0; attrs != null && i < attrs.length(); i++){
                            JSONObject attr = attrs.getJSONObject(i);
                            Iterator<String> keys = attr.keys();
                            // only the first key of each attribute object is read
                            if(keys.hasNext()){
                                String key = keys.next();
                                JSONArray floats = attr.getJSONArray(key);
                                float [] values = new float[floats.length()];
                                for (int j = 0; j < floats.length(); j++){
                                    values[j] = (float) floats.getDouble(j);
                                }
                                assetFilterItem.attribs.put(key, values);
                            }
                        }

                    } else if (!fileName.contains("icon")) {
                        Bitmap bitmap = BitmapUtils.getImageFromAssetsFile(dir + File.separator + fileName, XunleiShortVideoSdkImpl.getApplicationContext());
                        assetFilterItem.mBitmaps.add(bitmap);
                    }
                }
                filterItems.add(assetFilterItem);
            }

        } catch (Exception e) {
            DebugLog.i("wang.log.asset", "  exception:  " + e.getMessage());
        }
        return filterItems;
    }

    public static class AssetFilterItem {

        public String mFragmentShader;
        public String mFilterName;
        public int mFilterId;
        public String mIconPath;
        public  HashMap<String,float[]> attribs = new HashMap<String, float[]>();
        public boolean mNeedInputImage = false;

        public List<Bitmap> mBitmaps = new ArrayList<Bitmap>();


    }

    /**
     * Root asset folder whose subfolders each hold one filter.
     */
    private static final String FILTER_DIR = "xmfilters";
}
