/*
 * Lists the tests of one quiz category. Opened from the topic list with the user's quiz
 * registration at hand, or from a share link or notification with only the ids, in which case the
 * user is registered for the quiz plugin first. Tapping a test opens it in QuizWebViewActivity
 * (mode 789); a user who is not yet a group member goes through the join flow there.
 */
package com.belravan.unnayan.activity.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.fragments.generic.JoinGroupBottomSheet;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.notification.GroupGenericData;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.NotificationUtility;

import icepick.State;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class QuizTestActivity extends BaseActivity {

    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String KEY_CATEGORY = "key_category";
    public static final String KEY_IS_ADMIN = "is_admin";
    public static final String KEY_USER_DETAIL = "key_user_details";
    public static final String KEY_IDENTIFIER = "key_identifier";
    public static final String GROUP_PARCEL = "group_parcel";
    public static final String GROUP_CODE = "GROUP_CODE";
    public static final String KEY_IS_GROUP_MEMBER = "KEY_IS_GROUP_MEMBER";
    public static final String GENERIC_GROUP = "GENERIC_GROUP";
    public static final String NOTIFICATION_ID_OPENING = "notification_id_opening";

    private static final int PAGE_SIZE = 50;

    @BindView(R.id.recycler_view_quiz_topic)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar_quiz_topic)
    ProgressBar loader;
    @BindView(R.id.imageView_no_content)
    ImageView imageNoContent;
    @BindView(R.id.textView_no_content)
    TextView textNoContent;

    @State
    String profileId;
    @State
    String groupId;
    @State
    String pluginId;
    @State
    String mIdentifier;
    @State
    boolean isAdmin;
    @State
    QuizCategoryEntity category;
    @State
    VideoRegister userBundle;
    @State
    GroupPlugin groupPlugin;
    @State
    String groupCode;
    @State
    boolean isGroupMember = true;
    @State
    GroupGenericData groupGenericData;

    private final List<QuizTest.TestDataEntity.TestsEntity> tests = new ArrayList<>();
    private TestAdapter adapter;

    /**
     * From the topic list, where the user's quiz registration and role are already known.
     */
    public static Intent newInstance(Context context, String profileId, String groupId, String pluginId,
                                     boolean isAdmin, QuizCategoryEntity category, VideoRegister userBundle,
                                     String identifier, GroupPlugin groupPlugin) {
        Intent intent = new Intent(context, QuizTestActivity.class);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(PLUGIN_ID, pluginId);
        intent.putExtra(KEY_IS_ADMIN, isAdmin);
        intent.putExtra(KEY_CATEGORY, category);
        intent.putExtra(KEY_USER_DETAIL, userBundle);
        intent.putExtra(KEY_IDENTIFIER, identifier);
        intent.putExtra(GROUP_PARCEL, groupPlugin);
        return intent;
    }

    /**
     * From a share link or notification: only ids are known, and the user may not be a member of
     * the group yet.
     */
    public static Intent newInstance(Context context, String profileId, String groupId, String pluginId,
                                     QuizCategoryEntity category, String groupCode, boolean isGroupMember,
                                     GroupGenericData groupGenericData) {
        Intent intent = new Intent(context, QuizTestActivity.class);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(PLUGIN_ID, pluginId);
        intent.putExtra(KEY_CATEGORY, category);
        intent.putExtra(GROUP_CODE, groupCode);
        intent.putExtra(KEY_IS_GROUP_MEMBER, isGroupMember);
        intent.putExtra(GENERIC_GROUP, groupGenericData);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        profileId = intent.getStringExtra(PROFILE_ID);
        groupId = intent.getStringExtra(GROUP_ID);
        pluginId = intent.getStringExtra(PLUGIN_ID);
        isAdmin = intent.getBooleanExtra(KEY_IS_ADMIN, false);
        category = intent.getParcelableExtra(KEY_CATEGORY);
        userBundle = intent.getParcelableExtra(KEY_USER_DETAIL);
        mIdentifier = intent.getStringExtra(KEY_IDENTIFIER);
        groupPlugin = intent.getParcelableExtra(GROUP_PARCEL);
        groupCode = intent.getStringExtra(GROUP_CODE);
        isGroupMember = intent.getBooleanExtra(KEY_IS_GROUP_MEMBER, true);
        groupGenericData = intent.getParcelableExtra(GENERIC_GROUP);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_quiz_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (category != null) getSupportActionBar().setTitle(category.getName());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TestAdapter();
        recyclerView.setAdapter(adapter);

        loadTests();

        String notificationId = getIntent().getStringExtra(NOTIFICATION_ID_OPENING);
        if (notificationId != null) {
            NotificationUtility.sendNotificationOpenStatusIfAvailable(this, notificationId, true);
        }
    }

    private void loadTests() {
        hideEmptyState();
        loader.setVisibility(View.VISIBLE);
        if (!isGroupMember) {
            openJoinGroupSheet();
            return;
        }
        if (userBundle == null) {
            registerUser();
        } else {
            fetchTests();
        }
    }

    /**
     * A user who is not a member joins the group first; the tests load once the join succeeds.
     */
    private void openJoinGroupSheet() {
        JoinGroupBottomSheet.openSheet(getSupportFragmentManager(), profileId, groupGenericData, new JoinGroupCallback() {
            @Override
            public void onGroupJoined(Group group, String message, JSONObject jsonObject) {
                isGroupMember = true;
                loadTests();
            }

            @Override
            public void onGroupJoinFailed(String json, String code, String message) {
                showEmptyState(getString(R.string.quiz_join_group_to_see_tests));
            }

            @Override
            public void onAlreadySubscribed(Intent intent, Group group, JSONObject jsonObject) {
                isGroupMember = true;
                loadTests();
            }

            @Override
            public void onPaidGroupBuyNeeded(Intent intent) {
                startActivity(intent);
                finish();
            }

            @Override
            public void onShowCaseViewNeedsToOpen(Intent intent) {
                startActivity(intent);
                finish();
            }
        });
    }

    private void registerUser() {
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(this, Belravan.getServer().singleShotRegisterForQuiz(
                getString(R.string.PLUGIN_REGISTER_SINGLE_SHOT), accessToken, profileId, groupId, pluginId),
                new Listener() {
                    @Override
                    public void onSuccess(Response response) {
                        // 250 and 299 are the subscription-required and subscription-expired replies.
                        if (response.code() == 250) {
                            showEmptyState(getString(R.string.user_quiz_subscription_required));
                            return;
                        } else if (response.code() == 299) {
                            showEmptyState(getString(R.string.user_video_subscription_expired));
                            return;
                        }
                        userBundle = (VideoRegister) response.body();
                        if (userBundle == null || userBundle.getData() == null) {
                            showEmptyState(getString(R.string.generic_failed_message));
                            return;
                        }
                        mIdentifier = userBundle.getData().getmIdentifier();
                        fetchTests();
                    }

                    @Override
                    public void onTokenRefreshed() {
                        registerUser();
                    }
                });
    }

    private void fetchTests() {
        VideoRegister.DataEntity data = userBundle.getData();
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(this, Belravan.getQuizServer().getQuizTests(getString(R.string.QUIZ_GROUP_TESTS),
                accessToken, data.getAccessToken(), data.getGid(), pluginId, data.getId(),
                category != null ? category.getId() : null, 0, PAGE_SIZE), new Listener() {
            @Override
            public void onSuccess(Response response) {
                QuizTest quizTest = (QuizTest) response.body();
                tests.clear();
                if (quizTest != null && quizTest.getData() != null && quizTest.getData().getTests() != null) {
                    tests.addAll(quizTest.getData().getTests());
                }
                adapter.notifyDataSetChanged();
                if (tests.isEmpty()) {
                    showEmptyState(getString(R.string.quiz_no_tests));
                } else {
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTokenRefreshed() {
                fetchTests();
            }
        });
    }

    private void openTest(QuizTest.TestDataEntity.TestsEntity test) {
        startActivity(QuizWebViewActivity.newInstance(this, profileId, groupId, mIdentifier,
                QuizWebViewFragment.MODE_TEST, category, test, userBundle, pluginId, groupPlugin));
    }

    /**
     * An admin edits a test's questions in the form, over the list; back returns to the list.
     */
    private void openQuestionForm(QuizTest.TestDataEntity.TestsEntity test) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, QuizQuestionFormFragment.newInstance(profileId,
                groupId, pluginId, true, category, userBundle, test)).addToBackStack(null).commit();
    }

    private void showEmptyState(String message) {
        loader.setVisibility(View.GONE);
        imageNoContent.setVisibility(View.VISIBLE);
        textNoContent.setVisibility(View.VISIBLE);
        textNoContent.setText(message);
    }

    private void hideEmptyState() {
        imageNoContent.setVisibility(View.GONE);
        textNoContent.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Failure handling shared by both calls: each failure ends in the empty state with its reason.
     */
    private abstract class Listener implements ServerCallListener {
        @Override
        public void onGenericFailure(GenericException ge) {
            showEmptyState(ge.getMessage());
        }

        @Override
        public void onFailedCustom(GeneralException ge) {
            showEmptyState(getString(R.string.generic_failed_message));
        }

        @Override
        public void onNoNetworkFound() {
            showEmptyState(getString(R.string.no_internet_found_longer));
        }

        @Override
        public void onSpecialSuccess(String data) {
        }
    }

    private class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestHolder> {

        @NonNull
        @Override
        public TestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_test, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TestHolder holder, int position) {
            final QuizTest.TestDataEntity.TestsEntity test = tests.get(position);
            holder.name.setText(test.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdmin) openQuestionForm(test);
                    else openTest(test);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tests.size();
        }

        class TestHolder extends RecyclerView.ViewHolder {
            final TextView name;

            TestHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.textView_quiz_test_name);
            }
        }
    }
}
