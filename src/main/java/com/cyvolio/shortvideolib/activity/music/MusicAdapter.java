/*
 * Turns MusicInfo entries into item views for a list or grid. Each entry's viewType picks the view
 * class, and the view is built in code by bindView, so getLayoutId just returns 0. Clicks inside
 * the views go to the ViewOnClickListener passed to the constructor. refreshData rebinds reused
 * category and music views with a new entry and position.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.content.Context;
import android.view.View;

import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.views.BottomMusicView;
import com.cyvolio.shortvideolib.activity.music.views.CategoryItemView;
import com.cyvolio.shortvideolib.activity.music.views.CategoryMoreView;
import com.cyvolio.shortvideolib.activity.music.views.HotMusicView;
import com.cyvolio.shortvideolib.activity.music.views.MusicItemView;
import com.cyvolio.shortvideolib.adapter.BaseCommonListAdapter;
import com.cyvolio.shortvideolib.adapter.ViewHolder;

public class MusicAdapter extends BaseCommonListAdapter<MusicInfo> {
  /**
   * The most recently built type 3 view. A new one is made each time bindView handles that type.
   */
  private CategoryMoreView categoryMoreView;

  /**
   * Number shown by the more view. It is applied only when a type 3 view is built, so it must be
   * set before that view is created.
   */
  private long moreCount;

  /**
   * Matches the five explicit viewType cases in bindView: 1, 2, 3, 4 and -1.
   */
  private static final int VIEW_TYPE_COUNT = 5;

  private ViewOnClickListener viewOnClickListener;

  public interface ViewOnClickListener {
    void categoryItemViewClick(MusicInfo musicInfo, int position);

    void playMusic(View v, MusicInfo musicInfo, int position, MusicPlayer.MusicBufferingUpdateListener musicBufferingUpdateListener);

    void stopMusic(View v, MusicInfo musicInfo, int position);

    void startToCamera(View v, MusicInfo musicInfo, int position);

    void viewOnClick(View v, MusicInfo musicInfo, int position);
  }

  /**
   * With this constructor the listener stays null, and every view built gets null.
   */
  public MusicAdapter(BaseCommonListAdapter.Callback callback) {
    super(callback);
  }

  public MusicAdapter(BaseCommonListAdapter.Callback callback, ViewOnClickListener viewOnClickListener) {
    this(callback);
    this.viewOnClickListener = viewOnClickListener;
  }

  @Override
  protected int getLayoutId(int position, MusicInfo data) {
    return 0;
  }

  @Override
  protected View bindView(Context context, int position, MusicInfo data) {
    View view = null;
    // 1 is a category cell, 2 a music row, 3 the more cell, 4 the hot view and -1 the bottom view.
    // Any other value falls back to a music row.
    switch (data.viewType) {
      case 1:
        view = new CategoryItemView(context, viewOnClickListener);
        break;
      case 2:
        view = new MusicItemView(context, data, position, viewOnClickListener);
        break;
      case -1:
        view = new BottomMusicView(context);
        break;
      case 4:
        view = new HotMusicView(context);
        break;
      case 3:
        categoryMoreView = new CategoryMoreView(context, viewOnClickListener);
        categoryMoreView.refreshData(moreCount);
        view = categoryMoreView;
        break;
      default:
        view = new MusicItemView(context, data, position, viewOnClickListener);
        break;
    }
    return view;
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_TYPE_COUNT;
  }

  @Override
  protected void refreshData(ViewHolder holder, View convertView, MusicInfo data, int position) {
    // Only category and music views take the new entry and position. Hot, bottom and more views
    // keep what they were built with.
    if (convertView instanceof CategoryItemView) {
      ((CategoryItemView)convertView).refreshData(data, position);
    }
    if (convertView instanceof MusicItemView) {
      ((MusicItemView)convertView).refreshData(data, position);
    }
  }

  public void setMoreViewCount(long moreCount) {
    this.moreCount = moreCount;
  }

}
