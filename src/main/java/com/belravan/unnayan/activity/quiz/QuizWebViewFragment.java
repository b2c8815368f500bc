/*
 * The quiz web app inside a WebView. The mode picks the page: 189 the learner's scores, 489 the
 * leaderboard and 789 taking one test. The page reports the test's progress through the
 * "androidAppProxy" JavaScript interface; the host reads it back through getTestState, getTest and
 * isTestEverSubmitted, and a parent implementing onTestEventListener hears when a test starts and
 * stops.
 */
package com.belravan.unnayan.activity.quiz;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.quiz.QuizCategoryEntity;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import icepick.State;

public class QuizWebViewFragment extends BaseFragment {

    /**
     * Each mode value is sent as the page's "mode" query parameter by buildUrl. onCreate falls
     * back to MODE_TEST only when the arguments lack the key.
     */
    public static final int MODE_SCORE = 189;
    public static final int MODE_LEADERBOARD = 489;
    public static final int MODE_TEST = 789;

    /**
     * Only onTestStateChanged assigns these. The values come from the page's proxy calls or from
     * confirming to leave a test in customBack.
     */
    public static final int TEST_STATE_NOT_STARTED = 0;
    public static final int TEST_STATE_STARTED = 1;
    public static final int TEST_STATE_SUBMITTED = 2;

    @BindView(R.id.webview_fragment)
    WebView webView;
    @BindView(R.id.progressbar_fragment)
    ProgressBar loader;

    @State
    int testState = TEST_STATE_NOT_STARTED;
    /**
     * Once a submission is reported this becomes true. Nothing in this class sets it back to
     * false, so later NOT_STARTED or STARTED reports leave it set.
     */
    @State
    boolean testEverSubmitted;

    /**
     * Filled from the arguments in onCreate. With no arguments they stay null and mode stays 0,
     * not MODE_TEST.
     */
    private String profileId;
    private String groupId;
    private String pluginId;
    private String identifier;
    private int mode;
    private QuizCategoryEntity category;
    private QuizTest.TestDataEntity.TestsEntity test;
    private VideoRegister userBundle;
    private GroupPlugin groupPlugin;

    /**
     * Looked up again on every state change, parent fragment first and then activity. STARTED
     * calls onTestStarted, and both other states call onTestStopped.
     */
    public interface onTestEventListener {
        void onTestStarted();

        void onTestStopped();
    }

    /**
     * Takes the bundle QuizWebViewActivity's factories build, under the same keys.
     */
    public static QuizWebViewFragment newInstance(Bundle args) {
        // The values go in the arguments rather than constructor fields, so the framework can
        // rebuild the fragment with them after recreation and onCreate can read them again.
        QuizWebViewFragment fragment = new QuizWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Packs each value under QuizWebViewActivity's keys and delegates. A null identifier,
     * category, test or registration simply leaves its query parameter out in buildUrl.
     */
    public static QuizWebViewFragment newInstance(String profileId, String groupId, String pluginId, int mode,
                                                  QuizCategoryEntity category,
                                                  QuizTest.TestDataEntity.TestsEntity test,
                                                  VideoRegister userBundle, String identifier,
                                                  GroupPlugin groupPlugin) {
        Bundle args = new Bundle();
        args.putString(QuizWebViewActivity.PROFILE_ID, profileId);
        args.putString(QuizWebViewActivity.GROUP_ID, groupId);
        args.putString(QuizWebViewActivity.PLUGIN_ID, pluginId);
        args.putString(QuizWebViewActivity.KEY_IDENTIFIER, identifier);
        args.putInt(QuizWebViewActivity.KEY_MODE, mode);
        args.putParcelable(QuizWebViewActivity.KEY_CATEGORY, category);
        args.putParcelable(QuizWebViewActivity.KEY_TEST, test);
        args.putParcelable(QuizWebViewActivity.KEY_USER_DETAIL, userBundle);
        args.putParcelable(QuizWebViewActivity.GROUP_PARCEL, groupPlugin);
        return newInstance(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            profileId = args.getString(QuizWebViewActivity.PROFILE_ID);
            groupId = args.getString(QuizWebViewActivity.GROUP_ID);
            pluginId = args.getString(QuizWebViewActivity.PLUGIN_ID);
            identifier = args.getString(QuizWebViewActivity.KEY_IDENTIFIER);
            mode = args.getInt(QuizWebViewActivity.KEY_MODE, MODE_TEST);
            category = args.getParcelable(QuizWebViewActivity.KEY_CATEGORY);
            test = args.getParcelable(QuizWebViewActivity.KEY_TEST);
            userBundle = args.getParcelable(QuizWebViewActivity.KEY_USER_DETAIL);
            groupPlugin = args.getParcelable(QuizWebViewActivity.GROUP_PARCEL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quiz_webview, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to run and to reach the proxy registered below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page sees the proxy as a global object named "androidAppProxy". Only methods
        // annotated @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new QuizAppProxy(), "androidAppProxy");
        // onPageFinished fires for every page that finishes loading, including pages reached by
        // goBack. The null check covers a callback that arrives when the loader is no longer
        // bound.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loader != null) loader.setVisibility(View.GONE);
            }
        });
        // The loader is shown before the load starts and stays until the first onPageFinished.
        loader.setVisibility(View.VISIBLE);
        webView.loadUrl(buildUrl());
    }

    /**
     * The quiz page lives on the quiz host; everything it needs to identify the user, group and
     * test travels in the query string.
     */
    private String buildUrl() {
        Uri.Builder builder = Uri.parse(String.format("%s://%s:%s", getString(R.string.API_SERVER_PROTOCOL),
                getString(R.string.QUIZ_API_SERVER_HOST), getString(R.string.API_HOST_PORT))).buildUpon()
                .encodedPath(getString(R.string.QUIZ_WEB_VIEW))
                .appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("at", TokenSecurityUtility.getAccessToken(Belravan.getInstance().getApplicationContext()))
                .appendQueryParameter("g_id", groupId)
                .appendQueryParameter("p_id", profileId)
                .appendQueryParameter("pl_id", pluginId);
        // Each optional parameter is appended only when its source value is present.
        if (identifier != null) builder.appendQueryParameter("idnt", identifier);
        // tokn and user_id come from the video registration. They are separate from "at", which is
        // the app's own access token.
        if (userBundle != null && userBundle.getData() != null) {
            builder.appendQueryParameter("tokn", userBundle.getData().getAccessToken())
                    .appendQueryParameter("user_id", userBundle.getData().getId());
        }
        if (category != null) builder.appendQueryParameter("catg_id", category.getId());
        if (test != null) builder.appendQueryParameter("test_id", test.getId());
        return builder.build().toString();
    }

    /**
     * Back first asks before leaving a started test, then walks the page history; true means the
     * press was used here.
     */
    public boolean customBack() {
        // The dialog path is taken only while a test is running and the fragment still has an
        // activity.
        if (testState == TEST_STATE_STARTED && getActivity() != null) {
            Belravan.showErrorDialog(getActivity(), getString(R.string.quiz_leave_test_title), getString(R.string.quiz_leave_test_body),
                    getString(R.string.quiz_leave_test_leave), getString(R.string.quiz_leave_test_stay), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The state is reset to NOT_STARTED before back is re-issued. If that
                            // back press is routed to customBack again, the started-test check no
                            // longer matches, so the dialog is not shown twice.
                            onTestStateChanged(TEST_STATE_NOT_STARTED);
                            if (getActivity() != null) getActivity().onBackPressed();
                        }
                    });
            // The press is consumed right away, because the dialog answers later. Choosing stay
            // leaves testState unchanged.
            return true;
        }
        // With no running test, back walks the WebView history. Returning false lets the host
        // handle the press itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public int getTestState() {
        return testState;
    }

    public QuizTest.TestDataEntity.TestsEntity getTest() {
        return test;
    }

    public boolean isTestEverSubmitted() {
        return testEverSubmitted;
    }

    @Nullable
    private onTestEventListener getTestEventListener() {
        // When both the parent fragment and the activity implement the listener, only the parent
        // fragment is notified.
        if (getParentFragment() instanceof onTestEventListener) {
            return (onTestEventListener) getParentFragment();
        }
        if (getActivity() instanceof onTestEventListener) {
            return (onTestEventListener) getActivity();
        }
        return null;
    }

    private void onTestStateChanged(int state) {
        // A posted report can arrive after the fragment is detached. In that case neither the
        // state nor the flag changes and no listener is called.
        if (!isAdded()) return;
        testState = state;
        // Example: testStarted gives state 1 and onTestStarted. testSubmitted gives state 2, sets
        // the flag and calls onTestStopped. testStopped gives state 0 and calls onTestStopped, and
        // the flag stays true.
        if (state == TEST_STATE_SUBMITTED) testEverSubmitted = true;
        onTestEventListener listener = getTestEventListener();
        if (listener == null) return;
        if (state == TEST_STATE_STARTED) listener.onTestStarted();
        else listener.onTestStopped();
    }

    @Override
    public void onDestroyView() {
        // The WebView is stopped and destroyed before super. A new one is bound in onViewCreated
        // if the view is created again.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Called by the quiz page from its own thread; state changes are moved to the main thread.
     */
    private class QuizAppProxy {
        /**
         * Each bridge method takes no data from the page and only maps the call to a state
         * constant.
         */
        @JavascriptInterface
        public void testStarted() {
            post(TEST_STATE_STARTED);
        }

        @JavascriptInterface
        public void testSubmitted() {
            post(TEST_STATE_SUBMITTED);
        }

        @JavascriptInterface
        public void testStopped() {
            post(TEST_STATE_NOT_STARTED);
        }

        /**
         * Posting also means the isAdded check in onTestStateChanged runs when the task is
         * delivered, not when the page made the call.
         */
        private void post(final int state) {
            Belravan.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTestStateChanged(state);
                }
            });
        }
    }
}
