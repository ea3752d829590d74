/*
 * Header for a video list that shows a banner carousel for the list's category and, optionally, a
 * rolling strip of marquee messages fetched in the background. loadBanner reads banners from
 * BannerManager. Only if some exist does it add a BannerView and, when asked, start fetchMarquee
 * on a worker thread, which posts the result through WeakHandler to showMarquee. The resumed flag
 * is set by onResume and cleared by onPause, and it decides whether views created later start
 * animating at once, so the host must forward its pause and resume calls.
 */
package com.cyvolio.shortvideo.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.message.MarqueeMessageRequest;
import com.cyvolio.shortvideo.api.message.MarqueeMessageResponse;
import com.cyvolio.shortvideo.operation.banner.BannerData;
import com.cyvolio.shortvideo.operation.banner.BannerManager;
import com.cyvolio.shortvideo.operation.banner.BannerPosition;
import com.cyvolio.shortvideo.operation.banner.BannerView;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.ThreadPoolHelper;
import com.cyvolio.shortvideo.view.RollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoHeaderView extends FrameLayout {

  private BannerView bannerView;
  private RollView rollView;
  private Context context;
  private boolean resumed = false;
  /**
   * Built with the view, so it is bound to the looper of the thread that constructs the view. It
   * holds the view only weakly, so a pending marquee result does not keep a discarded view alive.
   */
  private WeakHandler handler = new WeakHandler(this);

  public VideoHeaderView(Context context) {
    this(context, null);
  }

  public VideoHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  /**
   * New maps to BANNER_NEW, Followed to BANNER_FOLLOW, and every other category, null included, to
   * BANNER_HOT.
   */
  private static BannerPosition positionFor(VideoListCategory category) {
    return (VideoListCategory.New == category) ? BannerPosition.BANNER_NEW :
            ((VideoListCategory.Followed == category)?BannerPosition.BANNER_FOLLOW:BannerPosition.BANNER_HOT);
  }

  /**
   * Static and given only the application context and the handler, so the background task holds no
   * strong reference to the view. A network failure is only logged, and a null or empty result
   * sends nothing, so no marquee appears.
   */
  private static void fetchMarquee(final Context context, final Handler handler) {
    ThreadPoolHelper.execute(new Runnable() {
      @Override
      public void run() {
        try {
          MarqueeMessageRequest req = new MarqueeMessageRequest(100);
          req.setIgnoreResponse(true);
          MarqueeMessageResponse resp = InternetUtil.request(context, req);
          if (resp != null && resp.messages != null && !resp.messages.isEmpty()) {
            // what 1 is the only code WeakHandler acts on, and the message list travels in obj.
            handler.obtainMessage(1, 0, 0, resp.messages).sendToTarget();
          }
        } catch (NetWorkException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Runs on the handler's thread and adds a new RollView, laid over the bottom of the header, with
   * one formatted line per message.
   */
  private void showMarquee(List<MarqueeMessageResponse.MarqueeMessage> messages) {
    if (messages == null) {
      return;
    }
    rollView = new RollView(context);
    int padding = DensityUtil.dip2px(context, 5.0F);
    rollView.setPadding(0, padding, 0, padding);
    final List<CharSequence> texts = new ArrayList<>();
    for (MarqueeMessageResponse.MarqueeMessage item : messages) {
      // Each line comes from the topic_message string, filled with the sender's user name and the
      // title.
      texts.add(context.getString(R.string.topic_message, item.userName, item.title));
    }
    rollView.setAdapter(new RollView.RollAdapter() {
      @Override
      public int getCount() {
        return 3;
      }

      @Override
      public void bindView(View view, int position) {
        // Wraps any position onto the text list. With the start position 1073741823 and two texts
        // the index is 1, and the next position gives 0. texts is never empty here, because
        // fetchMarquee sends only non-empty lists.
        int idx = position % texts.size();
        CharSequence text = texts.get(idx);
        TextView msg = (TextView) view.findViewById(R.id.msg);
        msg.setText(text);
      }

      @Override
      public int getStartPosition() {
        // Integer.MAX_VALUE / 2
        return 1073741823;
      }

      @Override
      public View createView() {
        return LayoutInflater.from(context).inflate(R.layout.item_topic_msg_view, null);
      }
    });
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // The banner is added first at the top, so bottom gravity lays the strip over the banner's
    // lower edge.
    lp.gravity = Gravity.BOTTOM;
    addView(rollView, lp);
    // If the header is already resumed, rolling starts now; otherwise onResume starts it later.
    if (resumed) {
      rollView.startRoll();
    }
  }

  public void onPause() {
    resumed = false;
    if (bannerView != null) {
      bannerView.onPause();
    }
    if (rollView != null) {
      rollView.stopRoll();
    }
  }

  public void onResume() {
    resumed = true;
    if (bannerView != null) {
      bannerView.onResume();
    }
    if (rollView != null) {
      rollView.startRoll();
    }
  }

  /**
   * Does nothing when the category has no banners, so a header without a banner never fetches the
   * marquee either.
   */
  public void loadBanner(VideoListCategory category, boolean addRollView) {
    BannerPosition pos = positionFor(category);
    List<BannerData> list = BannerManager.getInstance(context.getApplicationContext()).getBanners(
            pos);
    if (list != null && list.size() > 0) {
      bannerView = new BannerView(context);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      addView(bannerView, lp);
      bannerView.setData(pos, list);
      // Without this, a banner created after onResume would stay idle until the next resume.
      if (resumed) {
        bannerView.onResume();
      }
      if (addRollView) fetchMarquee(context.getApplicationContext(), handler);
    }
  }

  /**
   * Same lookup as loadBanner, so a caller can test for banners without creating a view.
   */
  public static boolean hasBanner(Context context, VideoListCategory category) {
    BannerPosition pos = positionFor(category);
    List<BannerData> list = BannerManager.getInstance(context.getApplicationContext()).getBanners(
            pos);
    return list != null && list.size() > 0;
  }

  public BannerView getBannerView() {
    return bannerView;
  }

  private static class WeakHandler extends Handler {
    WeakReference<VideoHeaderView> viewRef;

    WeakHandler(VideoHeaderView view) {
      viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
      VideoHeaderView view = viewRef.get();
      if (view == null) {
        return;
      }
      // Casts the context to Activity, so the view must be built with an Activity context or this
      // throws ClassCastException. Messages that arrive while the activity is finishing are
      // dropped.
      if (((Activity) view.context).isFinishing()) {
        return;
      }
      switch (msg.what) {
        case 1:
          view.showMarquee((List<MarqueeMessageResponse.MarqueeMessage>) msg.obj);
          break;
      }
    }
  }
}
