/*
 * Lets the user pick a cover frame for a video project by sliding over a strip of slices and
 * confirming one. onCreate parses the project file named by the argument Uri into a Project, whose
 * duration is used on confirm. onCreateView shows a loading state, starts thumbnail loading and
 * listens for each slice's load report. When every slice has reported, the listener posts a
 * Thumb2StateEvent through EventBus, and the main-thread handler shows either the content or a
 * file-missing error. Confirm turns the slice position into a millisecond offset and returns it in
 * a VideoSliceConfig to the host FragmentCallback.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideo.video.FragmentCallback;
import com.cyvolio.shortvideo.video.VideoSliceConfig;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.SlideImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class VideoEditThumb2Fragment extends Fragment implements View.OnClickListener, BackPressHandler {
    private FragmentCallback listener;
    /**
     * sliceIndex is the slide position the user chose and sliceCount is the number of slices the
     * slider loads; together they scale the duration on confirm.
     */
    private int fragmentId, sliceIndex, sliceCount;
    private ImageView thumbImage;
    private SlideImageView slideImageView;
    private LinearLayout contentContainer;
    private EmptyView emptyView;

    private Activity activity;
    private Uri videoUri;
    private Project project;
    private VideoSessionClient sessionClient;
    private ImageLoader thumbLoader;

    /**
     * Each distinct slice index that has reported, whether it loaded or failed. Because this is a
     * set, repeated reports for one index count once.
     */
    private HashSet<Integer> loadedIndexes = new HashSet<Integer>();
    private ImageLoader.ThumbLoadListener thumbListener;

    public VideoEditThumb2Fragment() {
    }

    public static VideoEditThumb2Fragment newInstance(Uri uri, int id, int index) {
        VideoEditThumb2Fragment instance = new VideoEditThumb2Fragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_project", uri);
        bundle.putInt("id", id);
        bundle.putInt("index", index);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * While true, the empty view shows as a loading indicator and the content is hidden as
     * INVISIBLE, which keeps its layout space.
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
     * Switches views the same way as updateEmptyState, but the empty view shows the file-not-exist
     * error instead of loading.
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
                // The nanosecond duration is truncated to milliseconds and then scaled by the
                // slice position with integer division. For example, 12,345,678,901 ns gives 12345
                // ms, and slice 4 of 10 gives 12345 * 4 / 10 = 4938.
                long duration = TimeUnit.NANOSECONDS.toMillis(project.getDurationNano());
                int index = (int) (duration * sliceIndex / sliceCount);
                // A zero offset, as for slice 0, is replaced by 5.
                index = index == 0 ? 5 : index;
                VideoSliceConfig config = new VideoSliceConfig(videoUri.getPath(), duration, sliceCount, sliceIndex, index);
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
            videoUri = b.getParcelable("extra_project");
            sliceIndex = b.getInt("index");
            fragmentId = b.getInt("id");
        }

        // Arguments are read after the saved state and overwrite it whenever present, except the
        // slice index, which keeps its saved value. Without arguments the host activity is finished.
        if (getArguments() != null) {
            videoUri = getArguments().getParcelable("extra_project");
            sliceIndex = b != null ? b.getInt("index") : getArguments().getInt("index");
            fragmentId = getArguments().getInt("id");
        } else {
            getActivity().finish();
        }

        // The session client supplies the JSON support used to parse the project file at the Uri's
        // path; the resulting Project is kept for its duration on confirm.
        sessionClient = new VideoSessionClientFactoryImpl().createSessionClient(activity, null);
        project = ProjectUtil.readProject(new File(videoUri.getPath()), sessionClient.getJSONSupport());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists.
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
        // Stays in the loading state until the thumb listener reports on every slice.
        updateEmptyState(true);

        thumbLoader = ImageLoader.getInstance(activity);
        thumbLoader.loadProject(videoUri);
        thumbImage = (ImageView) tempView.findViewById(R.id.image);
        slideImageView = (SlideImageView) tempView.findViewById(R.id.videoslice);

        if (slideImageView != null) {
            slideImageView.setProject(videoUri);
            // Puts the slider at the slice index restored from saved state or passed in the
            // arguments.
            slideImageView.setPosition(sliceIndex);

            slideImageView.setOnSlideListener(new SlideImageView.OnSlideListener() {
                @Override
                public void onSlide(String path, int index, int total) {
                    // The slide callback gives a file path, which becomes a file Uri for the
                    // project thumb display. The new index is stored so that confirm and state
                    // saving use the latest slide.
                    Uri uri = Uri.fromFile(new File(path));
                    thumbLoader.displayProjectThumb(uri, thumbImage, index, total, R.drawable.default_video_bg);
                    sliceIndex = index;
                }
            });
        }

        sliceCount= slideImageView.getLoadCount();

        // Each report, loaded or failed, adds its index. The report that brings the set up to
        // count decides the posted state: 0 after a load, 1 after a failure.
        thumbListener = new ImageLoader.ThumbLoadListener() {
            @Override
            public void onThumbLoaded(int index, int count) {
                loadedIndexes.add(index);
                if (loadedIndexes.size() == count) {
                    EventBus.getDefault().post(new Thumb2StateEvent(0));
                }
            }

            @Override
            public void onThumbLoadFailed(int index, int count) {
                loadedIndexes.add(index);
                if (loadedIndexes.size() == count) {
                    EventBus.getDefault().post(new Thumb2StateEvent(1));
                }
            }
        };
        thumbLoader.addThumbLoadListener(thumbListener, videoUri.getPath());

        // Shows the thumb for the starting slice before any slide happens.
        thumbLoader.displayProjectThumb(videoUri, thumbImage, sliceIndex, sliceCount, R.drawable.default_video_bg);
        tempView.setOnClickListener(this);

        return tempView;
    }

    /**
     * Undoes the listener and EventBus registrations made in onCreateView.
     */
    public void onDestroyView() {
        super.onDestroyView();
        thumbLoader.removeThumbLoadListener(thumbListener, videoUri.getPath());
        EventBus.getDefault().unregister(this);
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * EventBus calls this on the main thread. State 0 reveals the content and any other state
     * shows the file-missing error; the listener is then removed, so later reports for this path
     * are not counted.
     */
    public void onEventMainThread(final Thumb2StateEvent event) {
        if (event.state == 0) {
            updateEmptyState(false);
        } else {
            updateFileMissingState(true);
        }

        thumbLoader.removeThumbLoadListener(thumbListener, videoUri.getPath());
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
        b.putParcelable("extra_project", videoUri);
        b.putInt("id", fragmentId);
        // On recreation, onCreate keeps this saved index over the one in the arguments.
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
     * Carries the final load outcome from the thumb listener to onEventMainThread: 0 for success,
     * 1 for failure.
     */
    static class Thumb2StateEvent {
        public int state;

        Thumb2StateEvent(int state) {
            this.state = state;
        }
    }
}
