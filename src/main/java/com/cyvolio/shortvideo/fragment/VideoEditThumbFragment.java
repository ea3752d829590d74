/*
 * Lets the user pick a cover frame for a ShortVideo file by sliding over a strip of slices, and
 * returns the choice to the host. onCreateView shows a loading state, reads the video's length
 * from the file, loads the slice thumbs and listens for each slice's load report. Once every slice
 * has reported, a ThumbStateEvent posted through EventBus is handled on the main thread to show
 * the content or a file-missing error. Confirm converts the chosen slice into an offset along the
 * video's length and sends it in a VideoSliceConfig through the host FragmentCallback.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideo.video.FragmentCallback;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoSliceConfig;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.SlideImageView;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class VideoEditThumbFragment extends Fragment implements View.OnClickListener, BackPressHandler {
    private FragmentCallback listener;
    /**
     * sliceIndex follows the slider and is saved across recreation; sliceCount comes from the
     * slider's load count and divides the length on confirm.
     */
    private int fragmentId, sliceIndex, sliceCount;
    private ImageView thumbImage;
    private SlideImageView slideImageView;
    private LinearLayout contentContainer;
    private EmptyView emptyView;

    private Activity activity;
    private ShortVideo video;
    private ImageLoader thumbLoader;

    /**
     * Distinct slice indexes that have reported, loaded or failed; a repeated report for one index
     * adds nothing.
     */
    private HashSet<Integer> loadedIndexes = new HashSet<Integer>();
    private ImageLoader.ThumbLoadListener thumbListener;

    public VideoEditThumbFragment() {
    }

    public static VideoEditThumbFragment newInstance(ShortVideo video, int id, int index) {
        VideoEditThumbFragment instance = new VideoEditThumbFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("short_video", video);
        bundle.putInt("id", id);
        bundle.putInt("index", index);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * While true, the empty view shows loading and the content is hidden as INVISIBLE, keeping its
     * layout space; false reverses both.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }

        emptyView.showLoading(isEmpty, R.string.empty_text);
    }

    /**
     * Uses the same view switching as updateEmptyState, but the empty view shows the
     * file-not-exist error.
     */
    private void updateFileMissingState(boolean isMissing) {
        if (isMissing) {
            emptyView.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }

        emptyView.showError(isMissing, R.string.file_not_exist);
    }

    @Override
    public boolean onBackPressed() {
        if (listener != null) {
            listener.onFragmentResult(fragmentId, 1, null);

            return true;
        }

        return false;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentCallback)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        listener = (FragmentCallback) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (listener != null) {
                    listener.onFragmentResult(fragmentId, 1, null);
                }
                break;
            case R.id.confirm:
                // The offset is length * sliceIndex / sliceCount in integer arithmetic, in
                // whatever unit video.length holds. For example, a length of 9000 with slice 2 of
                // 6 gives 3000.
                int index = (int) (video.length * sliceIndex / sliceCount);
                // A zero result is replaced by 5, so slice 0 does not send an offset of 0.
                index = index == 0 ? 5 : index;
                VideoSliceConfig config = new VideoSliceConfig(video.path, video.length, sliceCount, sliceIndex, index);
                Intent intent = new Intent();
                intent.putExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG, config);
                if (listener != null) {
                    listener.onFragmentResult(fragmentId, 2, intent);
                }

                break;
        }
    }

    public void onCreate(Bundle b) {
        super.onCreate(b);
        activity = getActivity();
        if (b != null) {
            video = (ShortVideo) b.getSerializable("short_video");
            sliceIndex = b.getInt("index");
            fragmentId = b.getInt("id");
        }

        // Arguments are read after the saved state and overwrite it whenever present, except for
        // a saved slice index. Without arguments the host activity is finished.
        if (getArguments() != null) {
            video = (ShortVideo) getArguments().getSerializable("short_video");
            sliceIndex = b != null ? b.getInt("index") : getArguments().getInt("index");
            fragmentId = getArguments().getInt("id");
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so ThumbStateEvent is received only while
        // the view exists.
        EventBus.getDefault().register(this);

        View tempView = inflater.inflate(R.layout.activity_video_thumb_edit, container,
                false);

        TextView titleView = (TextView) tempView.findViewById(R.id.title);
        titleView.setText(R.string.video_thumb_edit);

        TextView confirmView = (TextView) tempView.findViewById(R.id.confirm);
        TextView backView = (TextView) tempView.findViewById(R.id.back);

        if (confirmView != null) {
            confirmView.setOnClickListener(this);
        }
        if (backView != null) {
            backView.setOnClickListener(this);
        }

        contentContainer= (LinearLayout) tempView.findViewById(R.id.baseContainer);
        emptyView = (EmptyView) tempView.findViewById(R.id.empty_view);
        updateEmptyState(true);

        thumbLoader = ImageLoader.getInstance(activity);
        thumbImage = (ImageView) tempView.findViewById(R.id.image);
        slideImageView = (SlideImageView) tempView.findViewById(R.id.videoslice);

        if (slideImageView != null) {
            // The slider loads its slices from the video file path, unlike the project-based
            // variant, which uses a Uri.
            slideImageView.setImagePath(video.path);
            slideImageView.setPosition(sliceIndex);

            slideImageView.setOnSlideListener(new SlideImageView.OnSlideListener() {
                @Override
                public void onSlide(String path, int index, int total) {
                    // Each slide reloads the large thumb for the new slice and records the index
                    // for confirm and state saving.
                    thumbLoader.loadThumb(path, thumbImage, index, total, R.drawable.default_video_bg);
                    sliceIndex = index;
                }
            });
        }

        // Reads the length from the file each time the view is built, so confirm and the saved
        // ShortVideo use it rather than the length passed in.
        video.length = DimenUtil.getVideoDuration(activity, video.path);
        sliceCount= slideImageView.getLoadCount();

        // Each report, loaded or failed, adds its index. The report that fills the set to count
        // decides the posted state: 0 after a load, 1 after a failure.
        thumbListener = new ImageLoader.ThumbLoadListener() {
            @Override
            public void onThumbLoaded(int index, int count) {
                loadedIndexes.add(index);
                if (loadedIndexes.size() == count) {
                    EventBus.getDefault().post(new ThumbStateEvent(0));
                }
            }

            @Override
            public void onThumbLoadFailed(int index, int count) {
                loadedIndexes.add(index);
                if (loadedIndexes.size() == count) {
                    EventBus.getDefault().post(new ThumbStateEvent(1));
                }
            }
        };
        thumbLoader.addThumbLoadListener(thumbListener, video.path);
        
        // Shows the thumb for the starting slice before any slide happens.
        thumbLoader.loadThumb(video.path, thumbImage, sliceIndex, sliceCount, R.drawable.default_video_bg);

        return tempView;
    }

    /**
     * Removes the listener and the EventBus registration added in onCreateView.
     */
    public void onDestroyView() {
        super.onDestroyView();
        thumbLoader.removeThumbLoadListener(thumbListener, video.path);
        EventBus.getDefault().unregister(this);
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * EventBus calls this on the main thread. State 0 reveals the content and any other state
     * shows the file-missing error; the listener is then removed from the loader for this path.
     */
    public void onEventMainThread(final ThumbStateEvent event) {
        if (event.state == 0) {
            updateEmptyState(false);
        } else {
            updateFileMissingState(true);
        }

        thumbLoader.removeThumbLoadListener(thumbListener, video.path);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        b.putSerializable("short_video", video);
        b.putInt("id", fragmentId);
        // On recreation, onCreate keeps this saved index over the argument value.
        b.putInt("index", sliceIndex);

        super.onSaveInstanceState(b);
    }

    @Override
    public void onStart() {
        // Registers this fragment with the host as the current one before the superclass start
        // runs.
        if (listener != null) {
            listener.setCurrentFragment(this);
        }

        super.onStart();
    }



    /**
     * Carries the final load outcome to onEventMainThread: 0 for success, 1 for failure.
     */
    static class ThumbStateEvent {
        public int state;

        ThumbStateEvent(int state) {
            this.state = state;
        }
    }

}
