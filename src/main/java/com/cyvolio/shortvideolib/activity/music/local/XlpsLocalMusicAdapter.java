/*
 * Backs a RecyclerView list of local music that mixes group header rows, music rows and one
 * trailing load-more footer, all built by updateData into a single flat row list. Music rows show
 * the title, size, duration and a downsampled rounded cover. Tapping the play icon or the info
 * area toggles preview playback through one lazily created MediaPlayer. mPlayPos records the
 * playing row, and play and stop changes call notifyDataSetChanged so every row rebinds with the
 * right icon and choose button. The choose button hands the row's music to the registered
 * listener.
 */
package com.cyvolio.shortvideolib.activity.music.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.music.views.FooterMusicView;
import com.cyvolio.shortvideolib.music.MusicUtil;
import com.cyvolio.shortvideolib.music.Size;
import com.cyvolio.shortvideolib.music.XlpsLocalMusic;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XlpsLocalMusicAdapter extends RecyclerView.Adapter<XlpsLocalMusicAdapter.LocalMusicItemHolder> {

    private final RecyclerView mRecyclerVew;
    /**
     * Target cover edge size that getBitmap uses to pick the decode sample ratio.
     */
    private int mCoverIconSize = 200;

    /**
     * Adapter position of the row now previewing, or -1 when nothing plays; each bound position is
     * compared with it to pick the icon and button state.
     */
    private int mPlayPos = -1;

    private MusicLitener mChooseMusicListener;
    /**
     * Flattened rows: for each non-empty input list a group header followed by its tracks, then
     * one load-more footer.
     */
    private List<XlpsLocalMusicItem> mMusics = new ArrayList<XlpsLocalMusicItem>();
    private MediaPlayer mPlayer;
    private Context mContext;

    @Override
    public int getItemCount() {
        return mMusics == null ? 0 : mMusics.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The row's own type doubles as the view type, so onCreateViewHolder receives TYPE_GROUP,
        // TYPE_MUSIC or TYPE_LOAD_MORE.
        return mMusics.get(position).getType();
    }



    public interface MusicLitener {
        void onChoose(XlpsLocalMusic music);
    }
    public void setChooseMusicListener(MusicLitener listener) {
        mChooseMusicListener = listener;
    }
    @Override
    public void onBindViewHolder(final LocalMusicItemHolder holder, final int position) {
        final XlpsLocalMusicItem item = mMusics.get(position);

        // Footer rows match neither branch and are left as the FooterMusicView created them.
        if (item.isMusic()) {
            bindMusicItem(holder, position);
        } else if (item.isGroup()) {
            holder.mGroupTv.setText(item.getGroup());
        }
    }


    private void bindMusicItem(final LocalMusicItemHolder holder, final int position) {
        XlpsLocalMusic music = mMusics.get(position).getMusic();

        String displaySize = formatSize(music.getSize());
        String displayTime = formatTime(music.getDuration());
        Bitmap cover = getBitmap(music.getCoverPath());

        holder.mMusicTitleTv.setText(music.getTitle());
        setMusicTitle(holder, music.getTitle());
        holder.mSizeTv.setText(displaySize);
        holder.mTimeTv.setText(displayTime);
        // Listeners capture the position at bind time; this holds because each data or play-state
        // change calls notifyDataSetChanged, which rebinds all rows.
        holder.mChooseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChooseMusicListener != null) {

                    mChooseMusicListener.onChoose(mMusics.get(position).getMusic());
                }
            }
        });
        holder.mInfoLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClikItem(holder, position);
            }
        });
        if (cover != null) {

            holder.mCoverIv.setImageBitmap(cover);
        } else {
            holder.mCoverIv.setImageResource(R.drawable.xlps_local_music_cover_def);
        }

        // The playing row shows the pause icon and the choose button and hides its divider, and
        // every other row gets the reverse, which also clears state left on recycled holders.
        if (mPlayPos == position) {
            holder.mChooseTv.setVisibility(View.VISIBLE);
            holder.mDivider.setVisibility(View.GONE);
            holder.mPlayView.setImageResource(R.drawable.xlps_music_pause_img);
        } else {
            holder.mPlayView.setImageResource(R.drawable.xlps_music_play_img);
            holder.mChooseTv.setVisibility(View.GONE);
            holder.mDivider.setVisibility(View.VISIBLE);
        }
        holder.mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClikItem(holder, position);
            }
        });

    }

    /**
     * Tapping the playing row stops it and tapping any other row starts it; the icon is set at
     * once and then rebound by the notifyDataSetChanged inside reset or play.
     */
    private void onClikItem(LocalMusicItemHolder holder, final int position) {
        if (mPlayPos == position) {
            holder.mPlayView.setImageResource(R.drawable.xlps_music_play_img);
            reset();
        } else {
            holder.mPlayView.setImageResource(R.drawable.xlps_music_pause_img);

            play(mMusics.get(position).getMusic(), position);
        }
    }

    /**
     * A missing file only shows a toast and refreshes, leaving mPlayPos as it was; otherwise the
     * row is marked playing before playback starts, and playLocalMusic unmarks it if playback
     * fails.
     */
    private void play(XlpsLocalMusic music, final int position) {
        if (!FileUtil.isFileExisted(music.getPath())) {
            ToastManager.showBottomToast(mContext, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "本地音乐已被删除");
            notifyDataSetChanged();
        } else {
            mPlayPos = position;
            notifyDataSetChanged();
            playLocalMusic(mMusics.get(position).getMusic());
        }
    }

    private void playLocalMusic(XlpsLocalMusic music) {
        if (music == null ||
                !FileUtil.isFileExisted(music.getPath())) {
            return;
        }
        // only mp3 files are played
        if (!music.getPath().endsWith(".mp3")) {
            // Going through reset stops any earlier track and unmarks the row that play just
            // marked.
            reset();
            return;
        }
        // The player is created once and reused; releasePlayer nulls it so the next call builds a
        // new one.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }

            };
            mPlayer.setOnCompletionListener(completeListener);
        }

        try {
            // reset returns the reused player to its idle state so a new data source can be set;
            // prepare runs synchronously on the calling thread before start.
            mPlayer.reset();
            mPlayer.setDataSource(music.getPath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException ex) {
            Log.i("xlps_localmusic", "exception for play " + music.getPath() + " " + music.getTitle() + " " + ex.getMessage());
            // On a read or prepare failure the row is unmarked so it shows the play icon again.
            mPlayPos = -1;
            notifyDataSetChanged();

        }

    }


    private void clikItem(XlpsLocalMusic music, int pos) {
    }



    private void setMusicTitle(LocalMusicItemHolder holder, String title) {
        TextView musicTitle = holder.mMusicTitleTv;

        int screenWidth = ScreenUtils.getScreenWidth();
        // Available title width is the screen width minus a fixed 240, e.g. 1080 - 240 = 840.
        int width = screenWidth - 6 * 2 * 20;

        float totalWidth = holder.mMusicTitleTv.getTextSize();
        float titleWidth = getTextWidth(holder.mMusicTitleTv, title);
        musicTitle.setText(title);
        if (width >= titleWidth) {

            holder.mDotTv.setVisibility(View.GONE);
        } else {

            // truncate the title proportionally to the available width
            holder.mDotTv.setVisibility(View.VISIBLE);
            // Keeps the share of characters given by width/titleWidth, assuming even character
            // widths: a 30-character title measuring 1200 with 840 available keeps 30 * 840 / 1200
            // = 21 characters, and the dot view marks the cut.
            int sub = (int) ((title.length() * 1.0) * width / titleWidth);
            musicTitle.setText(title.substring(0, sub));
        }
    }

    public float getTextWidth(TextView textView, String text) {
        TextPaint textPaint = textView.getPaint();
        // Measures the unwrapped single-line width with the view's current paint, so its font size
        // and typeface count.
        return Layout.getDesiredWidth(text, 0, text.length(), textPaint);
    }

    private Bitmap getBitmap(String coverPath) {
        Size size = MusicUtil.getBitmapBoundWithPath(coverPath);

        // A null bound means the cover could not be read, and bindMusicItem falls back to the
        // default cover drawable.
        if (size == null) {

            return null;
        }
        // Integer division gives how many times each side exceeds the target, and the smaller
        // factor is kept so neither side drops below it: a 500 by 800 cover gives min(2, 4) = 2,
        // while any side under 200 gives 0, which becomes 1, meaning no downsampling.
        int ratio1 = size.mHeight / mCoverIconSize;
        int ratio2 = size.mWidth / mCoverIconSize;

        int sampleRatio = ratio1 > ratio2 ? ratio2 : ratio1;
        if (sampleRatio == 0) {
            sampleRatio = 1;
        }

        Bitmap bitmap = BitmapUtils.getBitmapWithPath(coverPath, sampleRatio);
        bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 4);
        return bitmap;
    }
    private int getDimenSize(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }

    public XlpsLocalMusicAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerVew = recyclerView;
    }


    @Override
    public LocalMusicItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // TYPE_GROUP and any unknown type fall through to the group layout.
        if (viewType == XlpsLocalMusicItem.TYPE_MUSIC) {

            view = LayoutInflater.from(mContext).inflate(R.layout.xlps_local_music_item, parent, false);
        } else if (viewType == XlpsLocalMusicItem.TYPE_LOAD_MORE) {

            view = new FooterMusicView(parent.getContext());
        } else {

            view = LayoutInflater.from(mContext).inflate(R.layout.xlps_local_music_group_ly, parent, false);
        }

        LocalMusicItemHolder holder = new LocalMusicItemHolder(view, viewType == XlpsLocalMusicItem.TYPE_MUSIC);

        return holder;
    }



    /**
     * Music holders look up only the music-row views and other holders only the group label, so
     * the other kind's fields stay null.
     */
    class LocalMusicItemHolder extends RecyclerView.ViewHolder {
        public ImageView mCoverIv;
        public TextView mMusicTitleTv;
        public TextView mGroupTv;
        public TextView mSizeTv;
        public TextView mTimeTv;
        public LinearLayout mInfoLy;
        public TextView mChooseTv;
        public ImageView mPlayView;
        private View mDivider;
        public TextView mDotTv;

        public boolean mIsMusicItem = true;
        public LocalMusicItemHolder(View itemView, boolean isMusicItem) {
            super(itemView);
            if (isMusicItem) {
                mCoverIv = (ImageView) itemView.findViewById(R.id.xlps_local_music_cover);
                mMusicTitleTv = (TextView) itemView.findViewById(R.id.xlps_local_music_title);
                mSizeTv = (TextView) itemView.findViewById(R.id.xlps_local_music_item_size_tv);
                mTimeTv = (TextView) itemView.findViewById(R.id.xlps_local_music_item_time);
                mChooseTv = (TextView) itemView.findViewById(R.id.xlps_select_local_music_view);
                mInfoLy = (LinearLayout) itemView.findViewById(R.id.xlps_local_music_item_ly);
                mPlayView = (ImageView) itemView.findViewById(R.id.xlps_local_music_state);
                mDivider = itemView.findViewById(R.id.xlps_local_music_item_divider);
                mDotTv = (TextView) itemView.findViewById(R.id.xlps_local_music_title_dot);
            } else {

                mGroupTv = (TextView) itemView.findViewById(R.id.xlps_local_music_group);
            }
            mIsMusicItem = isMusicItem;

        }
    }

    /**
     * Stops playback but keeps the player for reuse; it changes nothing when no player has been
     * created yet.
     */
    public void stopPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {

                mPlayer.stop();
            }

            mPlayPos = -1;
            notifyDataSetChanged();
        }
    }
    /**
     * Unlike stopPlayer, this clears mPlayPos and refreshes even when no player exists.
     */
    public void reset() {
        mPlayPos = -1;
        stopPlayer();
        notifyDataSetChanged();
    }
    /**
     * Releases the player's resources; the next playLocalMusic creates a fresh one.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {

                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
            mPlayPos = -1;
            notifyDataSetChanged();
        }
    }
    private static String formatSize(double size) {
        if (size <= 0) {

            return "0";
        }
        // Converts bytes to MB rounded half up to two decimals by scaling by 100, adding 0.5 and
        // truncating, so 1310720 bytes gives 1.25.
        double buf = ((long) (size / 1024.0 / 1024.0 * 100.0 + 0.5))
                / (100.0);

        String result;
        // A nonzero fraction after multiplying by 10 means a second decimal is present, so 1.25
        // prints as 1.25MB; otherwise an extra 0 is appended, giving 1.50MB for 1.5 and 2.00MB for
        // 2.0.
        if ((buf * 10.0) - (int) (buf * 10.0) != 0) {
            // 小数点后有2位
            result = buf + "MB";
        } else {
            if (buf == (int) buf) {
                // 说明是整数
                result = buf + "0MB";

            } else {
                // 小数点后有1位
                result = buf + "0MB";

            }
        }

        return result;
    }

    private String formatTime(long mDuration) {
        long duration = mDuration;
        String time = "";
        // Milliseconds are cut to whole seconds and printed as zero-padded mm:ss, so 125000 gives
        // 02:05; minutes above 99 print with more digits.
        duration /= 1000;
        long minute = duration / 60;
        long second = duration % 60;
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }
    /**
     * Rebuilds all rows: 2 related and 3 local tracks give header, 2 tracks, header, 3 tracks and
     * the footer, 8 rows in all, and with both lists empty or null there is no footer either.
     */
    public void updateData(List<XlpsLocalMusic> trendMusic, List<XlpsLocalMusic> localMusic) {
        mMusics.clear();
        addGroup("本地相关音乐", trendMusic);

        addGroup("全部本地音乐", localMusic);
        if (mMusics != null && !mMusics.isEmpty()) {

            // loadmore
            XlpsLocalMusicItem last = new XlpsLocalMusicItem(XlpsLocalMusicItem.TYPE_LOAD_MORE);
            mMusics.add(last);
        }

        notifyDataSetChanged();
    }
    private void addGroup(String title, List<XlpsLocalMusic> musics) {
        // Empty or null lists add no header, so no empty group appears.
        if (musics == null || musics.size() == 0) {
            return;
        }
        XlpsLocalMusicItem group = new XlpsLocalMusicItem(title);

        mMusics.add(group);
        for (XlpsLocalMusic music : musics) {
            XlpsLocalMusicItem item = new XlpsLocalMusicItem(music);
            mMusics.add(item);
        }
    }

}
