// Stand-in for ScrollGalleryView's ImageFragment (ScrollGalleryView is not served by the
// registry here): shows one MediaInfo full size. It is kept across recreation so its media info stays,
// and it resumes the activity's postponed enter transition once the image is shown.
package com.veinhorn.scrollgalleryview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ImageFragment extends Fragment {
    private MediaInfo mediaInfo;

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        if (mediaInfo != null) {
            mediaInfo.getLoader().loadMedia(inflater.getContext(), image, this::startEnterTransition);
        } else {
            startEnterTransition();
        }
        return image;
    }

    private void startEnterTransition() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.supportStartPostponedEnterTransition();
    }
}
