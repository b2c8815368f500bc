/*
 * Shows a full-screen list of the courses handed in by the caller, with the course that the server
 * names as the resume course moved to the top. When the view is created, a background task may
 * first show a cached server response from SharedPref, if it was saved less than a day ago or the
 * device is offline. While the dialog is still attached to an activity, the task then asks the
 * server for a fresh response. If the fresh response matches a cache that was already shown, it is
 * ignored; otherwise it is cached with a new fetch time and the list is rebuilt. Adapter
 * selections are passed on to the CourseHomeFragment taken from getTargetFragment.
 */
package com.belravan.unnayan.fragments.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.course.CourseSelectAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.courses.CourseHomeFragment;
import com.belravan.unnayan.helper.RecyclerViewMargin;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.mycourses.MyCourseResponse;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CourseSelectDialog extends DialogFragment implements CourseSelectAdapter.CourseSelectListener {
    View view;
    public static String TAG = "CourseSelectDialog";
    ArrayList<Course> courses;
    /**
     * Map from String keys to Boolean values, read from the "KEY_IS_SUBSCRIBED" argument and
     * handed unchanged to the adapter together with the course list.
     */
    HashMap<String, Boolean> coursesStatus;
    @BindView(R.id.idRecyclerView)
    RecyclerView courseSelectRecyclerView;
    @BindView(R.id.idCloseButton)
    ImageButton courseSelectClose;
    Context context;
    CourseSelectAdapter selectAdapter;
    @BindView(R.id.loading_progress_bar)
    ProgressBar loading;
    CourseHomeFragment homeFragment;
    /**
     * Latest parsed response, from either the cache or the network; processDataForAdapter reads
     * the resume course id from it.
     */
    MyCourseResponse myCourseResponse;
    /**
     * Becomes true only after cached data has been shown, so that fetchResumeCourseData can skip a
     * rebuild when the server returns exactly the cached JSON.
     */
    private boolean isRegularcall = false;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. A cache younger than this is shown before the network
     * reply arrives.
     */
    private final long ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Holds the cached JSON read by DataProcessor on its background thread.
     */
    String savedData = "";

    public CourseSelectDialog() {
    }

    /**
     * The list and the map travel in the arguments bundle, so they survive re-creation through the
     * empty constructor; onCreate reads them back under the same two keys.
     */
    public static CourseSelectDialog newInstance(ArrayList<Course> courses, HashMap<String, Boolean> coursesStatus) {
        CourseSelectDialog courseSelectDialog = new CourseSelectDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("KEY_COURSE", courses);
        args.putSerializable("KEY_IS_SUBSCRIBED", coursesStatus);
        courseSelectDialog.setArguments(args);
        return courseSelectDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // These keys must match the ones written in newInstance.
        courses = getArguments().getParcelableArrayList("KEY_COURSE");
        coursesStatus = (HashMap<String, Boolean>) getArguments().getSerializable("KEY_IS_SUBSCRIBED");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.course_select_bottomsheet, container, false);
        ButterKnife.bind(this, view);
        // onCourseSelected uses this reference; the cast throws if the target is another fragment
        // type.
        homeFragment = (CourseHomeFragment) getTargetFragment();
        // The spinner is tinted white and stays visible until stopLoading hides it.
        loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        loading.setVisibility(View.VISIBLE);

        courseSelectRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        courseSelectRecyclerView.addItemDecoration(
                new RecyclerViewMargin(context.getResources().getDimensionPixelSize(R.dimen.keyline_16x)));
        selectAdapter = new CourseSelectAdapter(context, this);
        courseSelectRecyclerView.setAdapter(selectAdapter);
        courseSelectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The Handler is created on the main thread that runs onCreateView; after 100 ms the task
        // is started through Belravan.runOnUiThread, because AsyncTask.execute must be called from
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Belravan.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DataProcessor().execute();
                    }
                });
            }
        }, 100);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs in onStart because the dialog and its window exist by then; the window fills
            // the full width and height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCourseSelected(int type, String cid) {
        // The type argument carries an action code, not a list index: 101 and 102 switch
        // course and close, 103 opens the enrol page and keeps the dialog open.
        if (type == 101) {
            //browser clicked
            dismiss();
            // homeFragment is already held in a field, so it can still be called after dismiss.
            homeFragment.changeCourseAndRefreshPage(cid);
        }
        if (type == 102) {
            //item clicked
            dismiss();
            homeFragment.changeCourseAndRefreshPage(cid);
        }
        if (type == 103) {
            //enroll clicked
            homeFragment.openCourseWebPage(cid);
        }
    }

    /**
     * Builds the request from the stored access token, the RESUME_COURSES URL string and the
     * current profile. ServerInterface reports the result through this listener, and each callback
     * returns at once if the fragment is no longer added, so no toast or view is touched after the
     * dialog closes.
     */
    private void fetchResumeCourseData() {
        String accessToken = TokenSecurityUtility.getAccessToken(context);
        final String url = getString(R.string.RESUME_COURSES);
        Call<MyCourseResponse> call = Belravan.getCourseServer().fetchMyCourses(url, accessToken, SharedPref.getCurrentProfile(context));
        ServerInterface.doServerCall(context, call, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                myCourseResponse = (MyCourseResponse) response.body();
                if (myCourseResponse.getSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(myCourseResponse); //converting object into the String
                    String savedjsonString = SharedPref.getResumeCoursesData(context);
                    // Example: the cache was shown when the dialog opened, and the server returns
                    // the same JSON, so the method returns here. The list stays as it is, the
                    // fetch time is not renewed, and the spinner was already hidden when the cache
                    // was processed.
                    if (isRegularcall && !savedjsonString.isEmpty()) {
                        if (savedjsonString.equals(jsonString)) {
                            return;
                        }
                    }
                    // Reached when no cache was shown, the cache is empty, or the data has
                    // changed.
                    proceedThroughNetworkCall(jsonString);
                } else {
                    Belravan.showToast(context, getString(R.string.generic_failed_message));
                    stopLoading();
                }
            }

            @Override
            public void onTokenRefreshed() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Sends the same request again, which reads the refreshed access token.
                fetchResumeCourseData();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Belravan.showToast(context, e.getMessage());
                stopLoading();
            }

            @Override
            public void onFailedCustom(GeneralException customException) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Belravan.showToast(context, customException.getMessage());
                stopLoading();
            }

            @Override
            public void onNoNetworkFound() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                Belravan.showToast(context, getString(R.string.no_internet_found_longer));
                stopLoading();
            }

            @Override
            public void onSpecialSuccess(String s) {
                // Nothing to do here.
            }
        });
    }

    /**
     * The fetch time is written before the data; on the next opening, DataProcessor compares this
     * time with the current time to decide whether the cache is fresh.
     */
    private void proceedThroughNetworkCall(String response) {
        SharedPref.setResumeCoursesDataFetchTime(context, String.valueOf(System.currentTimeMillis()));
        if (response != null) {
            SharedPref.setResumeCoursesData(context, response);
            processDataForAdapter();
        } else {
            Belravan.showErrorSnackBar(getActivity(), getString(R.string.generic_failed_message));
        }
    }

    private void stopLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Two passes: the first adds courses whose id equals the resume course id, and the second adds
     * the rest in their original order. Example: with courses A, B, C and resume id B, the list
     * becomes B, A, C. If courses is null, nothing reaches the adapter and the spinner stays
     * visible.
     */
    private void processDataForAdapter() {
        ArrayList<Course> processedList = new ArrayList<>();
        if (courses != null) {
            if (myCourseResponse != null) {
                for (Course course : courses) {
                    if (course.getId().equals(myCourseResponse.getData().getResumeCourse().getCid())) {
                        processedList.add(course);
                    }
                }
            }
            for (Course course : courses) {
                if (!course.getId().equals(myCourseResponse.getData().getResumeCourse().getCid())) {
                    processedList.add(course);
                }
            }
            selectAdapter.addData(processedList, coursesStatus, myCourseResponse);
            stopLoading();
        }
    }



    /**
     * Reads SharedPref off the main thread and posts all UI work back through
     * Belravan.runOnUiThread. Example: a fetch time saved three hours ago is within ONE_DAY, so
     * the cached list is shown at once and a network request is still made afterwards.
     */
    private class DataProcessor extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            //Get cached data
            String savedFetchTime = SharedPref.getResumeCoursesDataFetchTime(context);
            if (savedFetchTime != null && !savedFetchTime.isEmpty()) {
                // The stored fetch time is the String form of System.currentTimeMillis() written
                // by proceedThroughNetworkCall.
                long time = Long.parseLong(savedFetchTime);
                if (((System.currentTimeMillis() - time) < ONE_DAY || !Belravan.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)))) {
                    savedData = SharedPref.getResumeCoursesData(context);
                    if (!savedData.isEmpty()) {
                        Gson gson = new Gson();
                        myCourseResponse = gson.fromJson(savedData, MyCourseResponse.class); //Converting the JSON string to Model Object
                        // Set before the network request is posted, so the equality check in
                        // fetchResumeCourseData sees it.
                        isRegularcall = true;
                        if (getActivity() != null) {
                            Belravan.runOnUiThread(new Runnable() {
                                public void run() {
                                    processDataForAdapter();
                                }
                            });
                        }
                    }
                }
            }
            // The network request is posted whether or not the cache was used.
            if (getActivity() != null) {
                Belravan.runOnUiThread(new Runnable() {
                    public void run() {
                        fetchResumeCourseData();
                    }
                });
            }
            return null;
        }
    }
}
