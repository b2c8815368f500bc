/*
 * Wraps the video list. It takes a GroupPlugin from its arguments and places a VideoListFragment
 * built from that plugin into its own container, using the child fragment manager. Because of that
 * child manager, the list's back stack lives inside this fragment, and
 * VideoListActivity.onBackPressed pops it before leaving the screen.
 */
package com.belravan.unnayan.activity.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.model.GroupPlugin;

import icepick.State;

public class VideoHomeFragment extends BaseFragment {

    public static final String GROUP_PARCEL = "group_parcel";
    @Nullable
    @State
    GroupPlugin mGroupPlugin;
    private static final String TAG_VIDEO = "video_list_tag";

    /**
     * A null plugin is stored as it is and passed on to VideoListFragment.newInstance.
     */
    public static VideoHomeFragment newInstance(@Nullable GroupPlugin groupPlugin) {

        Bundle args = new Bundle();

        VideoHomeFragment fragment = new VideoHomeFragment();
        args.putParcelable(GROUP_PARCEL, groupPlugin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every onCreate, so mGroupPlugin always ends up as the parcel given
        // to newInstance, whatever was restored.
        getValuesFromArguments();
    }

    private void getValuesFromArguments() {
        if (getArguments() != null){
            this.mGroupPlugin = getArguments().getParcelable(GROUP_PARCEL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);

        VideoListFragment fragment;
        // Looking up TAG_VIDEO reuses the list fragment that the child manager recreated after a
        // configuration change, instead of building a second one.
        fragment = (VideoListFragment) getChildFragmentManager().findFragmentByTag(TAG_VIDEO);
        if (fragment == null){
            fragment = VideoListFragment.newInstance(this.mGroupPlugin);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_base, fragment, TAG_VIDEO)
                .commit();
    }
}
