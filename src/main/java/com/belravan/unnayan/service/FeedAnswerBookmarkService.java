/*
 * Sends a bookmark or un-bookmark request for a feed answer to the feed server from a background
 * service. Requests arrive through startActionBookmark, which also carries list position, screen
 * and group id, or through a PendingIntent built by buildActionBookmarkIntent, which carries only
 * the feed, answer, profile and flag. onHandleIntent unpacks the extras and routes to
 * bookmarkAnswer or removeBookmarkAnswer. Each outcome is posted as a FeedBookmarkEvent on the
 * default EventBus, with the position and screen, so subscribers can update the matching item. A
 * successful call also clears that answer's notification and, once no expanded styles remain, the
 * summary notification.
 */
package com.belravan.unnayan.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.FeedBookmarkEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.model.feed.FeedAnswer;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class FeedAnswerBookmarkService extends IntentService {
    private static final String ACTION_BOOKMARK = "com.belravan.unnayan.service.action.feed.answer.BOOKMARK";


    private static final String EXTRA_FEED = "com.belravan.unnayan.service.extra.feed.answer.feed";
    private static final String EXTRA_FEED_ANSWER = "com.belravan.unnayan.service.extra.feed.answer.feed.answer";
    private static final String EXTRA_PROFILE_ID = "com.belravan.unnayan.service.extra.feed.answer.profileId";
    private static final String EXTRA_GROUP_ID = "com.belravan.unnayan.service.extra.feed.answer.groupId";
    private static final String EXTRA_DO_BOOKMARK = "com.belravan.unnayan.service.extra.feed.answer.do.bookmark";
    private static final String EXTRA_LIST_POSITION = "com.belravan.unnayan.service.feed.answer.extra.position";
    private static final String EXTRA_SCREEN_FROM = "com.belravan.unnayan.service.extra.feed.answer.screen.from";


    /**
     * Sentinel screen value used when the intent has no screen extra, which is the case for every
     * PendingIntent built here. Under this value the service shows its own toasts for progress and
     * removal failures.
     */
    public static final int EXTRA_SCREEN_NO_SCREEN = -99;
    public static final int EXTRA_SCREEN_LIST = 456;
    public static final int EXTRA_SCREEN_BOOKMARK = 457;
    public static final int EXTRA_SCREEN_FOLLOWS = 458;


    /**
     * Default position for intents with no position extra, such as those built by
     * buildActionBookmarkIntent.
     */
    public static final int EXTRA_POSITION_INVALID = -100;


    public FeedAnswerBookmarkService() {
        super("FeedAnswerBookmarkService");
    }

    /**
     * Queues one request carrying every extra, including position and screen, which are passed
     * back unchanged in the resulting FeedBookmarkEvent.
     */
    public static void startActionBookmark(Context context, String profileId, String groupId, Feed feed, FeedAnswer feedAnswer, int position, int screenFrom, boolean doBookmark) {
        Intent intent = new Intent(context, FeedAnswerBookmarkService.class);
        intent.setAction(ACTION_BOOKMARK);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_FEED_ANSWER, feedAnswer);
        intent.putExtra(EXTRA_DO_BOOKMARK, doBookmark);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_LIST_POSITION, position);
        intent.putExtra(EXTRA_SCREEN_FROM, screenFrom);
        context.startService(intent);
    }

    /**
     * Uses the answer id's hash as the request code. Because PendingIntent matching ignores
     * extras, this keeps different answers from sharing one PendingIntent. FLAG_CANCEL_CURRENT
     * replaces an older one for the same answer, so its extras are current. No group id, position
     * or screen is stored.
     */
    public static PendingIntent buildActionBookmarkIntent(Context ctx, String profileId, Feed feed, FeedAnswer feedAnswer, boolean doBookmark) {
        Intent intent = new Intent(ctx, FeedAnswerBookmarkService.class);
        intent.setAction(ACTION_BOOKMARK);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_FEED_ANSWER, feedAnswer);
        intent.putExtra(EXTRA_DO_BOOKMARK, doBookmark);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);
        return PendingIntent.getService(ctx, feedAnswer.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_BOOKMARK.equals(action)) {
                final Feed feed = intent.getParcelableExtra(EXTRA_FEED);
                final FeedAnswer feedAnswer = intent.getParcelableExtra(EXTRA_FEED_ANSWER);
                final boolean doBookmark = intent.getBooleanExtra(EXTRA_DO_BOOKMARK, false);
                final String profileId = intent.getStringExtra(EXTRA_PROFILE_ID);
                final String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
                // Missing extras fall back to the sentinels, -100 for position and -99 for screen,
                // so receivers can tell a request with no list context.
                final int position = intent.getIntExtra(EXTRA_LIST_POSITION, EXTRA_POSITION_INVALID);
                final int screenFrom = intent.getIntExtra(EXTRA_SCREEN_FROM, EXTRA_SCREEN_NO_SCREEN);
                // A group id is only present for requests queued with startActionBookmark.
                // Otherwise the feed keeps the notification group id it was parcelled with, and
                // that value is sent to the server.
                if (groupId != null) {
                    feed.setNotificationGroupId(groupId);
                }
                handleActionAnswerBookmark(profileId, feed, feedAnswer, position, screenFrom, doBookmark);
            }
        }
    }

    private void handleActionAnswerBookmark(String profileId, Feed feed, FeedAnswer feedAnswer, int position, int screenFrom, boolean doBookmark) {

        // A toast is shown only when no screen is given, because in that case no visible list
        // reports the action.
        if (doBookmark) {
            if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                Toast.makeText(this, "Bookmarking this answer", Toast.LENGTH_SHORT).show();
            }
            bookmarkAnswer(profileId, feed, feedAnswer, position, screenFrom);
        } else {
            if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                Toast.makeText(this, "Removing answer from bookmarks", Toast.LENGTH_SHORT).show();
            }
            removeBookmarkAnswer(profileId, feed, feedAnswer, position, screenFrom);
        }
    }

    /**
     * The token is read on each call, so the retry from onTokenRefreshed sends the refreshed token
     * with identical arguments.
     */
    private synchronized void bookmarkAnswer(final String profileId, final Feed feed, final FeedAnswer answer, final int positionInList, final int screenFrom) {
        String token = TokenSecurityUtility.getAccessToken(getApplicationContext());
        final String actionApi = getString(R.string.FEED_BOOKMARK_ANSWER);
        ServerInterface.doServerCall(this, Belravan.getFeedServer()
                .bookmarkAnswer(actionApi, token, profileId, feed.getNotificationGroupId(), feed.getId(), answer.getId()), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // The event carries the answer, position and screen, so the originating list can
                // update that item.
                EventBus.getDefault().post(new FeedBookmarkEvent(true, true, answer, positionInList, screenFrom));
                // The answer's notification is cancelled by the answer id's hash, then its
                // expanded style entry is cleared and removed.
                NotificationManagerCompat.from(getApplicationContext()).cancel(answer.getId().hashCode());
                Belravan.setExpandedNotificationStyle(answer.getId(), null);
                Belravan.removeExpandedNotificationStyle(answer.getId());
                // When the style collection is empty, the group summary notification, keyed by the
                // hash of the summary string, is cancelled too.
                if (Belravan.getExpandedNotificationStyles().size() == 0) {
                    //remove summary
                    NotificationManagerCompat.from(getApplicationContext()).cancel("com.belravan.unnayan.summary".hashCode());
                }
            }

            @Override
            public void onTokenRefreshed() {
                bookmarkAnswer(profileId, feed, answer, positionInList, screenFrom);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Failure events pass false, the opposite of the requested bookmark. This handler
                // and the two below always show a toast, whatever the screen.
                EventBus.getDefault().post(new FeedBookmarkEvent(false, answer, e, positionInList, screenFrom));
                Toast.makeText(FeedAnswerBookmarkService.this, "Failed to bookmark answer", Toast.LENGTH_SHORT).show();

            }


            @Override
            public void onFailedCustom(GeneralException e) {
                EventBus.getDefault().post(new FeedBookmarkEvent(false, answer, e, positionInList, screenFrom));
                Toast.makeText(FeedAnswerBookmarkService.this, "Failed to bookmark answer", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNoNetworkFound() {
                // The exception wraps a string resource so subscribers receive a readable message
                // for the no-network case.
                Exception e = new Exception(getString(R.string.no_internet_found_longer));
                EventBus.getDefault().post(new FeedBookmarkEvent(false, answer, e, positionInList, screenFrom));
                Toast.makeText(FeedAnswerBookmarkService.this, "Failed to bookmark answer", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSpecialSuccess(String response) {

            }
        });
    }


    /**
     * Mirrors bookmarkAnswer with the removal endpoint. Failure events pass true instead of false,
     * and failure toasts are shown only when no screen is given.
     */
    private synchronized void removeBookmarkAnswer(String profileId, final Feed feed, final FeedAnswer answer, final int positionInList, final int screenFrom) {
        String token = TokenSecurityUtility.getAccessToken(this);
        final String actionApi = getString(R.string.FEED_REMOVE_BOOKMARK_ANSWER);
        ServerInterface.doServerCall(this, Belravan.getFeedServer()
                .removeBookmarkAnswer(actionApi, token, profileId, feed.getNotificationGroupId(), feed.getId(), answer.getId()), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // The success event passes false as its first flag, where bookmarkAnswer passes
                // true; the notification cleanup is the same.
                EventBus.getDefault().post(new FeedBookmarkEvent(false, true, answer, positionInList, screenFrom));
                NotificationManagerCompat.from(getApplicationContext()).cancel(answer.getId().hashCode());
                Belravan.setExpandedNotificationStyle(answer.getId(), null);
                Belravan.removeExpandedNotificationStyle(answer.getId());
                if (Belravan.getExpandedNotificationStyles().size() == 0) {
                    //remove summary
                    NotificationManagerCompat.from(getApplicationContext()).cancel("com.belravan.unnayan.summary".hashCode());
                }
            }

            @Override
            public void onTokenRefreshed() {
                // Retries with identical arguments; the new call reads the refreshed access token.
                removeBookmarkAnswer(profileId, feed, answer, positionInList, screenFrom);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // The failure event passes true, the opposite of the requested removal, together
                // with the error, position and screen.
                EventBus.getDefault().post(new FeedBookmarkEvent(true, answer, e, positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedAnswerBookmarkService.this, "Failed to remove answer from bookmark", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailedCustom(GeneralException e) {
                EventBus.getDefault().post(new FeedBookmarkEvent(true, answer, e, positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedAnswerBookmarkService.this, "Failed to remove answer from bookmark", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNoNetworkFound() {
                // The no-network error carries the same string resource message that
                // bookmarkAnswer uses.
                Exception e = new Exception(getString(R.string.no_internet_found_longer));
                EventBus.getDefault().post(new FeedBookmarkEvent(true, answer, e, positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedAnswerBookmarkService.this, "Failed to remove answer from bookmark", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSpecialSuccess(String response) {

            }
        });
    }

}
