/*
 * Shows the quiz question form: the factory packs profile, group and plugin ids, the test, an
 * admin flag, a category and user details into arguments, and onCreate copies them into @State
 * fields. Once the view is inflated, ButterKnife fills the question text field and the add and
 * delete option buttons through QuizQuestionFormFragment_ViewBinding.
 */
package com.belravan.unnayan.activity.quiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.VideoRegister;

import icepick.State;

public class QuizQuestionFormFragment extends BaseFragment {

    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String KEY_TEST = "key_test_id";
    public static final String KEY_IS_ADMIN = "is_admin";
    public static final String KEY_CATEGORY = "key_category";
    public static final String KEY_USER_DETAIL = "key_user_details";
    @State
    String mActiveProfileId;
    @State
    String mActiveGroupId;
    @State
    String mPluginId;
    @State
    QuizTest.TestDataEntity.TestsEntity mTest;
    @State
    boolean mIsAdmin;
    @State
    VideoRegister mUserBundle;
    @State
    QuizCategoryEntity mCategory;
    @BindView(com.belravan.unnayan.R.id.quiz_question_edittext)
    EditText viewQuestion;
    @BindView(com.belravan.unnayan.R.id.quiz_question_option_button_delete)
    AppCompatButton viewDeleteOption;
    @BindView(com.belravan.unnayan.R.id.quiz_question_option_button_add)
    AppCompatButton viewAddOption;

    /**
     * Android recreates fragments through a public no-argument constructor, so all inputs travel
     * through the arguments Bundle rather than constructor parameters.
     */
    public QuizQuestionFormFragment() {
    }

    /**
     * Argument keys are the class constants; a null id or parcelable is stored as null and comes
     * back as null in onCreate.
     */
    public static QuizQuestionFormFragment newInstance(String profileId, String groupId,
                                                       String pluginId, boolean isAdmin,
                                                       QuizCategoryEntity mCategory,
                                                       VideoRegister userBundle,
                                                       QuizTest.TestDataEntity.TestsEntity test) {
        QuizQuestionFormFragment fragment = new QuizQuestionFormFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        args.putString(PLUGIN_ID, pluginId);
        args.putString(GROUP_ID, groupId);
        args.putParcelable(KEY_TEST, test);
        args.putBoolean(KEY_IS_ADMIN, isAdmin);
        args.putParcelable(KEY_CATEGORY, mCategory);
        args.putParcelable(KEY_USER_DETAIL, userBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its Java default: null, or false for mIsAdmin.
        if (getArguments() != null) {
            mActiveProfileId = getArguments().getString(PROFILE_ID);
            mActiveGroupId = getArguments().getString(GROUP_ID);
            mPluginId = getArguments().getString(PLUGIN_ID);
            mTest = getArguments().getParcelable(KEY_TEST);
            // An absent flag reads as false.
            mIsAdmin = getArguments().getBoolean(KEY_IS_ADMIN);
            mCategory = getArguments().getParcelable(KEY_CATEGORY);
            mUserBundle = getArguments().getParcelable(KEY_USER_DETAIL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quiz_test_question_form, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after inflation, since the binding looks up the three views inside this view
        // and throws if any is missing.
        ButterKnife.bind(this, view);
    }

    /**
     * Requires the fragment to be attached, since getActivity supplies the input method service;
     * the passed view only provides the window token whose keyboard is hidden, and flag 0 adds no
     * extra hide conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
