/*
 * A RecyclerView adapter that shows effects as round animated icons with names, in one of two
 * modes fixed at construction. In FRAME mode, pressing and holding a row starts its effect: the
 * row's touch listener feeds events to one shared GestureDetector, and its onShowPress enlarges
 * the icon and notifies the listener; lifting or cancelling restores the icon and sends a stop. In
 * the other mode, a tap marks the row as loading with a spinner and reports the choice; the caller
 * later calls select() to confirm it or setShowProcessing(false) to clear it. mCurrEffect,
 * mIsEffectStarted and mCurrAction are shared between the touch listener and the gesture listener.
 */
package com.cyvolio.shortvideolib.view.effect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.widget.CircularCoverView;
import com.common.widget.GifView;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;
import com.cyvolio.shortvideolib.utils.ScreenUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is for showing the frame and time effects.
 *
 * the CurrSelectIndex is the seleted effect which user selected.
 * the CurrLoadingIndex is the animated effect which is loading.
 */
public class XlpsEffectAdapter extends RecyclerView.Adapter<XlpsEffectAdapter.EffectHolder> {


    private final List<XlpsEffect> mEffectList;
    private final Context mContext;

    /**
     * Position in mEffectList of the confirmed time effect, or -1 for none; only select() sets it.
     */
    private int mCurrSelectIndex = -1;

    private int mProcessingIndex = -1;
    private boolean mShowProcessing = false;

    private EffectListener mListener;

    /**
     * One detector and one gesture listener serve every row, so setCurrData must point the gesture
     * listener at the touched row before each event reaches the detector.
     */
    private GestureDetector mGestureDetector;
    private EffectGestureListener mGestureListener;
    private XlpsEffectInterface.EffectType mType;
    /**
     * The frame effect being held right now, or null; stopFrameEffect compares ids against it so a
     * stop from another row is ignored.
     */
    private XlpsEffect mCurrEffect;
    /**
     * Position whose time effect has been requested but not yet confirmed, or -1; only one row can
     * be loading at a time.
     */
    private int mCurrLoadingIndex = -1;

    /**
     * True between a start and its stop; it blocks a second start while one is running and turns a
     * stop with no start into a no-op.
     */
    private AtomicBoolean mIsEffectStarted = new AtomicBoolean(false);

    /**
     * Last action seen by a row's touch listener, starting as ACTION_UP; onShowPress reads it to
     * tell whether the finger is still down.
     */
    private int mCurrAction = MotionEvent.ACTION_UP;

    public XlpsEffectAdapter(Context ct, List<XlpsEffect> effects, XlpsEffectInterface.EffectType type) {
        mContext = ct;
        mEffectList = effects;
        mType = type;

        mGestureListener = new EffectGestureListener();
        mGestureDetector = new GestureDetector(mContext, mGestureListener);
    }

    /**
     * The oval filled with the mask colour makes the tint over the round icon circular rather than
     * square.
     */
    private Drawable getDrawable(int maskColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(maskColor);
        shape.setShape(GradientDrawable.OVAL);
        return shape;
    }

    private void notifyChooseTimeEffect(XlpsTimeEffect effect) {
        if (mListener != null) {
            mListener.onChooseTimeEffect(effect);
        }
    }

    /**
     * The listener gets a new XlpsFrameEffect built from the item's id and filled by copy(), not
     * the instance held in the list.
     */
    private void notifyStartFrameEffect(XlpsFrameEffect effect) {
        if (mListener != null) {
            XlpsFrameEffect frameEffect = new XlpsFrameEffect(effect.getId());
            frameEffect.copy(effect);

            mListener.onStartFrameEffect(frameEffect);
        }
    }

    private void notifyStopFrameEffect() {
        if (mListener != null) {
            mListener.onStopLastFrameEffect();
        }
    }

    /**
     * Resizes the icon and the cover back to 48 dp and hides the mask. The icon's params are
     * changed in place, so requestLayout is needed to apply them.
     */
    private void setItemUINormal(final EffectHolder holder) {
        ViewGroup.LayoutParams params = holder.mEffectIcon.getLayoutParams();
        params.height = ScreenUtils.dpToPx(EffectHolder.ICON_NORMAL_SIZE);
        params.width = ScreenUtils.dpToPx(EffectHolder.ICON_NORMAL_SIZE);

        holder.mEffectIcon.requestLayout();
        holder.mEffectMaskIcon.setVisibility(View.GONE);

        ViewGroup.LayoutParams coverParams = holder.mCircularCoverView.getLayoutParams();
        coverParams.height = ScreenUtils.dpToPx(EffectHolder.ICON_NORMAL_SIZE);
        coverParams.width = ScreenUtils.dpToPx(EffectHolder.ICON_NORMAL_SIZE);
        holder.mCircularCoverView.setLayoutParams(coverParams);
    }

    /**
     * Frame rows never show the processing spinner. While an effect is held, a recycled holder
     * bound to a different effect is reset, so it does not keep another row's enlarged look.
     */
    private void setViewForFrame(final EffectHolder holder, final XlpsEffect effect) {
        holder.mEffectProcessingIcon.setVisibility(View.GONE);

        if (mCurrEffect != null && mCurrEffect.getId() != effect.getId()) {
            setItemUINormal(holder);
        }

        holder.mIconLy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP and CANCEL stop the effect directly and are not passed to the detector.
                // Returning true consumes every event, so this row keeps receiving the rest of the
                // gesture.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopFrameEffect(holder, effect);
                } else {
                    mGestureListener.setCurrData(holder, effect);
                    mGestureDetector.onTouchEvent(event);
                }

                // This is stored after each event, so the detector's delayed onShowPress sees
                // whether the finger has already lifted.
                mCurrAction = event.getAction();
                Log.i("xlps_effect_adapter", "action:" + event.getAction());
                return true;
            }
        });

    }

    /**
     * The mask is sized to 48 dp. A selected row shows the check and the mask; a loading row also
     * shows the mask and a rotating spinner. Because the loading check runs second, the mask stays
     * visible if either case holds.
     */
    private void setViewForTime(final EffectHolder holder, final XlpsEffect effect,
                                final int position) {
        ViewGroup.LayoutParams params = holder.mEffectMaskIcon.getLayoutParams();
        params.height = ScreenUtils.dpToPx(EffectHolder.ICON_NORMAL_SIZE);
        params.width = ScreenUtils.dpToPx(EffectHolder.ICON_NORMAL_SIZE);

        if (mCurrSelectIndex == position) {
            holder.mEffectSelectedIcon.setVisibility(View.VISIBLE);
            holder.mEffectMaskIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mEffectSelectedIcon.setVisibility(View.GONE);
            holder.mEffectMaskIcon.setVisibility(View.GONE);
        }

        if (mCurrLoadingIndex == position) {
            holder.mEffectMaskIcon.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.xlps_effect_processing);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            holder.mEffectProcessingIcon.startAnimation(rotateAnimation);

            holder.mEffectProcessingIcon.setVisibility(View.VISIBLE);

        } else {
            holder.mEffectProcessingIcon.setVisibility(View.GONE);
            // Clearing the animation stops a recycled holder from spinning on with the previous
            // row's spinner.
            holder.mEffectProcessingIcon.clearAnimation();
        }

        holder.mIconLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected or the loading row does nothing. Otherwise the row becomes
                // the loading one and every row is rebound, which clears the spinner from any row
                // that was loading before.
                if (mCurrSelectIndex != position && mCurrLoadingIndex != position) {
                    mCurrLoadingIndex = position;
                    notifyChooseTimeEffect((XlpsTimeEffect) effect);

                    notifyDataSetChanged();
                }
            }
        });
    }

    private void setViewListener(final EffectHolder holder, final XlpsEffect effect,
                                 final int position) {
        holder.mEffectIcon.setMovieResource(effect.getResourceId());
        holder.mEffectMaskIcon.setBackgroundColor(effect.getMaskColor());
        holder.mEffectNameTv.setText(effect.getName());

        holder.mEffectMaskIcon.setVisibility(View.GONE);

        // This replaces the plain colour background set above with the oval, so the mask is drawn
        // round.
        holder.mEffectMaskIcon.setBackground(getDrawable(effect.getMaskColor()));

        if (mType == XlpsEffectInterface.EffectType.FRAME) {
            setViewForFrame(holder, effect);
        } else {
            setViewForTime(holder, effect, position);
        }
    }

    /**
     * The listener is notified first. The icon and cover then grow to 57 dp and the mask shows,
     * and the flag and mCurrEffect are set so only a matching stop can end this effect.
     */
    private void startFrameEffect(final EffectHolder holder, final XlpsEffect effect) {
        notifyStartFrameEffect((XlpsFrameEffect) effect);

        ViewGroup.LayoutParams params = holder.mEffectIcon.getLayoutParams();

        params.height = ScreenUtils.dpToPx(EffectHolder.ICON_PRESS_SIZE);
        params.width = ScreenUtils.dpToPx(EffectHolder.ICON_PRESS_SIZE);

        holder.mEffectIcon.setLayoutParams(params);
        holder.mEffectMaskIcon.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams coverParams = holder.mCircularCoverView.getLayoutParams();
        coverParams.height = ScreenUtils.dpToPx(EffectHolder.ICON_PRESS_SIZE);
        coverParams.width = ScreenUtils.dpToPx(EffectHolder.ICON_PRESS_SIZE);
        holder.mCircularCoverView.setLayoutParams(coverParams);

        mIsEffectStarted.compareAndSet(false, true);
        mCurrEffect = effect;

        Log.i("xlps_effect_adapter", "start------");
    }

    private void stopFrameEffect(final EffectHolder holder, final XlpsEffect effect) {
        // A stop for an effect other than the one held, or when none is held, returns without
        // touching the UI.
        if (mCurrEffect == null || mCurrEffect.getId() != effect.getId()) {
            return;
        }

        if (mIsEffectStarted.get()) {
            setItemUINormal(holder);
            notifyStopFrameEffect();
            mIsEffectStarted.compareAndSet(true, false);

            mCurrEffect = null;

            Log.i("xlps_effect_adapter", "stop------");
            return;
        }


        Log.i("xlps_effect_adapter", "not stop for not started------");
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return mEffectList == null ? 0 : mEffectList.size();
    }

    @Override
    public void onBindViewHolder( EffectHolder holder, int position) {
        XlpsEffect item = mEffectList.get(position);
        // A null item leaves the holder showing whatever was last bound to it.
        if (item != null) {
            setViewListener(holder, item, position);
        }

    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.xlps_effect_item, parent, false);
        EffectHolder holder = new EffectHolder(view);
        return holder;
    }




    /**
     * Effects are matched by id. A match sets the selected position and clears loading; with no
     * match both indexes stay as they were, but rows are still rebound. A null choice does
     * nothing.
     */
    public void select(XlpsEffect choose) {
        if (choose != null) {
            for (int i = 0; i < mEffectList.size(); i++) {
                if (mEffectList.get(i).getId() == choose.getId()) {
                    mCurrSelectIndex = i;
                    mCurrLoadingIndex = -1;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }


    public void setListener(EffectListener listener) {
        mListener = listener;
    }

    /**
     * Passing false drops the loading position so the spinner goes away; passing true only stores
     * the flag before the rebind.
     */
    public void setShowProcessing(boolean show) {
        mShowProcessing = show;
        if (!mShowProcessing) {
            mCurrLoadingIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Stops using the row and effect last given to the gesture listener, so it only has an effect
     * when that is the effect currently held.
     */
    public void stopFrameEffect() {
        stopFrameEffect(mGestureListener.getCurrHolder(), mGestureListener.mCurrEffect);
    }


    public interface EffectListener {
        void onChooseTimeEffect(XlpsTimeEffect effect);

        void onStartFrameEffect(XlpsFrameEffect effect);

        void onStopLastFrameEffect();
    }


    /**
     * ICON_PRESS_SIZE and ICON_NORMAL_SIZE are in dp and converted with ScreenUtils.dpToPx; a held
     * icon grows from 48 to 57.
     */
    class EffectHolder extends RecyclerView.ViewHolder {

        public final GifView mEffectIcon;
        public final ImageView mEffectMaskIcon;
        public final TextView mEffectNameTv;
        public final CircularCoverView mCircularCoverView;

        private final ImageView mEffectSelectedIcon;
        private final ImageView mEffectProcessingIcon;
        public static final int ICON_PRESS_SIZE = 57;

        public static final int ICON_NORMAL_SIZE = 48;

        private final RelativeLayout mIconLy;

        public EffectHolder(View view) {
            super(view);

            mEffectIcon = (GifView) view.findViewById(R.id.xlps_effect_item_ic);
            mEffectMaskIcon = (ImageView) view.findViewById(R.id.xlps_effect_item_mask);
            mEffectNameTv = (TextView) view.findViewById(R.id.xlps_effect_item_name);
            mIconLy = (RelativeLayout)view.findViewById(R.id.xlps_effect_item_ic_ly);
            mEffectSelectedIcon = (ImageView) view.findViewById(R.id.xlps_effect_select_ic);
            mEffectProcessingIcon = (ImageView) view.findViewById(R.id.xlps_effect_processing);
            mCircularCoverView = (CircularCoverView)view.findViewById(R.id.xlps_circle_coverview);

            mEffectSelectedIcon.setVisibility(View.GONE);
            mEffectProcessingIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Holds the row and effect of the touch in progress, because the single detector cannot tell
     * which row an event came from.
     */
    class EffectGestureListener extends GestureDetector.SimpleOnGestureListener {

        private EffectHolder mCurrHolder;
        private XlpsEffect mCurrEffect;


        public XlpsEffect getCurrEffect() {
            return mCurrEffect;
        }

        public EffectHolder getCurrHolder() {
            return mCurrHolder;
        }

        /**
         * Returning true from onDown lets the detector keep tracking the gesture, which it needs
         * to fire onShowPress later.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("xlps_effect_adapter", "onDown------");

            return true;

        }

        @Override
        public void onShowPress(MotionEvent e) {


            Log.i("xlps_effect_adapter", "onPress------lastStarted=" + mIsEffectStarted.get() + " ");

            // The effect starts only when the event is the DOWN, nothing is already running, and
            // the touch listener last saw neither UP nor CANCEL. For example, on a quick tap the
            // UP is recorded and never reaches the detector, so the show-press that still fires
            // later sees ACTION_UP and starts nothing.
            if (e.getAction() == MotionEvent.ACTION_DOWN && !mIsEffectStarted.get()
                    && mCurrAction != MotionEvent.ACTION_UP
                    && mCurrAction != MotionEvent.ACTION_CANCEL) {

                Log.i("xlps_effect_adapter", "down " + System.currentTimeMillis());
                startFrameEffect(mCurrHolder, mCurrEffect);

            }

            super.onShowPress(e);
        }

        public void setCurrData(EffectHolder holder, XlpsEffect item) {
            mCurrHolder = holder;
            mCurrEffect = item;
        }
    }
}
