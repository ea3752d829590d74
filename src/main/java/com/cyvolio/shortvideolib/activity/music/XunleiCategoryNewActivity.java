/*
 * Hosts the music picker screen: a search title bar above one container that holds a category
 * fragment and a search fragment, shown one at a time. onCreate reads the entry source from the
 * intent before it builds views and fragments, because both depend on it. The title bar state and
 * the visible fragment change together through showSearchFragment and showCategoryFragment, and
 * mCurrentFragment tracks which one is shown for switching and back handling. Recording is handed
 * to the category fragment, and a publish listener closes the screen once a video is published or
 * saved as a draft.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.EffectPreferences;
import com.common.dialogs.XlpsStarPlanDialog;
import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.search.XunLeiSearchFragment;
import com.cyvolio.shortvideolib.activity.music.views.AlexListView;
import com.cyvolio.shortvideolib.activity.music.views.XlpsFirstUsedMusicTipView;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.hubble.data.SelectMusicPageReport;
import com.cyvolio.shortvideolib.launch.XlpsLaunchUtil;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.view.XlpsSearchTitleBar;

public class XunleiCategoryNewActivity extends XlpsBaseActivity
{
    /**
     * onActivityResult compares against this; a result with this code and non-null data carries
     * the chosen music under "music_info".
     */
    public static final int REQUESST_CODE_MUSIC  = 10000;
    private static final String TAG = XunleiCategoryNewActivity.class.getSimpleName();
    /**
     * Entry source read from the intent; it is null when the screen is started through the
     * one-argument startSelf.
     */
    private XunLeiBaseMusicFragment.From                              mFrom;

    private FrameLayout                 mFragmentContainer;

    protected ImageView                closeImg;                       //关闭
    protected TextView                 titleTex;                       //标题
    protected LinearLayout             startCameraLin;                 //开始录制
    protected TextView                 categoryNameTex;                // 显示分类名称

    private XunleiCategoryFragment      mXunleiCategoryFragment;
    /**
     * The fragment now shown; switchFragment skips work when asked to show it again, and
     * onBackPressed uses it to detect search mode.
     */
    private Fragment                    mCurrentFragment;
    private FragmentManager             fm;
    private XlpsStarPlanDialog          xlpsStarPlanDialog;
    private XlpsFirstUsedMusicTipView   mXlpsFirstUsedMusicTipView;
    protected SelectMusicPageReport mReport = new SelectMusicPageReport();

    private XunleiPublishFinisher.PublishedListener mPublishedListener;
    private XunLeiSearchFragment mXunLeiSearchFragment;
    private XlpsSearchTitleBar mXlpsSearchTitleBar;

    private MusicInfo                   hotMusicIfo;

    /**
     * Must run after handleIntent: the start-recording button is visible only when mFrom is
     * SETTING, so a null mFrom hides it.
     */
    protected void initView()
    {
        mXlpsFirstUsedMusicTipView = (XlpsFirstUsedMusicTipView) findViewById(R.id.xlps_first_use_music_tip);
        closeImg = (ImageView) findViewById( R.id.img_close );
        titleTex = (TextView) findViewById( R.id.tex_title );
        startCameraLin = (LinearLayout)findViewById( R.id.lin_start_camera );
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        if( mFrom == XunLeiBaseMusicFragment.From.SETTING )
        {
            startCameraLin.setVisibility( View.VISIBLE );
        }
        else
        {
            startCameraLin.setVisibility( View.GONE );
        }
        startCameraLin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mReport.reportDirectCaptureClick();
                startRecord(null);
            }
        });
        // If the search field holds the keyboard, the keyboard is hidden and focus cleared before
        // the screen finishes.
        closeImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive(mXlpsSearchTitleBar.mEditText))
                {
                    imm.hideSoftInputFromWindow(mXlpsSearchTitleBar.mEditText.getWindowToken(), 0);
                    mXlpsSearchTitleBar.mEditText.clearFocus();

                }
                finish();
            }
        });




        categoryNameTex = (TextView)findViewById( R.id.tex_category_name );


        mXlpsSearchTitleBar = (XlpsSearchTitleBar) findViewById(R.id.xlps_title_bar);
        // The title bar's cancel button leaves search and returns to the category list.
        mXlpsSearchTitleBar.setCannelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryFragment();
            }
        });

        mXlpsSearchTitleBar.addEditTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(mXlpsSearchTitleBar.getEditTextContent())) {

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The search action is always consumed, even with an empty field, but only a non-empty
        // keyword starts a search, trimmed first; other actions return false and get default
        // handling.
        mXlpsSearchTitleBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mXlpsSearchTitleBar.getEditTextContent();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchMusicByKeyword(keyword.trim());
                    }
                    result = true;
                }
                return result;
            }
        });

        // Starts in browse mode, where tapping the title bar opens the search fragment.
        switchEditTextState(false);
    }

    /**
     * Hides the keyboard, then runs the search and reports it, but only if the search fragment
     * exists.
     */
    private void searchMusicByKeyword(String keyword) {
        Log.d(TAG, "searchMusicByKeyword  keyword=" + keyword);
        mXlpsSearchTitleBar.hideIME();
        if (mXunLeiSearchFragment != null) {
            mXunLeiSearchFragment.searchMusicByKeyword(keyword);
            EditPageReport.reportSearchSend(keyword);
        }
    }

    /**
     * The slide-right exit transition applies to every path that closes this screen, including the
     * close button and the publish callbacks.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition( 0,R.anim.xlps_slide_right );
    }
    /**
     * The dialog is kept in a field so onDestroy can dismiss it if it is still showing; the SDK
     * state is set to false after it is shown.
     */
    private void tryShowStarPlanDialog()
    {
        if( ApiConstant.isStarPlanDialogShow() )
        {
            xlpsStarPlanDialog = new XlpsStarPlanDialog( this );
            xlpsStarPlanDialog.show();
            XunleiShortVideoSdk.setStarPlanDialogState( false );

        }
    }
    /**
     * Puts the source under "from", the key handleIntent reads back.
     */
    public static void startSelf( Context context, XunLeiBaseMusicFragment.From from )
    {
        Intent intent = new Intent(context, XunleiCategoryNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", from);
        intent.putExtras( bundle );

        context.startActivity( intent );
    }
    public static void startSelf( Context context )
    {
        startSelf( context ,null);
    }

    /**
     * Fragments are looked up by tag, so ones restored by the FragmentManager are reused. If both
     * exist, search is hidden and category shown. Otherwise any missing one is created and both
     * are added, search first and category second, so category sits above it in the container.
     * Either way category becomes current.
     */
    private void initFragment()
    {
        fm = getSupportFragmentManager();
        mXunleiCategoryFragment = (XunleiCategoryFragment) fm.findFragmentByTag("category");
        mXunLeiSearchFragment = (XunLeiSearchFragment) fm.findFragmentByTag("search");
        if (mXunleiCategoryFragment != null && mXunLeiSearchFragment != null) {
            fm.beginTransaction().hide(mXunLeiSearchFragment).show(mXunleiCategoryFragment).commit();
        } else {
            if(mXunleiCategoryFragment == null){
                mXunleiCategoryFragment = XunleiCategoryFragment.getInstance(mFrom);
            }
            if (mXunLeiSearchFragment == null) {
                mXunLeiSearchFragment = XunLeiSearchFragment.getInstance(mFrom);
            }
            fm.beginTransaction().add(R.id.fragment_container, mXunLeiSearchFragment, "search").add(R.id.fragment_container, mXunleiCategoryFragment, "category").commit();
        }
        mCurrentFragment = mXunleiCategoryFragment;
    }


    private void handleIntent(){
        mFrom = (XunLeiBaseMusicFragment.From) getIntent().getSerializableExtra("from");
        AppLogger.log("xlps_getaction", "mFrom=" + mFrom);
    }

    /**
     * On publish or draft save, the SDK's extra parameters are reset and the screen closes;
     * onDestroy unregisters this listener.
     */
    private void registerPublishedFinish()
    {
        mPublishedListener = new XunleiPublishFinisher.PublishedListener()
        {
            @Override
            public void onPublished()
            {
                XunleiShortVideoSdkImpl.getInstance().resetExtasParams();
                finish();
            }

            @Override
            public void onSaveDraft( boolean isUpdate )
            {
                XunleiShortVideoSdkImpl.getInstance().resetExtasParams();
                finish();

            }
        };
        XunleiPublishFinisher.getInstance().registerPublishedListener( mPublishedListener );
    }
    /**
     * The order matters: handleIntent sets mFrom before initView and initFragment read it, and
     * initView finds the title bar before anything switches its state.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.xlps_activity_music_category_layout);
        handleIntent();
        initView();
        initFragment();
        registerPublishedFinish();
        tryShowStarPlanDialog();
    }

    /**
     * Resets the extra parameters, unregisters the publish listener, and dismisses the dialog if
     * it is still showing so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        XunleiShortVideoSdkImpl.getInstance().resetExtasParams();
        XunleiPublishFinisher.getInstance().unRegisterPublishedListener( mPublishedListener );
        if (xlpsStarPlanDialog != null && xlpsStarPlanDialog.isShowing()) {
            xlpsStarPlanDialog.dismiss();
        }

    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Fragemnet切换
     * @param from
     * @param to
     */
    public void switchFragment(Fragment from, Fragment to){
        // Does nothing when to is already current. A fragment not yet added is added to the
        // container with no tag; otherwise only visibility changes. In both cases from is hidden.
        if (mCurrentFragment != to) {
            mCurrentFragment = to;
            FragmentTransaction transaction = fm.beginTransaction();
            if(!to.isAdded()){
                transaction.hide(from).add(R.id.fragment_container, to).commit();
            }else{
                transaction.hide(from).show(to).commit();
            }
        }
    }

    // 切换页面之前的view样式操作
    private void switchEditTextState(boolean isSearchState) {
        if (isSearchState) {
            if (mXunleiCategoryFragment != null) {
                mXunleiCategoryFragment.stopCurentPlay();
            }
            mXlpsSearchTitleBar.setOnSearchViewClickListener(null);
            mXlpsSearchTitleBar.setTextLocation(Gravity.CENTER_VERTICAL);
            mXlpsSearchTitleBar.setCancelState(true);
            mXlpsSearchTitleBar.setEditText("");
            mXlpsSearchTitleBar.setEditHint("搜索歌曲名称");
            mXlpsSearchTitleBar.showIME();
        } else {
            mXlpsSearchTitleBar.hideIME();
            mXlpsSearchTitleBar.setEditText("");
            mXlpsSearchTitleBar.setEditHint("");
            mXlpsSearchTitleBar.setCancelState(false);
            mXlpsSearchTitleBar.setOnSearchViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearchFragment();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the music request code with non-null data starts recording with the returned music.
        if (requestCode == REQUESST_CODE_MUSIC && data != null) {
            startRecord((MusicInfo) data.getSerializableExtra("music_info"));
        }
    }

    /**
     * Back first leaves search mode, then dismisses a visible first-use tip, and only after that
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null && mXunLeiSearchFragment != null && mCurrentFragment == mXunLeiSearchFragment){
            showCategoryFragment();
        } else if (mXlpsFirstUsedMusicTipView != null
                && mXlpsFirstUsedMusicTipView.getVisibility() == View.VISIBLE) {
            mXlpsFirstUsedMusicTipView.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The title bar is reset and the search fragment's state is cleared before the category list
     * shows again.
     */
    private void showCategoryFragment() {
        switchEditTextState(false);
        if (mXunLeiSearchFragment != null) {
            mXunLeiSearchFragment.resetState();
        }
        switchFragment(mXunLeiSearchFragment, mXunleiCategoryFragment);
    }

    private void showSearchFragment() {
        switchEditTextState(true);
        switchFragment(mXunleiCategoryFragment, mXunLeiSearchFragment);
        EditPageReport.reportSearchEntryClick();
    }

    /**
     * Hands recording to the category fragment and then sets the slide-left transition; without
     * that fragment nothing happens.
     */
    private void startRecord(MusicInfo musicInfo) {
        if (mXunleiCategoryFragment != null) {
            mXunleiCategoryFragment.startRecord(musicInfo);
            overridePendingTransition(R.anim.xlps_slide_left, 0);
        }
    }

    /**
     * Called by the category fragment when its first page arrives. The tip appears only if the
     * "key_first_use_music" preference is false and XlpsLaunchUtil reports a temporary first use.
     * It is placed 45 dp above the list's on-screen top: with the list top at 300 px and 45 dp at
     * 135 px, the tip goes to 165 px.
     */
    public void onMusicDataResponse(AlexListView alexListView) {
        if (alexListView != null && mXlpsFirstUsedMusicTipView != null
                && !EffectPreferences.getBooleanPreference(this, "key_first_use_music", false)
                && XlpsLaunchUtil.isTempFirstUseSDK()) {
            int listLocat[] = new int[2];
            alexListView.getLocationOnScreen(listLocat);
            // Index 1 of getLocationOnScreen is the y coordinate.
            int magicY = listLocat[1];
            mXlpsFirstUsedMusicTipView.setLocation(magicY - ScreenUtils.dpToPx(45));
            mXlpsFirstUsedMusicTipView.setVisibility(View.VISIBLE);
        }
    }
}
