/*
 * Admin screen that lists the quiz topics of one group plugin and lets the admin add topics.
 * onCreate reads the profile, group and plugin IDs and the user's VideoRegister from the arguments
 * that newInstance wrote. onViewCreated binds the views, attaches an adapter with no data, then
 * getTopics fetches the list from the quiz server and hands it to that adapter. The adapter
 * reports taps back through QuizTopicClickListener: a topic tap opens QuizTestActivity, and the
 * add button shows a form whose submit runs addTopic. addTopic moves the adapter through
 * STATE_ADDING to STATE_IDLE on success or back to STATE_FORM on failure. Both requests rebuild
 * and resend themselves after a token refresh.
 */
package com.belravan.unnayan.activity.quiz;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.quiz.QuizTopicAdminAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizSingleCategory;
import com.belravan.unnayan.model.quiz.QuizTopic;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import icepick.State;

import retrofit2.Call;
import retrofit2.Response;

public class QuizAdminTopicFragment extends BaseFragment implements QuizTopicAdminAdapter.QuizTopicClickListener {

    public static final String PROFILE_ID = "profile_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_USER_DETAIL = "key_user_details";

    @State
    String mActiveProfileId, mActiveGroupId;
    @State
    String mPluginId;

    @State
    VideoRegister mUserBundle;


    @BindView(R.id.recycler_view_quiz_topic)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar_quiz_topic)
    ProgressBar loader;

    /**
     * Created in initRecyclerView before any request is sent; every network callback below uses it
     * without a null check.
     */
    private QuizTopicAdminAdapter adapter;

    /**
     * Kept in a field so that onBackPressed can cancel a pending topics request; the add-topic
     * call stays local to addTopic and cannot be cancelled from here.
     */
    private Call<QuizTopic> getTopicsCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, and getTopics then shows the default error
        // dialog instead of calling the server.
        if (getArguments() != null) {
            mActiveProfileId = getArguments().getString(PROFILE_ID);
            mActiveGroupId = getArguments().getString(GROUP_ID);
            mPluginId = getArguments().getString(PLUGIN_ID);
            mUserBundle = getArguments().getParcelable(KEY_USER_DETAIL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_topics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to come first because initRecyclerView and getTopics use recyclerView and
        // loader.
        ButterKnife.bind(this, view);

        // The adapter must exist before getTopics runs, since its success callback writes the list
        // into it.
        initRecyclerView();
        getTopics();
    }

    /**
     * The argument keys written here are the same ones onCreate reads back.
     */
    public static QuizAdminTopicFragment newInstance(String profileId, String groupId, String pluginId,
                                                     VideoRegister userBundle) {
        QuizAdminTopicFragment fragment = new QuizAdminTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID, profileId);
        bundle.putString(PLUGIN_ID, pluginId);
        bundle.putString(GROUP_ID, groupId);
        bundle.putParcelable(KEY_USER_DETAIL, userBundle);
        fragment.setArguments(bundle);
        return fragment;
    }


    public void onBackPressed() {
        cancelNetworkCall(getTopicsCall);
    }

    /**
     * Takes a raw Call so that a request of any response type can be passed.
     */
    private void cancelNetworkCall(Call call) {
        // no call exists when topics were never requested
        if (call != null) {
            call.cancel();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        recyclerView.setLayoutManager(linearLayoutManager);

        // Starts with a null list; the rows arrive later through setQuizEntity once getTopics
        // succeeds.
        adapter = new QuizTopicAdminAdapter(getActivity(), null, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onQuizTopicClick(int position, View view, QuizCategoryEntity topic) {
        // Opens the test screen for the tapped topic with the same IDs and user bundle. The
        // identifier comes from mUserBundle without a null check; this relies on topics only
        // reaching the list when getTopics found mUserBundle set.
        startActivity(QuizTestActivity.newInstance(getActivity(), mActiveProfileId, mActiveGroupId, mPluginId, true, topic,
                mUserBundle, mUserBundle.getData().getmIdentifier(), null));
    }

    @Override
    public void onQuizTopicLongClick(int position, View view, QuizCategoryEntity topic) {

    }

    /**
     * Switches the adapter to its input form; the title typed there comes back through
     * onQuizTopicAddSubmitClick.
     */
    @Override
    public void onQuizTopicAddClick(View view) {
        adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_FORM);
    }

    @Override
    public void onQuizTopicAddSubmitClick(View view, EditText editText, String title) {
        hideKeyboard(editText);
        // Every topic added from this screen gets the fixed description "testing".
        addTopic(title, "testing");
    }

    public void hideKeyboard(View view) {
        // Assumes the fragment is still attached, because getActivity() is dereferenced directly.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Loads the topic list once the view exists and again after each token refresh; the loader is
     * hidden on every outcome except onSpecialSuccess.
     */
    private void getTopics() {

        // With no user data there is nothing to authenticate with, so no request is made and the
        // spinner is hidden so that it does not spin forever.
        if (mUserBundle == null) {
            Belravan.showDefaultErrorDialog(getActivity());
            loader.setVisibility(View.GONE);
            return;
        }

        VideoRegister.DataEntity dataEntity = mUserBundle.getData();

        // Two tokens are sent: the app-level one read fresh here on each call, and the one stored
        // in the user's data entity. The validate key is a string resource tied to this endpoint.
        String accessTokenOfUser = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String validateKey = getString(R.string.QUIZ_ADMIN_GROUP_TOPICS);

        // Assigned to the field before the call is dispatched, so that cancelNetworkCall reaches
        // the request in flight.
        getTopicsCall = Belravan.getQuizServer()
                .adminQuizGetTopics(validateKey, accessTokenOfUser, dataEntity.getAccessToken(), dataEntity.getGid(), mPluginId,
                        dataEntity.getId());


        ServerInterface.doServerCall(getActivity(), getTopicsCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                QuizTopic topic = (QuizTopic) response.body();

                // The loader is hidden before the null-body check, so an empty response still
                // clears the spinner and just leaves the list empty.
                loader.setVisibility(View.GONE);
                if (topic == null)
                    return;

                adapter.setQuizEntity(topic.getQuiz());
            }

            @Override
            public void onTokenRefreshed() {
                // A Retrofit Call can be executed only once, so the retry goes through getTopics,
                // which builds a new call with the newly read access token.
                getTopics();
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                loader.setVisibility(View.GONE);
                Belravan.showErrorDialog(getActivity(), getString(R.string.generic_failed_message_header),
                        exception.getMessage(), getString(R.string.generic_failed_dialog_button_default_text), null, null);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                loader.setVisibility(View.GONE);
                // An HTTP code of 900 is only logged, and the user sees nothing; any other code
                // shows the default error dialog.
                if (generalException.getError().getHttpCode() == 900) {
                    Log.d(BaseFragment.TAG, "onFailedCustom: " + generalException.getMessage());
                } else {
                    Belravan.showDefaultErrorDialog(getActivity());
                }
            }

            @Override
            public void onSpecialSuccess(String modifyAck) {

            }

            @Override
            public void onNoNetworkFound() {
                loader.setVisibility(View.GONE);
                Belravan.showErrorDialog(getActivity(), getString(R.string.generic_failed_message_header),
                        getString(R.string.no_internet_found_longer), getString(R.string.generic_failed_dialog_button_default_text),
                        null, null);
            }
        });
    }


    /**
     * Sends a new topic with the given title and description and appends the created category to
     * the list on success.
     */
    private void addTopic(String title, String description) {
        // The adapter enters STATE_ADDING first, and every exit path leaves it again: STATE_IDLE
        // on success, or STATE_FORM on a missing user bundle or any failure, so the form comes
        // back for another try.
        adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_ADDING);

        if (mUserBundle == null) {
            Belravan.showDefaultErrorDialog(getActivity());
            adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_FORM);
            return;
        }

        VideoRegister.DataEntity dataEntity = mUserBundle.getData();

        String accessTokenOfUser = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());
        String validateKey = getString(R.string.QUIZ_ADMIN_ADD_TOPIC);

        // Uses the same two tokens and plugin and user IDs as the topics request, plus the title
        // and description.
        Call<QuizSingleCategory> addTopicCall = Belravan.getQuizServer()
                .adminQuizAddTopic(validateKey, accessTokenOfUser, dataEntity.getAccessToken(), dataEntity.getGid(), mPluginId,
                        dataEntity.getId(), title, description);

        ServerInterface.doServerCall(getActivity(), addTopicCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                QuizSingleCategory topic = (QuizSingleCategory) response.body();
                // The adapter goes back to STATE_IDLE before the null check, so an empty body also
                // ends the adding state, but nothing is appended.
                adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_IDLE);

                if (topic == null)
                    return;

                // Assumes a non-null body always carries data and a category.
                QuizSingleCategory.DataEntity.CategoryEntity entity = topic.getData().getCategory();

                // Builds the list entry locally rather than reloading the list. The name and id
                // come from the server, the time is the device clock at this moment, and all three
                // counters start at 0 because a new topic has no tests, attempts or submits yet.
                QuizCategoryEntity categoryEntity = new QuizCategoryEntity();
                categoryEntity.setName(entity.getName());
                categoryEntity.setId(entity.getId());
                categoryEntity.setTime(System.currentTimeMillis());
                categoryEntity.setTotalAttempts(0);
                categoryEntity.setTotalNumTests(0);
                categoryEntity.setTotalSubmits(0);


                adapter.addCategory(categoryEntity);
            }

            @Override
            public void onTokenRefreshed() {
                // Resends the same title and description; the new addTopic call sets STATE_ADDING
                // again and rebuilds the call with the refreshed token.
                addTopic(title, description);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_FORM);
                Belravan.showErrorDialog(getActivity(), getString(R.string.generic_failed_message_header),
                        exception.getMessage(), getString(R.string.generic_failed_dialog_button_default_text), null, null);
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_FORM);
                Belravan.showDefaultErrorDialog(getActivity());
            }

            @Override
            public void onSpecialSuccess(String modifyAck) {

            }

            @Override
            public void onNoNetworkFound() {
                adapter.toggleAddingState(QuizTopicAdminAdapter.STATE_FORM);
                Belravan.showErrorDialog(getActivity(), getString(R.string.generic_failed_message_header),
                        getString(R.string.no_internet_found_longer), getString(R.string.generic_failed_dialog_button_default_text),
                        null, null);
            }
        });
    }

}
