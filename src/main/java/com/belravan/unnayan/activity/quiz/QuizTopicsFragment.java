/*
 * Shows the quiz categories of one group plugin, with swipe, menu and shake-to-refresh. The
 * plugin's profile, group and plugin ids come from the arguments. If the registration bundle and
 * identifier are not already restored, the fragment first calls a single-shot registration
 * endpoint to get them; it then requests the topics. Received topics are written to SnappyDB under
 * a key built from the plugin and group ids, then read back and swapped into the adapter, so the
 * list always shows the cached copy. Subscription codes clear that cache and show a subscribe
 * button. The error and empty states appear only while the adapter is empty.
 */
package com.belravan.unnayan.activity.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.quiz.QuizTopicAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.helper.ShakeDetector;
import com.belravan.unnayan.helper.SnappyDBHelper;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTopic;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import icepick.State;

import retrofit2.Call;
import retrofit2.Response;

public class QuizTopicsFragment extends BaseFragment implements QuizTopicAdapter.QuizTopicClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String GROUP_PARCEL = "group_parcel";
    /**
     * Compared with the HTTP code of a GeneralException in getTopics; CODE_ADMIN_NO_CONTENT is
     * compared with that error's own code.
     */
    private final int CODE_NO_CONTENT = 900;
    private static final int CODE_ADMIN_NO_CONTENT = 1101;

    @State
    String mActiveProfileId;

    @State
    String mActiveGroupId;

    @State
    String mPluginId;

    @State
    VideoRegister userBundle;

    @State
    GroupPlugin mGroupPlugin;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_view_quiz_topic)
    RecyclerView recyclerView;

    @BindView(R.id.progressBar_quiz_topic)
    ProgressBar loader;

    @BindView(R.id.imageView_no_content)
    ImageView imageNoContent;
    @BindView(R.id.button_subscription_ended)
    Button buttonSubscribe;

    @BindView(R.id.textView_no_content)
    TextView textNoContent;

    /**
     * Created in initRecyclerView. Every empty-state method reads its item count, so the view must
     * be created before any of them runs.
     */
    private QuizTopicAdapter adapter;

    @State
    String mIdentifier;

    /**
     * Both calls are kept only so onBackPressed can cancel them.
     */
    private Call<VideoRegister> registerCall;

    private Call<QuizTopic> getTopicsCall;
    private onAdminStatusChangeListener adminListener;

    private ShakeDetector mShakeDetector;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    /**
     * Long clicks on a topic are deliberately ignored.
     */
    @Override
    public void onQuizTopicLongClick(int position, View clickedView, QuizCategoryEntity category) {
    }


    /**
     * plugin is dereferenced, so it must be non-null. The listener is stored only in a field, not
     * in the arguments, so an instance the system recreates has no listener, and getTopics then
     * skips the admin callbacks.
     */
    public static QuizTopicsFragment newInstance(GroupPlugin plugin, onAdminStatusChangeListener listener) {
        QuizTopicsFragment quizTopicsFragment = new QuizTopicsFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, plugin.getProfileId());
        args.putString(PLUGIN_ID, plugin.getId());
        args.putString(GROUP_ID, plugin.getGroupId());
        args.putParcelable(GROUP_PARCEL, plugin);
        quizTopicsFragment.setArguments(args);
        quizTopicsFragment.setAdminListener(listener);
        return quizTopicsFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments carry only the ids and the plugin; mIdentifier and userBundle come from
        // registration or from restored state.
        if (getArguments() != null) {
            mActiveProfileId = getArguments().getString(PROFILE_ID);
            mActiveGroupId = getArguments().getString(GROUP_ID);
            mPluginId = getArguments().getString(PLUGIN_ID);
            mGroupPlugin = getArguments().getParcelable(GROUP_PARCEL);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_fake_overflow, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overflow item opens a dialog with a single entry, so index 0 is the only choice and
        // it triggers a full refresh.
        if (item.getItemId() == R.id.action_menu_fake_overflow) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            CharSequence[] list = {"Refresh"};
            builder.setTitle("").setItems(list, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                        case 0: {
                            refreshCompleteData();
                        }
                        break;
                    }
                }
            });
            AlertDialog resetListDialog = builder.create();
            resetListDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter is cleared before reloading, but the SnappyDB entry is not; it is overwritten or
     * deleted once the server answers. If either the identifier or the bundle is missing, the
     * fragment registers again, because getTopics needs the bundle's tokens and ids.
     */
    private void refreshCompleteData() {
        adapter.deleteAllData();
        loader.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        if (mIdentifier == null || userBundle == null) {
            registerUserSingleShot();
        } else {
            getTopics();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The options menu is enabled only when the host is QuizHomeActivity; under other hosts
        // only swipe and shake trigger a refresh.
        if (getActivity() instanceof QuizHomeActivity) {
            setHasOptionsMenu(true);
        }
        return inflater.inflate(R.layout.fragment_quiz_topics, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        swipeRefreshLayout.setOnRefreshListener(this);
        initRecyclerView();

        // Tells the host's quiz navigation fragment that no test is running. Under
        // GroupChatActivityNew that fragment may be null, so it is checked first.
        if (getActivity() instanceof QuizHomeActivity) {
            ((QuizHomeActivity) getActivity()).getQuizNavigationFragment().onTestStopped();
        } else if (getActivity() instanceof GroupChatActivityNew) {
            QuizHomeFragment quizHomeFragment = ((GroupChatActivityNew) getActivity()).getQuizNavigationFragment();
            if (quizHomeFragment != null) {
                quizHomeFragment.onTestStopped();
            }
        }

        loader.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        // This is the same register-or-fetch decision as refreshCompleteData, so the first load
        // and a refresh follow one path.
        if (mIdentifier == null || userBundle == null) {
            registerUserSingleShot();
        } else {
            getTopics();
        }
        // If sensor setup throws, the exception is only logged and shake detection stays off,
        // since onResume and onPause act only when mSensorManager is non-null.
        try {
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                @Override
                public void onShake(int count) {
                    // The prompt appears only when the detector reports exactly two shakes, not
                    // one or more.
                    if (count == 2) {
                        showRefreshDataPopUp();
                    }
                }
            });
        }catch (Exception e){
            Log.d(TAG, "onViewCreated: "+e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the cached topics so a stored list is shown while the network request is still
        // running.
        listenTopicsFromDatabase();
    }

    private void showRefreshDataPopUp() {

        if (getActivity() == null) {
            return;
        }
        // A positive answer runs the same full refresh as the menu and swipe; a negative answer
        // only dismisses the dialog.
        Belravan.showErrorDialog(getActivity()
                , "Refresh UserInterestsData", "Do you want to refresh complete quiz?",
                "Refresh", "No", new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        super.onPositive(dialog);
                        refreshCompleteData();
                    }

                    @Override
                    public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the accelerometer is read only while the
        // fragment is resumed.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        super.onPause();
    }

    /**
     * Cancels whichever of the two calls exist; cancelNetworkCall skips a null call, for example
     * before registration has started.
     */
    public void onBackPressed() {
        cancelNetworkCall(registerCall);
        cancelNetworkCall(getTopicsCall);
    }

    private void cancelNetworkCall(final Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Undoes every empty-state change, including the hidden RecyclerView that only
     * showSubscriptionEnded sets.
     */
    private void hideEmptyState() {
        recyclerView.setVisibility(View.VISIBLE);
        imageNoContent.setVisibility(View.GONE);
        textNoContent.setVisibility(View.GONE);
        buttonSubscribe.setVisibility(View.GONE);
    }


    private void showNoContentState() {

        // Once the list has items, the no-content message is not shown, and the cached list stays
        // visible instead.
        if (adapter.getItemCount() > 0) {
            return;
        }
        // Exceptions are swallowed, for example getString throwing when the fragment is no longer
        // attached.
        try {
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            textNoContent.setText(getString(R.string.no_quiz_found));
            imageNoContent.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
            buttonSubscribe.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the other states, this one has no adapter guard and hides the RecyclerView;
     * hideEmptyState makes it visible again.
     */
    private void showSubscriptionEnded(String message) {

        try {
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            textNoContent.setText(message);
            recyclerView.setVisibility(View.GONE);
            imageNoContent.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
            buttonSubscribe.setVisibility(View.VISIBLE);
            buttonSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // mGroupPlugin comes from the arguments. A paid plugin opens package selection
                    // with the plugin as an extra; any other plugin gets the default error dialog.
                    if (mGroupPlugin.getIsPaidPlugin()) {
                        Intent intent = new Intent(getActivity(), PluginPackageSelectActivity.class);
                        intent.putExtra("group_plugin", mGroupPlugin);
                        startActivity(intent);
                    } else {
                        Belravan.showDefaultErrorDialog(getActivity());
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same guard as showNoContentState, but with the fixed generic failure text; the overload
     * below shows a server-supplied message instead.
     */
    private void showErrorState() {

        if (adapter.getItemCount() > 0) {
            return;
        }
        try {
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            textNoContent.setText(getString(R.string.generic_failed_message));
            imageNoContent.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
            buttonSubscribe.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    private void showErrorState(String message) {

        if (adapter.getItemCount() > 0) {
            return;
        }
        try {
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            textNoContent.setText(message);
            imageNoContent.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
            buttonSubscribe.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Shown only when there is no cached list; otherwise the existing items stay on screen.
     */
    private void showNoNetworkState() {

        if (adapter.getItemCount() > 0) {
            return;
        }
        try {
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            textNoContent.setText(getString(R.string.no_internet_found_longer));
            imageNoContent.setVisibility(View.VISIBLE);
            textNoContent.setVisibility(View.VISIBLE);
            buttonSubscribe.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }


    /**
     * The adapter starts with null data and is filled later by swapData in
     * listenTopicsFromDatabase.
     */
    private void initRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        adapter = new QuizTopicAdapter(getActivity(), null, this);
        recyclerView.setHasFixedSize(true);//adapter content changes don't change the RecyclerView's size
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Passes the current session values to the test screen as they are; userBundle and mIdentifier
     * may still be null if a click happens before registration has finished.
     */
    @Override
    public void onQuizTopicClick(int position, View clickedView, QuizCategoryEntity category) {
        startActivity(QuizTestActivity.newInstance(getActivity(), mActiveProfileId,
                mActiveGroupId, mPluginId, false, category, userBundle, mIdentifier, mGroupPlugin));
    }


    public void setAdminListener(onAdminStatusChangeListener adminListener) {
        this.adminListener = adminListener;
    }

    /**
     * Does nothing when detached, because both the access token and the endpoint string need the
     * activity. The call is kept in registerCall so that it can be cancelled.
     */
    private void registerUserSingleShot() {

        if (getActivity() == null) {
            return;
        }


        final String accessToken = TokenSecurityUtility
                .getAccessToken(getActivity().getApplicationContext());
        final String quizSingleShotEndpoint = getString(R.string.PLUGIN_REGISTER_SINGLE_SHOT);

        registerCall = Belravan.getServer().singleShotRegisterForQuiz(quizSingleShotEndpoint,
                accessToken, mActiveProfileId, mActiveGroupId, mPluginId);

        ServerInterface.doServerCall(getActivity(), registerCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // Status codes 250 and 299 arrive in onSuccess but are handled before the body is
                // read. Each maps to its own subscription message and goes through
                // handleSubscriptionCases.
                if (response.code() == 250) {
                    String message = getString(R.string.user_quiz_subscription_required);
                    handleSubscriptionCases(message);
                    return;
                } else if (response.code() == 299) {
                    String message = getString(R.string.user_video_subscription_expired);
                    handleSubscriptionCases(message);
                    return;
                }
                userBundle = (VideoRegister) response.body();
                // With a null body, both userBundle and mIdentifier stay null, and getTopics then
                // shows the default error dialog and stops the loaders. getData() is assumed
                // non-null whenever the body is present.
                mIdentifier = userBundle != null ? userBundle.getData().getmIdentifier() : null;
                getTopics();
            }

            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh, the registration is simply repeated with the new token.
                registerUserSingleShot();
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                showErrorState(exception.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                // The loaders are hidden here even when the adapter has items and showErrorState
                // returns early.
                loader.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                showErrorState();
            }

            @Override
            public void onNoNetworkFound() {
                showNoNetworkState();
            }
        });
    }

    /**
     * The cache is emptied first; addTopicsToDatabase(null) deletes the entry and swaps null into
     * the adapter, so the guarded states see an empty list. The group plugin cache is then cleared
     * and the subscription view shown.
     */
    private void handleSubscriptionCases(String message) {

        if (getActivity() == null) {
            return;
        }
        addTopicsToDatabase(null);
        SharedPref.removeGroupPluginCache(getActivity(), mActiveProfileId, mActiveGroupId);
        showSubscriptionEnded(message);
    }

    private void getTopics() {

        // Without a bundle there are no ids or tokens to send, so the method stops the loaders and
        // returns; the dialog appears only while the fragment is attached.
        if (userBundle == null || getActivity() == null) {
            if (getActivity() != null) {
                Belravan.showDefaultErrorDialog(getActivity());
            }
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        VideoRegister.DataEntity bundle = userBundle.getData();
        final String getTopicsAccessToken = TokenSecurityUtility
                .getAccessToken(getActivity().getApplicationContext());
        final String quizTopicsEndpoint = getString(R.string.QUIZ_GROUP_TOPICS);

        getTopicsCall = Belravan.getQuizServer().getQuizTopics(quizTopicsEndpoint, getTopicsAccessToken,
                bundle.getAccessToken(), bundle.getGid(), mPluginId, bundle.getId(), 0, 50);
        ServerInterface.doServerCall(getActivity(), getTopicsCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // The empty state is hidden before the body is checked. A null body then shows
                // no-content only if the adapter is empty.
                hideEmptyState();
                QuizTopic topic = (QuizTopic) response.body();
                loader.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (topic == null) {
                    showNoContentState();
                    return;
                }

                // The topic is shown through the cache: it is stored and then read back into the
                // adapter. getQuiz() is dereferenced for the admin flag, so a body without a quiz
                // would throw here.
                addTopicsToDatabase(topic);
                boolean isAdmin = topic.getQuiz().getIsAdmin();
                if (adminListener != null) {
                    adminListener.onAdminStatusChange(isAdmin, mIdentifier, userBundle);
                }
            }

            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onTokenRefreshed() {
                // A token refresh restarts from registration, not from getTopics, so a fresh
                // bundle is fetched before the topics are requested again.
                registerUserSingleShot();
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                showErrorState(exception.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                loader.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Example: HTTP code 900 with error code 1101 reports admin=true and then shows
                // no-content. HTTP code 900 with any other code shows only no-content. Any other
                // HTTP code shows the generic error.
                if (generalException.getError().getHttpCode() == CODE_NO_CONTENT) {
                    //user is admin of a group with no quiz content
                    if (generalException.getError().getCode() == CODE_ADMIN_NO_CONTENT) {
                        if (adminListener != null) {
                            adminListener.onAdminStatusChange(true, mIdentifier, userBundle);
                        }
                    }
                    showNoContentState();
                } else {
                    showErrorState();
                }
            }

            @Override
            public void onNoNetworkFound() {
                loader.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                showNoNetworkState();
            }
        });
    }


    /**
     * The key is the canonical name of QuizTopic followed by mPluginId and mActiveGroupId; for
     * plugin "p1" in group "g1" it ends in "p1g1". The old entry is deleted first, so a null topic
     * leaves nothing cached. The stored topic is stamped with the plugin id and then read back at
     * once.
     */
    private void addTopicsToDatabase(QuizTopic topic) {
        if (getActivity() == null) {
            return;
        }
        String key = QuizTopic.class.getCanonicalName() + mPluginId + mActiveGroupId;
        SnappyDBHelper.delete(key);
        if (topic != null) {
            topic.setPluginId(mPluginId);
            SnappyDBHelper.put(key, topic);
        }
        listenTopicsFromDatabase();
    }

    private void listenTopicsFromDatabase() {
        if (getActivity() == null) {
            return;
        }
        // It must build the same key as addTopicsToDatabase, or the adapter will never see what
        // was stored.
        QuizTopic quizTopic = (QuizTopic) SnappyDBHelper.getObject(QuizTopic.class.getCanonicalName() + mPluginId + mActiveGroupId, QuizTopic.class);
        if (quizTopic == null) {
            Log.d(TAG, "listenTopicsFromDatabase: null");

        } else {
            // The first category name is logged only when the cached topic has at least one.
            if (!quizTopic.getQuiz().getCategories().isEmpty()) {
                Log.d(TAG, "listenTopicsFromDatabase: " + quizTopic.getQuiz().getCategories().get(0).getName());
            }
            // The loaders are stopped only when cached data exists; with no cache they keep
            // running until a network callback stops them.
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
        // Called even when nothing is cached, in which case the adapter receives null.
        adapter.swapData(quizTopic);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A swipe performs the same full refresh as the menu and the shake prompt.
     */
    @Override
    public void onRefresh() {
        refreshCompleteData();
    }

    /**
     * Called from getTopics with the admin flag and the current identifier and registration
     * bundle, both after a successful fetch and for the admin no-content error.
     */
    public interface onAdminStatusChangeListener {
        void onAdminStatusChange(boolean isAdmin, String identifier, VideoRegister registerBundle);
    }

}
