/*
 * Shows a vertical list of a course's extra resources and acts on the one tapped: types 1 and 3 go
 * to DownloadService to be saved as files, and any other type opens its URL in
 * GeneralWebViewActivity. newInstance packs every input into the arguments bundle. onCreateView
 * pulls the resource list from that bundle, and onViewCreated binds the views, copies the other
 * arguments into the @State fields and then builds the adapter. The adapter receives this fragment
 * as its listener, so taps come back to onCourseResourceClicked.
 */
package com.belravan.unnayan.fragments.courses;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.adapter.course.CourseResourcesAdapter;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseContent;
import com.belravan.unnayan.model.others.Others;
import com.belravan.unnayan.service.DownloadService;

import icepick.State;

import java.util.ArrayList;

public class CourseResourcesLinkPdfFragment extends BaseFragment implements CourseResourcesAdapter.CourseResourceListener {

    public static final String GROUP = "group";
    @BindView(R.id.generic_list)
    RecyclerView recyclerView;

    public static final String GROUP_ID = "group_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_COURSE_CONTENT = "KEY_COURSE_CONTENT";
    public static final String KEY_COURSE_TOKEN = "KEY_COURSE_TOKEN";
    public static final String KEY_CONTENT_ID = "KEY_CONTENT_ID";
    public static final String KEY_MODE = "KEY_MODE";
    private static final String ARG_RESOURCES = "ARG_RESOURCES";
    @State
    ArrayList<Others> resources;
    @State
    String profileId;
    @State
    String groupId;
    @State
    String courseToken;
    @State
    String contentId;
    @State
    Course course;
    @State
    CourseContent courseContent;
    @State
    Group group;
    @State
    int mode;


    private CourseResourcesAdapter adapter;

    /**
     * Creates a new instance for Course Link or PDF
     */
    public static CourseResourcesLinkPdfFragment newInstance(String profileId, String groupId, Course course, CourseContent courseContent,
                                                             String courseToken, Group group, String contentId,
                                                             int mode, ArrayList<Others> additionalResources) {
        CourseResourcesLinkPdfFragment courseResourcesLinkPdfFragment = new CourseResourcesLinkPdfFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(GROUP_ID, groupId);
        bundle.putParcelable(KEY_COURSE, course);
        bundle.putParcelable(GROUP, group);
        bundle.putString(KEY_COURSE_TOKEN, courseToken);
        bundle.putString(KEY_CONTENT_ID, contentId);
        bundle.putParcelable(KEY_COURSE_CONTENT, courseContent);
        bundle.putInt(KEY_MODE, mode);
        bundle.putParcelableArrayList(ARG_RESOURCES, additionalResources);
        courseResourcesLinkPdfFragment.setArguments(bundle);
        return courseResourcesLinkPdfFragment;
    }

    /**
     * Copies every argument except the resource list into the fields; without arguments the fields
     * keep whatever they already hold. A missing KEY_MODE reads as 0, because Bundle.getInt
     * defaults to 0.
     */
    private void getValuesFromArguments() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            profileId = bundle.getString(PROFILE_ID);
            groupId = bundle.getString(GROUP_ID);
            courseToken = bundle.getString(KEY_COURSE_TOKEN);
            contentId = bundle.getString(KEY_CONTENT_ID);
            course = bundle.getParcelable(KEY_COURSE);
            courseContent = bundle.getParcelable(KEY_COURSE_CONTENT);
            group = bundle.getParcelable(GROUP);
            mode = bundle.getInt(KEY_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_list, container, false);
        // Unlike getValuesFromArguments, this assumes arguments exist, which holds for fragments
        // made by newInstance. It runs on every view creation, so the list always comes from the
        // arguments rather than from saved state.
        resources = getArguments().getParcelableArrayList(ARG_RESOURCES);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initRecyclerView, which uses recyclerView.
        ButterKnife.bind(this, view);
        // Like onCreateView, this re-reads the arguments on each view creation and replaces values
        // restored into the @State fields.
        getValuesFromArguments();

        initRecyclerView();
    }


    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
        recyclerView.setLayoutManager(layoutManager);
        // A null item animator turns off RecyclerView's item change animations.
        recyclerView.setItemAnimator(null);
        adapter = new CourseResourcesAdapter(getActivity(), resources, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCourseResourceClicked(int position, Others resource) {

        // Types 1 and 3 are downloaded; for example, a type 1 resource named Notes is saved as
        // Notes.pdf. Every other type has no extension mapping and is opened as a web page.
        if (resource.getTyp() == 1 || resource.getTyp() == 3) {
            String url = resource.getUrl();
            DownloadService.startDownload(getActivity(), url, resource.getNm() + getFileExtension(resource));

        } else {
            Intent intent = new Intent(getActivity(), GeneralWebViewActivity.class);
            intent.putExtra("load_url", resource.getUrl());
            startActivity(intent);

        }
    }

    /**
     * Maps type 1 to .pdf and type 3 to .psd; any other type gets an empty suffix, though
     * onCourseResourceClicked calls this only for types 1 and 3.
     */
    private String getFileExtension(Others resource) {
        if (resource.getTyp() == 1)
            return ".pdf";
        else if (resource.getTyp() == 3)
            return ".psd";
        return "";
    }
}
