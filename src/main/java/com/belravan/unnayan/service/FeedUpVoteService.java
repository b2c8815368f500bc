/*
 * Records an up or down vote on a feed question or on one of its answers by calling the feed
 * server from a queued worker thread. Callers either start it directly through startActionUpVote
 * or hand out a PendingIntent from one of the build methods. The request code of that
 * PendingIntent equals the notification id that a successful vote cancels. onHandleIntent reads
 * the extras and hands them to a handler, which picks one of four synchronized server calls by the
 * doUpVote flag. Question votes post a FeedVoteEvent on the default EventBus. Every successful
 * vote cancels the matching notification, drops its expanded style from Belravan, and cancels the
 * summary notification once no styles remain.
 */
package com.belravan.unnayan.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.FeedVoteEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FeedUpVoteService extends IntentService {

    /**
     * ACTION_UPVOTE covers both up and down votes on a question, and EXTRA_DO_UPVOTE chooses the
     * direction. ACTION_UPVOTE_ANSWER does the same for an answer.
     */
    private static final String ACTION_UPVOTE = "com.belravan.unnayan.service.action.UPVOTE";
    private static final String ACTION_UPVOTE_ANSWER = "com.belravan.unnayan.service.action.UPVOTE.ANSWER";

    private static final String EXTRA_FEED = "com.belravan.unnayan.service.extra.feed";
    private static final String EXTRA_ANSWER = "com.belravan.unnayan.service.extra.feed.answer";
    private static final String EXTRA_DO_UPVOTE = "com.belravan.unnayan.service.extra.doupvote";
    private static final String EXTRA_PROFILE_ID = "com.belravan.unnayan.service.extra.profileId";
    private static final String EXTRA_GROUP_ID = "com.belravan.unnayan.service.extra.groupId";
    private static final String EXTRA_LIST_POSITION = "com.belravan.unnayan.service.extra.position";
    private static final String EXTRA_SCREEN_FROM = "com.belravan.unnayan.service.extra.screen.from";
    /**
     * These are the defaults onHandleIntent uses when the position or screen extra is absent, as
     * in intents from the build methods. Only EXTRA_SCREEN_NO_SCREEN changes behaviour here: it
     * turns on the progress and failure toasts for question votes. Any other screen value, such as
     * EXTRA_SCREEN_LIST, leaves the feedback to FeedVoteEvent subscribers.
     */
    public static final int EXTRA_POSITION_INVALID = -100;
    public static final int EXTRA_SCREEN_NO_SCREEN = -99;
    public static final int EXTRA_SCREEN_LIST = 456;
    public static final int EXTRA_SCREEN_BOOKMARK = 457;

    public FeedUpVoteService() {
        // IntentService handles queued intents one at a time on a single worker thread with this
        // name.
        super("FeedUpVoteService");
    }

    /**
     * Starts this service to up vote or down vote a feed question with the given
     * parameters. If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUpVote(Context context, String profileId, String groupId, Feed feed, int listPosition, int screenFrom, boolean doUpVote) {
        // Carries every question extra, so the handler gets the caller's list position and screen,
        // and a non-null group id replaces the feed's own notification group id.
        Intent intent = new Intent(context, FeedUpVoteService.class);
        intent.setAction(ACTION_UPVOTE);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_DO_UPVOTE, doUpVote);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_LIST_POSITION, listPosition);
        intent.putExtra(EXTRA_SCREEN_FROM, screenFrom);
        context.startService(intent);
    }

    /**
     * Omits the group id, position and screen, so the handler falls back to the feed's own
     * notification group id, EXTRA_POSITION_INVALID and EXTRA_SCREEN_NO_SCREEN, and the toasts are
     * shown.
     */
    public static PendingIntent buildActionUpVoteIntent(Context context, String profileId, Feed feed, boolean doUpVote) {
        Intent intent = new Intent(context, FeedUpVoteService.class);
        intent.setAction(ACTION_UPVOTE);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_DO_UPVOTE, doUpVote);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);

        // The request code is the feed id's hashCode, the same number the success handler cancels
        // as the notification id. FLAG_CANCEL_CURRENT first cancels any existing PendingIntent
        // with that request code and an equal intent (same action and component; extras are not
        // compared), so the newest extras are the ones delivered.
        return PendingIntent.getService(context, feed.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildAnswerActionUpVoteIntent(Context context, String profileId, Feed feed, FeedAnswer answer, boolean doUpVote) {
        Intent intent = new Intent(context, FeedUpVoteService.class);
        intent.setAction(ACTION_UPVOTE_ANSWER);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_ANSWER, answer);
        intent.putExtra(EXTRA_DO_UPVOTE, doUpVote);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);

        // Keyed by the answer id's hashCode, which matches the notification id cancelled after an
        // answer vote succeeds. The action differs from the question action, so an answer intent
        // never equals a question intent, even when the hash codes collide.
        return PendingIntent.getService(context, answer.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or an intent with any other action, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPVOTE.equals(action)) {
                final Feed feed = intent.getParcelableExtra(EXTRA_FEED);
                // A missing vote flag reads as false, which sends the request down the down-vote
                // path.
                boolean doUpVote = intent.getBooleanExtra(EXTRA_DO_UPVOTE, false);
                String profileId = intent.getStringExtra(EXTRA_PROFILE_ID);
                String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
                int positionInList = intent.getIntExtra(EXTRA_LIST_POSITION, EXTRA_POSITION_INVALID);
                int screenFrom = intent.getIntExtra(EXTRA_SCREEN_FROM, EXTRA_SCREEN_NO_SCREEN);

                // Only startActionUpVote supplies a group id. Intents from buildActionUpVoteIntent
                // leave the group id that came inside the parcelled feed, and that value is sent
                // to the server.
                if (groupId != null) {
                    feed.setNotificationGroupId(groupId);
                }

                handleActionQuestionUpVote(profileId, feed, positionInList, screenFrom, doUpVote);
            } else if (ACTION_UPVOTE_ANSWER.equals(action)) {
                final Feed feed = intent.getParcelableExtra(EXTRA_FEED);
                // The answer path carries no group id, position or screen, so the feed's own
                // notification group id is used.
                final FeedAnswer answer = intent.getParcelableExtra(EXTRA_ANSWER);
                boolean doUpVote = intent.getBooleanExtra(EXTRA_DO_UPVOTE, false);
                String profileId = intent.getStringExtra(EXTRA_PROFILE_ID);

                handleActionAnswerUpVote(profileId, feed, answer, doUpVote);
            }
        }
    }


    /**
     * Up votes or down votes the given answer.
     */
    private void handleActionAnswerUpVote(final String profileId, final Feed feed, final FeedAnswer answer, boolean doUpVote) {
        // Answer votes always toast, because no screen value is carried for answers.
        if (doUpVote) {
            Toast.makeText(this, "Up voting answer", Toast.LENGTH_SHORT).show();
            upVoteAnswer(profileId, feed, answer);

        } else {
            Toast.makeText(this, "Down voting answer", Toast.LENGTH_SHORT).show();
            downVoteAnswer(profileId, feed, answer);

        }

    }

    private void handleActionQuestionUpVote(String profileId, final Feed feed, final int positionInList, final int screenFrom, boolean doUpVote) {

        // This token is passed explicitly to downVoteQuestion; upVoteQuestion reads its own.
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());

        if (doUpVote) {
            // The toast appears only when no screen was given, which is the case for intents from
            // buildActionUpVoteIntent or for callers passing EXTRA_SCREEN_NO_SCREEN.
            if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                Toast.makeText(this, "Up voting question", Toast.LENGTH_SHORT).show();
            }
            upVoteQuestion(profileId, feed, positionInList, screenFrom);
        } else {
            if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                Toast.makeText(this, "Down voting question", Toast.LENGTH_SHORT).show();
            }
            downVoteQuestion(profileId, accessToken, feed, positionInList, screenFrom);
        }

    }

    /**
     * Like the other three vote methods, this is synchronized on the service instance, so the
     * bodies of any two of them never run at the same time on it.
     */
    private synchronized void upVoteQuestion(final String profileId, final Feed feed, final int positionInList, final int screenFrom) {
        Log.d("feedVoting", "handleActionQuestionUpVote: true");
        String accessToken = TokenSecurityUtility.getAccessToken(FeedUpVoteService.this);
        // This resource string is the first argument of the server call; downVoteQuestion passes
        // FEED_UNFOLLOW_QUESTION in the same place.
        String feedFollowQuestion = getString(R.string.FEED_FOLLOW_QUESTION);

        ServerInterface.doServerCall(FeedUpVoteService.this, Belravan.getFeedServer().upVoteQuestion(feedFollowQuestion, accessToken, profileId, feed.getNotificationGroupId(), feed.getId()), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // On success the event carries (true, true). The failure handlers below use the
                // exception form with false as the first flag instead.
                EventBus.getDefault().post(new FeedVoteEvent(true, true, feed, positionInList, screenFrom));

                //Cancel notification
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // A question's notification id is the feed id's hashCode, the same value
                // buildActionUpVoteIntent uses as the request code.
                notificationManager.cancel(feed.getId().hashCode());
                // The style is cleared to null and then removed, so the size checked next no
                // longer counts this feed.
                Belravan.setExpandedNotificationStyle(feed.getId(), null);
                Belravan.removeExpandedNotificationStyle(feed.getId());

                // The summary notification, whose id is the hashCode of the summary key string, is
                // cancelled only when this was the last expanded style. Otherwise it stays for the
                // remaining ones.
                if (Belravan.getExpandedNotificationStyles().size() == 0)
                {
                    notificationManager.cancel("com.belravan.unnayan.summary".hashCode());
                }


            }

            @Override
            public void onTokenRefreshed() {
                // Retries with the same arguments. This method reads the access token on entry, so
                // the retry sends the refreshed token.
                upVoteQuestion(profileId, feed, positionInList, screenFrom);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Every up-vote failure posts the exception form with false and the original
                // position and screen. It toasts even when a screen was given, unlike the
                // down-vote failures.
                EventBus.getDefault().post(new FeedVoteEvent(false, feed, e, positionInList, screenFrom));
                Toast.makeText(FeedUpVoteService.this, "Failed to upvote question", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                EventBus.getDefault().post(new FeedVoteEvent(false, feed, e, positionInList, screenFrom));

                Toast.makeText(FeedUpVoteService.this, "Failed to upvote question", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {
                // A missing network is reported as a plain Exception carrying the
                // no_internet_found_longer text, so subscribers get the same event shape as for
                // other failures.
                EventBus.getDefault().post(new FeedVoteEvent(false, feed, new Exception(getString(R.string.no_internet_found_longer)), positionInList, screenFrom));
                Toast.makeText(FeedUpVoteService.this, "Failed to upvote question", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSpecialSuccess(String statusCode) {

            }


        });

    }

    private synchronized void upVoteAnswer(final String profileId, final Feed feed, final FeedAnswer answer) {

        // The token is read on entry, so the onTokenRefreshed retry below picks up a fresh one.
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String feedUpvoteAnswer = getString(R.string.FEED_UPVOTE_ANSWER);

        // The server receives both the feed id and the answer id, along with the feed's
        // notification group id.
        ServerInterface.doServerCall(FeedUpVoteService.this, Belravan.getFeedServer().upVoteFeedAnswer(feedUpvoteAnswer, accessToken, profileId, feed.getNotificationGroupId(), feed.getId(), answer.getId()), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {

                //Cancel notification
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // Answer notifications are keyed by the answer id's hashCode, as in
                // buildAnswerActionUpVoteIntent.
                notificationManager.cancel(answer.getId().hashCode());
                Belravan.setExpandedNotificationStyle(answer.getId(),null);
                Belravan.removeExpandedNotificationStyle(answer.getId());

                if (Belravan.getExpandedNotificationStyles().size() == 0)
                {
                    notificationManager.cancel("com.belravan.unnayan.summary".hashCode());
                }

            }

            @Override
            public void onTokenRefreshed() {
                upVoteAnswer(profileId, feed, answer);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Answer failures only toast; nothing is posted on the EventBus.
                Toast.makeText(FeedUpVoteService.this, "Failed to upvote answer", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Toast.makeText(FeedUpVoteService.this, "Failed to upvote answer", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {
                Toast.makeText(FeedUpVoteService.this, "Failed to upvote answer", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSpecialSuccess(String statusCode) {

            }


        });

    }

    /**
     * Unlike the other three vote methods, this takes the access token as a parameter instead of
     * reading it, so every caller must supply the current token.
     */
    private synchronized void downVoteQuestion(final String profileId, final String accessToken, final Feed feed, final int positionInList, final int screenFrom) {
        Log.d("feedVoting", "handleActionQuestionUpVote: false");
        String feedUnfollowQuestion = getString(R.string.FEED_UNFOLLOW_QUESTION);

        ServerInterface.doServerCall(this, Belravan.getFeedServer().downVoteQuestion(feedUnfollowQuestion, accessToken, profileId, feed.getNotificationGroupId(), feed.getId()), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // (false, true) is the down-vote counterpart of upVoteQuestion's (true, true).
                EventBus.getDefault().post(new FeedVoteEvent(false, true, feed, positionInList, screenFrom));

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.cancel(feed.getId().hashCode());
                Belravan.setExpandedNotificationStyle(feed.getId(),null);
                Belravan.removeExpandedNotificationStyle(feed.getId());

                if (Belravan.getExpandedNotificationStyles().size() == 0)
                {
                    notificationManager.cancel("com.belravan.unnayan.summary".hashCode());
                }

            }

            @Override
            public void onTokenRefreshed() {
                // Because the token is a parameter, the retry has to read the refreshed token
                // here. Passing the captured accessToken would resend the old one.
                String accessToken = TokenSecurityUtility.getAccessToken(FeedUpVoteService.this);
                downVoteQuestion(profileId, accessToken, feed, positionInList, screenFrom);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Down-vote failures post true as the first flag, the opposite of upVoteQuestion's
                // false. They toast only when no screen was given, leaving votes started from a
                // screen to FeedVoteEvent subscribers.
                EventBus.getDefault().post(new FeedVoteEvent(true, feed, e, positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedUpVoteService.this, "Failed to downvote question", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                EventBus.getDefault().post(new FeedVoteEvent(true, feed, e, positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedUpVoteService.this, "Failed to downvote question", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNoNetworkFound() {
                EventBus.getDefault().post(new FeedVoteEvent(true, feed, new Exception(getString(R.string.no_internet_found_longer)), positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedUpVoteService.this, "Failed to downvote question", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onSpecialSuccess(String statusCode) {

            }


        });

    }

    /**
     * Mirrors upVoteAnswer, using FEED_DOWNVOTE_ANSWER and the down-vote server call, and it
     * likewise posts no event.
     */
    private synchronized void downVoteAnswer(final String profileId, final Feed feed, final FeedAnswer answer) {

        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String feedDownvoteAnswer = getString(R.string.FEED_DOWNVOTE_ANSWER);

        ServerInterface.doServerCall(FeedUpVoteService.this, Belravan.getFeedServer().downVoteFeedAnswer(feedDownvoteAnswer, accessToken, profileId, feed.getNotificationGroupId(), feed.getId(), answer.getId()), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                //Cancel notification
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.cancel(answer.getId().hashCode());
                Belravan.setExpandedNotificationStyle(answer.getId(),null);
                Belravan.removeExpandedNotificationStyle(answer.getId());

                if (Belravan.getExpandedNotificationStyles().size() == 0)
                {
                    notificationManager.cancel("com.belravan.unnayan.summary".hashCode());
                }

            }

            @Override
            public void onTokenRefreshed() {
                // Re-entering this method reads the refreshed token from TokenSecurityUtility.
                downVoteAnswer(profileId, feed, answer);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                Toast.makeText(FeedUpVoteService.this, "Failed to downvote answer", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                Toast.makeText(FeedUpVoteService.this, "Failed to downvote answer", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {
                Toast.makeText(FeedUpVoteService.this, "Failed to downvote answer", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSpecialSuccess(String statusCode) {

            }


        });

    }
}
