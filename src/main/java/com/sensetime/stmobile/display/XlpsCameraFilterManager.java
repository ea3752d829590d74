/*
 * Holds the app-wide list of camera filters and which one is selected. A pass-through item sits at
 * index 0; initFilter appends one item per filter read from the assets. Each asset float array
 * becomes a uniform parameter. Changing the index swaps the current item and tells each registered
 * listener. XlpsCameraFilter reads getCurrentItem to decide when to rebuild its program.
 */
package com.sensetime.stmobile.display;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XlpsCameraFilterManager {

    /**
     * Display name given to the pass-through item at index 0.
     */
    public static final String NONE_FILTER_NAME = "无";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final XlpsCameraFilterManager ourInstance = new XlpsCameraFilterManager();

    private List<XlpsCameraFilterItem> mFilterItems;
    /**
     * Index 0 is the pass-through item; isFiltering treats any other index as an active filter.
     */
    private int mCurrentFilterIndex = 0;

    private XlpsCameraFilterItem mCurrentItem;
    private List<FilterChangeListener> mChangeListeners;
    /**
     * One list instance is shared by every item, so changing it changes the attribute names looked
     * up for all of them.
     */
    private List<String> mDefaultParams;

    public static XlpsCameraFilterManager getInstance() {
        return ourInstance;
    }

    private XlpsCameraFilterManager() {

        mDefaultParams = new ArrayList<String>();
        mDefaultParams.add("position");
        mDefaultParams.add("inputImageTexture");
        mDefaultParams.add("inputTextureCoordinate");

        // The pass-through item samples a plain sampler2D and draws it unchanged.
        XlpsCameraFilterItem none = new XlpsCameraFilterItem(DEFAUT_VERTEX_SHADER, SHADER_FILTER_NONE, mDefaultParams);
        none.setFilterName(NONE_FILTER_NAME);
        mCurrentItem = none;
        mFilterItems = new ArrayList<XlpsCameraFilterItem>();
        mFilterItems.add(none);
    }

    public void addChangeListener(FilterChangeListener changeListener) {
        if (mChangeListeners == null) {
            mChangeListeners = new ArrayList<FilterChangeListener>();
        }
        mChangeListeners.add(changeListener);
    }

    public List<String> getCameraFilterNames() {
        List<String> names = new ArrayList<String>();
        for (XlpsCameraFilterItem item : mFilterItems) {
            names.add(item.getFilterName());
        }
        return names;
    }

    public int getCurrentFilterIndex() {
        return mCurrentFilterIndex;
    }

    public String getCurrentFilterName() {
        return mCurrentItem.getFilterName();
    }

    public XlpsCameraFilterItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Compares ids as text and returns the first match, so "0" matches index 0 because the
     * pass-through item keeps id 0; it gives -1 when nothing matches.
     */
    public int getFilterIndexById(String filterId) {
        int index = -1;
        for (int i = 0; i < mFilterItems.size(); i++) {
            if (String.valueOf(mFilterItems.get(i).getFilterId()).equals(filterId)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Starts at 1 to skip the pass-through item, so icon i belongs to filter index i + 1.
     */
    public List<String> getFilterItemIcon() {
        List<String> icons = new ArrayList<String>();
        for (int i = 1; i < mFilterItems.size(); i++) {
            icons.add(mFilterItems.get(i).getIconPath());
        }
        return icons;
    }

    public List<XlpsCameraFilterItem> getFilterItems() {
        return mFilterItems;
    }

    public int getFilterNum() {
        return mFilterItems != null ? mFilterItems.size() : 0;
    }

    /**
     * Appends to the list on every call, so calling it twice adds each asset filter twice.
     */
    public void initFilter() {

        List<XlpsFilterAssetParser.AssetFilterItem> filterItems
                = XlpsFilterAssetParser.parserAssets(XunleiShortVideoSdkImpl.getApplicationContext());
        if (filterItems != null && filterItems.size() > 0) {
            for (XlpsFilterAssetParser.AssetFilterItem assetItem : filterItems) {
                StringBuilder builder = new StringBuilder("#extension GL_OES_EGL_image_external : require\n");
                builder.append(assetItem.mFragmentShader);
                XlpsCameraFilterItem cameraFilterItem = new XlpsCameraFilterItem(DEFAUT_VERTEX_SHADER,
                        assetItem.mFragmentShader, mDefaultParams);
                cameraFilterItem.setFilterName(assetItem.mFilterName);
                cameraFilterItem.setFilterId(assetItem.mFilterId);
                cameraFilterItem.setIconPath(assetItem.mIconPath);
                cameraFilterItem.setBitmaps(assetItem.mBitmaps);
                //TODO :配置extra info.
                HashMap<String, ParamInfo> infoHashMap = new HashMap<String, ParamInfo>();
                Iterator<Map.Entry<String, float[]>> entryIterator = assetItem.attribs.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, float[]> entry = entryIterator.next();
                    // Every asset value becomes a uniform: [0.5] gives FUNC_TYPE_1F with a boxed
                    // 0.5f, and [1, 0, 0] gives FUNC_TYPE_1FV with the whole array. An empty array
                    // sets no function type, so setUpExtraParam skips it.
                    ParamInfo info = new ParamInfo();
                    info.mKeywordTyp = ParamInfo.TYPE_UNIFORM;
                    float [] tmp = entry.getValue();
                    if (tmp.length == 1){
                        info.mFunctionType = ParamInfo.FUNC_TYPE_1F;
                        info.mValue = tmp[0];
                    } else if (tmp.length > 1){
                        info.mFunctionType = ParamInfo.FUNC_TYPE_1FV;
                        info.mValue = tmp;
                    }
                    infoHashMap.put(entry.getKey(), info);
                }
                cameraFilterItem.setExtraParamValue(infoHashMap);
                mFilterItems.add(cameraFilterItem);
            }
        }
    }

    public boolean isFiltering() {
        return mCurrentFilterIndex != 0;
    }

    public void removeFilterChangeListener(FilterChangeListener changeListener) {
        if (mChangeListeners != null) {
            mChangeListeners.remove(changeListener);
        }
    }

    public void setCurrentFilterIndex(int filterPos) {
        // Selecting the current index or one outside the list does nothing, and no listener is
        // told.
        if (mCurrentFilterIndex == filterPos || filterPos < 0 || filterPos >= mFilterItems.size()) {
            return;
        }
        int pre = mCurrentFilterIndex;
        mCurrentFilterIndex = filterPos;
        mCurrentItem = mFilterItems.get(mCurrentFilterIndex);
        if (mChangeListeners != null) {
            for (FilterChangeListener item : mChangeListeners) {
                // Listeners get the new index and then the previous one, and they are called in
                // order on the caller's thread.
                item.onFilterChanged(filterPos, pre);
            }
        }
        DebugLog.i("wang.log.cameraFilter", "  filter index:  " + filterPos);
    }

    /**
     * Describes one shader parameter: whether it is an attribute or a uniform, which glUniform
     * form uploads it, and its value.
     */
    public static class ParamInfo {
        public static final int TYPE_ATTRIB = 1;
        public static final int TYPE_UNIFORM = 2;

        public static final int FUNC_TYPE_1FV = 1000;
        public static final int FUNC_TYPE_2FV = 1001;
        public static final int FUNC_TYPE_1F = 1002;

        /**
         * Holds a Float for FUNC_TYPE_1F and a float[] for the vector types.
         */
        public Object mValue;
        public int mKeywordTyp;
        /**
         * Count passed to the vector glUniform calls.
         */
        public int mSize;

        public int mFunctionType;
    }

    public interface FilterChangeListener {
        void onFilterChanged(int filterPos, int prePos);
    }

    /**
     * Passes the position through and forwards the xy of the texture coordinate to the fragment
     * shader.
     */
    private static final String DEFAUT_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
            "\tgl_Position = position;\n" +
            "}";

    private static final String SHADER_FILTER_NONE = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n " +
            "\n" +
            "uniform sampler2D inputImageTexture;\n " +
            "\n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Samples an external OES texture, which needs the extension line at its top.
     */
    public static final String DEFAULT_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

}
