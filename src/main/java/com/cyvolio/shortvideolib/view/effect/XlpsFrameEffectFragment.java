/*
 * Records a frame effect over a span of playback. startFrameEffect submits a task to mPool that
 * posts handler messages at mUpdateInterval. updateProgress turns each message into a
 * setCurrentEffect call, which stretches mCurrEffect from mLastPlayPos to the player's current
 * fraction. stopFrameEffect raises mIsStopCurrentEffect, which ends both the loop and the message
 * handling, and then commits the final range. Positions are stored as fractions of the player
 * duration.
 */
package com.cyvolio.shortvideolib.view.effect;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.view.dialog.EffectTipPopWindow;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class XlpsFrameEffectFragment extends XlpsEffectFragment {

    @Override
    protected void initData() {
        super.initData();
        XlpsEffectManager.getInstance().setFrameOperation(false);
    }

    /**
     * Redraws every frame effect the manager already holds, puts the timeline cursor at the start
     * and turns the time-scope button off.
     */
    private void initViewsForFrame() {
        mUseEffectTipTv.setText(R.string.xlps_use_frame_effect_tip);
        mTimeLineView.updateWithFrameEffects(
                XlpsEffectManager.getInstance().getFrameEffects());
        mTimeLineView.updateProgress(0.0);
        mTimeLineView.switchTimeScopeBtnState(false);
    }

    /**
     * Stores the effect type under "type" and the start time as an int under the
     * "android.nfc.extra.ID" key, so any code that reads these arguments must use the same keys.
     */
    public static XlpsEffectFragment newInstance(XlpsEffectInterface.EffectType tl, int currentStartTime) {

        Bundle args = new Bundle();

        // 设置参数
        args.putSerializable("type", tl);
        args.putInt("android.nfc.extra.ID", currentStartTime);

        XlpsEffectFragment fragment = new XlpsFrameEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEffectData() {
        super.initEffectData();
        // Adds five presets, ids 301 to 305, after whatever the base class put in mEffectList.
        // Each mask colour is its bar colour with a cc alpha byte in front, so #ff0d59 becomes
        // #ccff0d59.
        XlpsEffect e1 = new XlpsFrameEffect(301);
        // All five presets share this icon path and differ only in resource id, colours and name.
        e1.setIconPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/00effect/" + "a.png");
        e1.setResourceId(R.drawable.xlps_hy_icon);
        e1.setProgressBarColor(Color.parseColor("#ff0d59"));
        e1.setMaskColor(Color.parseColor("#ccff0d59"));
        e1.setName("迷幻");
        mEffectList.add(e1);

        XlpsEffect e2 = new XlpsFrameEffect(302);
        e2.setIconPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/00effect/" + "a.png");
        e2.setResourceId(R.drawable.xlps_youling_icon);
        e2.setProgressBarColor(Color.parseColor("#14f283"));
        e2.setMaskColor(Color.parseColor("#cc14f283"));
        e2.setName("幽灵");
        mEffectList.add(e2);

        XlpsEffect e3 = new XlpsFrameEffect(303);
        e3.setIconPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/00effect/" + "a.png");
        e3.setResourceId(R.drawable.xlps_fenge_icon);
        e3.setProgressBarColor(Color.parseColor("#3a2bcc"));
        e3.setMaskColor(Color.parseColor("#cc3a2bcc"));
        e3.setName("分格");
        mEffectList.add(e3);

        XlpsEffect e4 = new XlpsFrameEffect(304);
        e4.setIconPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/00effect/" + "a.png");
        e4.setResourceId(R.drawable.xlps_hyhy_icon);
        e4.setProgressBarColor(Color.parseColor("#3f0083"));
        e4.setMaskColor(Color.parseColor("#cc3f0083"));
        e4.setName("幻影移形");
        mEffectList.add(e4);

        XlpsEffect e5 = new XlpsFrameEffect(305);
        e5.setIconPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/00effect/" + "a.png");
        e5.setResourceId(R.drawable.xlps_heibai_icon);
        e5.setProgressBarColor(Color.parseColor("#ffffff"));
        e5.setMaskColor(Color.parseColor("#ccffffff"));
        e5.setName("黑白闪烁");
        mEffectList.add(e5);

    }

    @Override
    protected void initViewForType() {
        initViewsForFrame();
    }

    @Override
    public void onSave() {
        XlpsEffectManager.getInstance().setPreFramEffect();
    }

    @Override
    protected void onProgressSlideTo(double value) {
        // Dragging the progress bar ends any frame effect being recorded through the adapter
        // before the position jumps.
        mEffectAdapter.stopFrameEffect();
    }

    @Override
    protected void startFrameEffect() {
        if (mPlayer != null) {
            // Gives the position as a fraction of the duration. At 1.0 or more, such as 10000 of
            // 10000, no effect is started. When mPlayer is null this check is skipped.
            double cur = mPlayer.getCurrentPosition() * 1.0 / mPlayer.getDuration();
            if (cur >= 1) {
                return;
            }
            Log.i("xlps_draw", "curr pos=" + cur + " seek time=" + (int) (mPlayer.getDuration() * cur));
        }
        // The stop flag is lowered before the task is submitted so that the new loop runs;
        // stopFrameEffect raises it again.
        mIsStopCurrentEffect.compareAndSet(true,false);
        mPool.submit(getUpdateTask());

        if (mPlayerScaleAnimatorView != null) {
            mPlayerScaleAnimatorView.switchPlayIcon(false);
        }
        mIsUsingFrameEffect = true;
        Log.i("xlps_effect", "start frame effect");
    }

    /**
     * Stores the worker in mEffectUpdateTask. The worker records the start fraction, posts 237
     * once and then 238 after each mUpdateInterval sleep, until the stop flag is set. If
     * mCurrEffect is null it posts nothing.
     */
    protected FutureTask getUpdateTask() {
        mEffectUpdateTask = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (mCurrEffect != null) {
                    boolean flag = true;
                    mLastPlayPos = mPlayer.getCurrentPosition() * 1.0 / mPlayer.getDuration();
                    // first message marks the effect start, following ones extend it
                    while (!mIsStopCurrentEffect.get()) {
                        if (flag) {
                            // If obtainMessage returns null, a Message is built by hand so that a
                            // message is still sent.
                            Message message = mHandler.obtainMessage(237);
                            if (message == null) {
                                message = new Message();
                                message.what = 237;
                            }
                            mHandler.sendMessage(message);
                            flag = false;
                        } else {
                            Message message = mHandler.obtainMessage(238);
                            if (message == null) {
                                message = new Message();
                                message.what = 238;
                            }
                            mHandler.sendMessage(message);
                        }
                        // A stop request is only noticed after the current sleep ends.
                        Thread.sleep(mUpdateInterval);
                    }
                    AppLogger.log("XlpsEffectFragment","getUpdateTask stop-----------------------------------------");
                }
                return null;
            }
        });

        return mEffectUpdateTask;
    }

    @Override
    protected void withdrawLastEffect() {
        // Acts only in FRAME mode and only when the manager holds at least one frame effect.
        if (mType == XlpsEffectInterface.EffectType.FRAME && XlpsEffectManager.getInstance().isExistEffect(XlpsEffectInterface.EffectType.FRAME)) {
            if (!XlpsEffectManager.getInstance().getFrameEffects().isEmpty()) {
                mIsEffectWithdrawing = true;
                pausePlayer();
                Log.i("xlps_effect", "withdraw pause:" + mPlayer.getCurrentPosition() * 1.0 / mPlayer.getDuration());
                // The last effect is read before popFrameEffect removes it, because its start
                // decides the seek. A start of 0.25 with a duration of 8000 seeks to 2000.
                XlpsFrameEffect e = XlpsEffectManager.getInstance().getLastFrameEffect();
                mTimeLineView.removeLastEffect();
                if (mPlayer != null && e != null) {
                    mCurrentStartTime = (int) (e.getStartTime() * mPlayer.getDuration());
                    mPlayer.seekTo(mCurrentStartTime, 1);
                    mTimeLineView.updateProgress(e.getStartTime());
                    mPlayerScaleAnimatorView.switchPlayIcon(true);
                }
                XlpsEffectManager.getInstance().popFrameEffect(mPlayer);
            }
        }

    }


    /**
     * Sets the range from mLastPlayPos to the player's current fraction.
     */
    protected void setCurrentEffect() {
        XlpsFrameEffect effect = (XlpsFrameEffect) mCurrEffect;
        effect.setStartTime(mLastPlayPos);
        effect.setEndTime((mPlayer.getCurrentPosition() * 1.0 / mPlayer.getDuration()));

        Log.i("xlps_progress2","progress2="+((XlpsFrameEffect) mCurrEffect).getEndTime());

        // A tiny backward gap is absorbed. Start 0.5000 and end 0.4995 differ by less than 0.001,
        // so the end becomes 0.5000, while an end of 0.49 is kept.
        if(((XlpsFrameEffect) mCurrEffect).getEndTime() < ((XlpsFrameEffect) mCurrEffect).getStartTime() &&  ((XlpsFrameEffect) mCurrEffect).getStartTime() - ((XlpsFrameEffect) mCurrEffect).getEndTime() < 0.001) {
            ((XlpsFrameEffect) mCurrEffect).setEndTime(((XlpsFrameEffect) mCurrEffect).getStartTime());
        }

    }

    @Override
    protected void stopFrameEffect() {
        if (mIsUsingFrameEffect) {
            if (mPlayerScaleAnimatorView != null) {
                mPlayerScaleAnimatorView.switchPlayIcon(true);
            }
            //停顿播放
            Log.i("xlps_progress","before pause");
            // Pausing first keeps the position that setCurrentEffect records from moving any
            // further.
            pausePlayer();
            //停止更新进度信息
            mIsStopCurrentEffect.compareAndSet(false,true);
            // With the flag raised, the loop exits after its sleep and updateProgress drops any
            // queued message, so this call sets the final end.
            setCurrentEffect();

            Log.i("xlps_progress","curprogress="+((XlpsFrameEffect) mCurrEffect).getEndTime());
            //调用相应的进行操作的接口
            XlpsEffectManager.getInstance().useEffect(mCurrEffect, mPlayer);
            //更新时间轴
            if (XlpsEffectManager.getInstance().containFrameEffect(mCurrEffect) && mCurrEffect instanceof XlpsFrameEffect) {
                Log.i("xlps_progress","before updateFrameEffect");
                mTimeLineView.updateFrameEffect();
                Log.i("xlps_progress","after updateFrameEffect");
            }
            // Clearing these makes a second stop call do nothing until startFrameEffect runs
            // again.
            mCurrEffect = null;
            mIsUsingFrameEffect = false;
            Log.i("xlps_effect", "stop frame effect progress=" + mPlayer.getCurrentPosition() * 1.0 / mPlayer.getDuration());
        }
    }

    /**
     * Any exception from showing the popup is printed and otherwise ignored.
     */
    public void tryShowTips(){
        try {
            showEffectPPW();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the list with zero EXACTLY specs, then reads its screen location. The popup's x is
     * the list's left plus 122 dp minus half the popup width, and its y is the list's top minus
     * the popup height, placing the popup just above the list.
     */
    public void showEffectPPW() {
        EffectTipPopWindow ppw = new EffectTipPopWindow(getContext());
        int[] effectIconLocation = new int[2];
        int testWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        int testHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        mEffectRecyclerView.measure(testWidth, testHeight);
        mEffectRecyclerView.getLocationOnScreen(effectIconLocation);
        int mL = ScreenUtils.dpToPx(122.0F) - ppw.getContentWidth() / 2;
        int mT = effectIconLocation[1] - ppw.getContentHeight();
        ppw.showAtLocation(mEffectRecyclerView, 0, effectIconLocation[0] + mL, mT);
    }

    @Override
    protected void updateProgress(int msgId) {
        super.updateProgress(msgId);

        if (mIsStopCurrentEffect.get())
            return;

        // For 237 the range is reset to start at mLastPlayPos. On the first 238 the effect is not
        // yet in the manager, so it is drawn on the timeline, pushed to the manager and playback
        // resumes. Every 238 then extends the range.
        if(msgId == 237) {
               setCurrentEffect();
        } else if(msgId == 238) {
            if (!XlpsEffectManager.getInstance().containFrameEffect(mCurrEffect)) {
                XlpsFrameEffect effect = (XlpsFrameEffect) mCurrEffect;
                mTimeLineView.startFrameEffect(effect);
                XlpsEffectManager.getInstance().pushFrameffect(effect, mPlayer);
                mPlayer.resume();
            }
           updateFrameEffect();
        }
    }

    private void updateFrameEffect() {
        setCurrentEffect();

        if (mTimeLineView != null) {
            mTimeLineView.updateFrameEffect();
        }
    }

}
