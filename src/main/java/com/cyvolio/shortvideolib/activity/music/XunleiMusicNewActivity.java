/*
 * Hosts the category song-list fragment below a title bar that has a back button. startSelf packs
 * the category id, name and caller type into the intent. onCreate reads them, shows the name and
 * adds the fragment to R.id.fragment_container. A publish-finished listener is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;

public class XunleiMusicNewActivity extends XlpsBaseActivity{
    private static final String TAG = XunleiMusicNewActivity.class.getSimpleName();
    public static final String CATEGORY_ID = "category_Id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_SHOULD_LOAD_DATA = "category_should_load_data";

    private TextView categoryNameTex;
    private ImageView imgBack;
    private XunLeiBaseMusicFragment.From mFrom;
    private XunleiMusicFragment mXunleiMusicFragment;
    private String mCategory;
    private long categoryId;
    private boolean mNeedRefresh;
    private XunleiPublishFinisher.PublishedListener mPublishedListener;
    /**
     * Callers that pass no caller type are treated as SETTING.
     */
    public static void startSelf(Context context, long id, String category){
        startSelf(context, id, category, XunLeiBaseMusicFragment.From.SETTING);
    }
    public static void startSelf(Context context, long id, String category, XunLeiBaseMusicFragment.From from){
        Intent intent = new Intent(context, XunleiMusicNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(CATEGORY_ID, id);
        bundle.putString(CATEGORY_NAME, category);
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        // Only an Activity can receive a result, so an Activity context starts this screen for a
        // result with the music request code. Any other context just starts it, and no result is
        // delivered back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, XunleiCategoryNewActivity.REQUESST_CODE_MUSIC);
        } else {
            context.startActivity(intent);
        }
    }
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        categoryNameTex = (TextView) findViewById(R.id.tex_category_name);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XunleiMusicNewActivity.this.finish();
            }
        });
    }
    private void initData() {
        if(!TextUtils.isEmpty(mCategory)) {
            categoryNameTex.setText(mCategory);
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. handleIntent must run before
        // initData and addFragment, because both use the fields it fills.
        setContentView(R.layout.xlps_activity_category_item_layout);
        handleIntent();
        initView();
        initData();
        addFragment();
        registerPublishedFinish();
    }
    private void addFragment() {

        // After a configuration change the FragmentManager restores the fragment by itself.
        // Reusing that instance here avoids stacking a second copy on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof XunleiMusicFragment) {
            mXunleiMusicFragment = (XunleiMusicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        if (null == mXunleiMusicFragment) {
            // The new fragment gets the same id, name and caller type that came in the intent.
            mXunleiMusicFragment = XunleiMusicFragment.getInstance(categoryId, mCategory, mFrom);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mXunleiMusicFragment)
                    .commit();
    }
    private void handleIntent(){
        Intent intent = getIntent();
        categoryId = intent.getLongExtra(CATEGORY_ID, -1L);
        mCategory = intent.getStringExtra(CATEGORY_NAME);
        mNeedRefresh = intent.getBooleanExtra(CATEGORY_SHOULD_LOAD_DATA, false);
        // mFrom is null when the intent carries no from extra.
        mFrom = (XunLeiBaseMusicFragment.From) getIntent().getSerializableExtra("from");
        // A missing category id makes the screen fail at creation, the same rule the fragment
        // enforces.
        if(-1 == categoryId){
            throw new IllegalStateException("categoryId is -1");
        }
    }
    protected void onDestroy(){
        super.onDestroy();
        // Passes the same instance that registerPublishedFinish stored, so it depends on onCreate
        // having run that method.
        XunleiPublishFinisher.getInstance().unRegisterPublishedListener(mPublishedListener);
    }
    private void registerPublishedFinish(){
        // Kept in a field because onDestroy needs this same object to unregister it.
        mPublishedListener = XunleiPublishFinisher.getPublishedListener(this);
        XunleiPublishFinisher.getInstance().registerPublishedListener(mPublishedListener);
    }
}
