/*
 * Adds or removes a bookmark on a feed question in the background and reports the outcome to the
 * rest of the app. startActionBookmark, or the PendingIntent from buildActionUpVoteIntent, packs
 * the request into an Intent. onHandleIntent unpacks it, filling defaults for any missing extras,
 * and handleActionQuestionBookmark routes it to bookmarkQuestion or removeBookmarkQuestion. Each
 * sends one server call through ServerInterface.doServerCall, and its listener posts a
 * FeedBookmarkEvent on EventBus. On success it also clears that feed's notification and its entry
 * in Belravan's expanded-notification styles, and it repeats the same call after a token refresh.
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
import com.belravan.unnayan.eventbus.FeedBookmarkEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.feed.Feed;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class FeedBookmarkService extends IntentService {

    /**
     * The only action onHandleIntent acts on; intents with any other action are dropped without a
     * server call.
     */
    private static final String ACTION_BOOKMARK = "com.belravan.unnayan.service.action.BOOKMARK";


    private static final String EXTRA_PROFILE_ID = "com.belravan.unnayan.service.extra.profileId";
    private static final String EXTRA_GROUP_ID = "com.belravan.unnayan.service.extra.groupId";
    private static final String EXTRA_FEED = "com.belravan.unnayan.service.extra.feed";
    private static final String EXTRA_DO_BOOKMARK = "com.belravan.unnayan.service.extra.doupvote";
    private static final String EXTRA_LIST_POSITION = "com.belravan.unnayan.service.extra.position";
    private static final String EXTRA_SCREEN_FROM = "com.belravan.unnayan.service.extra.screen.from";
    /**
     * Screen codes sent as EXTRA_SCREEN_FROM and passed back in each FeedBookmarkEvent.
     * EXTRA_SCREEN_NO_SCREEN is the default when the extra is absent, and it is what turns on the
     * progress and failure toasts.
     */
    public static final int EXTRA_SCREEN_LIST = 456;
    public static final int EXTRA_SCREEN_BOOKMARK = 457;
    public static final int EXTRA_SCREEN_NO_SCREEN = -99;
    /**
     * Default position when no list position was supplied, as with intents from
     * buildActionUpVoteIntent.
     */
    public static final int EXTRA_POSITION_INVALID = -100;

    /**
     * Name for the IntentService worker thread; intents are handled one at a time on that thread.
     */
    public FeedBookmarkService() {
        super("FeedUpVoteService");
    }

    /**
     * Starts the service for one bookmark change. doBookmark true adds the bookmark and false
     * removes it.
     */
    public static void startActionBookmark(Context context, String profileId, String groupId, Feed feed, int position, int screenFrom, boolean doBookmark) {
        Intent intent = new Intent(context, FeedBookmarkService.class);
        intent.setAction(ACTION_BOOKMARK);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_DO_BOOKMARK, doBookmark);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_LIST_POSITION, position);
        intent.putExtra(EXTRA_SCREEN_FROM, screenFrom);
        context.startService(intent);
    }

    /**
     * Unlike startActionBookmark, this puts no group id, position or screen extras. onHandleIntent
     * therefore sees EXTRA_POSITION_INVALID and EXTRA_SCREEN_NO_SCREEN, so toasts are shown and
     * the feed keeps the group id it was parcelled with.
     */
    public static PendingIntent buildActionUpVoteIntent(Context context, String profileId, Feed feed, boolean doBookmark) {
        Intent intent = new Intent(context, FeedBookmarkService.class);
        intent.setAction(ACTION_BOOKMARK);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_DO_BOOKMARK, doBookmark);
        intent.putExtra(EXTRA_PROFILE_ID, profileId);
        // The request code is the feed id's hashCode, so each feed gets its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces any earlier one for that feed, so the doBookmark value and
        // extras of the latest build win. The same hash is the notification id cancelled on
        // success.
        return PendingIntent.getService(context, feed.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an intent with an unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_BOOKMARK.equals(action)) {
                Feed feed = intent.getParcelableExtra(EXTRA_FEED);
                // A missing flag reads as false, which routes the request to removal.
                boolean doBookmark = intent.getBooleanExtra(EXTRA_DO_BOOKMARK, false);
                String profileId = intent.getStringExtra(EXTRA_PROFILE_ID);
                String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
                int positionInList = intent.getIntExtra(EXTRA_LIST_POSITION, EXTRA_POSITION_INVALID);
                int screenFrom = intent.getIntExtra(EXTRA_SCREEN_FROM, EXTRA_SCREEN_NO_SCREEN);
                // The feed's group id is overwritten only when the caller supplied one;
                // startActionBookmark may pass null, leaving the parcelled value in place.
                if (groupId != null) {
                    feed.setNotificationGroupId(groupId);
                }
                handleActionQuestionBookmark(profileId, feed, positionInList, screenFrom, doBookmark);
            }
        }
    }

    /**
     * Chooses add or remove from doBookmark. The start toast appears only when no screen was
     * given, which is the path taken by the notification PendingIntent.
     */
    private void handleActionQuestionBookmark(String profileId, final Feed feed, final int positionInList, final int screenFrom, boolean doBookmark) {
        if (doBookmark) {
            if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                Toast.makeText(this, "Adding question to bookmarks", Toast.LENGTH_SHORT).show();
            }
            bookmarkQuestion(profileId, feed, positionInList, screenFrom);
        } else {
            if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                Toast.makeText(this, "Removing question from bookmarks", Toast.LENGTH_SHORT).show();
            }
            removeBookmarkQuestion(profileId, feed, positionInList, screenFrom);
        }
    }

    private synchronized void bookmarkQuestion(final String profileId, final Feed feed, final int positionInList, final int screenFrom) {
        // The token is read on every attempt, so the retry from onTokenRefreshed sends the
        // refreshed token rather than the stale one.
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String bookmarkURL = getString(R.string.FEED_BOOKMARK_QUESTION);
        // The request sends the URL from resources, the token, the profile id, the feed's group id
        // and the feed id. The group id may have been set in onHandleIntent.
        ServerInterface.doServerCall(this, Belravan.getFeedServer().bookmarkQuestion(bookmarkURL, accessToken, profileId, feed.getNotificationGroupId(), feed.getId()), new ServerCallListener() {
            @Override
            public void onSpecialSuccess(String objectId) {

            }

            @Override
            public void onSuccess(Response response) {
                // Success event; its first argument is true here and false in the remove path's
                // success event.
                EventBus.getDefault().post(new FeedBookmarkEvent(true, true, feed, positionInList, screenFrom));
                NotificationManagerCompat.from(getApplicationContext()).cancel(feed.getId().hashCode());
                // The style entry for this feed is cleared and then removed. Both must finish
                // before the size check below, or the summary notification would outlive its last
                // entry.
                Belravan.setExpandedNotificationStyle(feed.getId(), null);
                Belravan.removeExpandedNotificationStyle(feed.getId());
                // Drop the summary notification once no expanded notifications remain
                if (Belravan.getExpandedNotificationStyles().size() == 0) {
                    // The summary notification's id is the hashCode of a fixed tag string.
                    NotificationManagerCompat.from(getApplicationContext()).cancel("com.belravan.unnayan.summary".hashCode());
                }
            }

            @Override
            public void onTokenRefreshed() {
                // Re-enters with the same arguments, so each token refresh reported by the
                // listener triggers one more full attempt.
                bookmarkQuestion(profileId, feed, positionInList, screenFrom);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Failure event with the error; its first argument is false, the reverse of what
                // onSuccess posts. The failure toast here is shown for every screen, unlike the
                // remove path.
                EventBus.getDefault().post(new FeedBookmarkEvent(false, feed, e, positionInList, screenFrom));
                Toast.makeText(FeedBookmarkService.this, "Failed to bookmark question", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                EventBus.getDefault().post(new FeedBookmarkEvent(false, feed, e, positionInList, screenFrom));
                Toast.makeText(FeedBookmarkService.this, "Failed to bookmark question", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {
                // With no network there is no server exception, so a plain Exception is built from
                // the no-internet string resource for the event.
                EventBus.getDefault().post(new FeedBookmarkEvent(false, feed, new Exception(getString(R.string.no_internet_found_longer)), positionInList, screenFrom));
                Toast.makeText(FeedBookmarkService.this, "Failed to bookmark question", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Mirrors bookmarkQuestion with the remove URL and remove request. It shows failure toasts
     * only when no screen was given.
     */
    private synchronized void removeBookmarkQuestion(final String profileId, final Feed feed, final int positionInList, final int screenFrom) {
        Log.d("feedVoting", "handleActionQuestionBookmark: false");
        // Token fetched per attempt, as in bookmarkQuestion, so the retry after a refresh uses the
        // new one.
        String accessToken = TokenSecurityUtility.getAccessToken(this);
        String bookmarkURL = getString(R.string.FEED_REMOVE_BOOKMARK_QUESTION);
        ServerInterface.doServerCall(this, Belravan.getFeedServer().removeBookmarkQuestion(bookmarkURL, accessToken, profileId, feed.getNotificationGroupId(), feed.getId()), new ServerCallListener() {
            @Override
            public void onSpecialSuccess(String objectId) {

            }

            @Override
            public void onSuccess(Response response) {
                // Success event with false as its first argument, the reverse of the add path;
                // notification cleanup then matches bookmarkQuestion.
                EventBus.getDefault().post(new FeedBookmarkEvent(false, true, feed, positionInList, screenFrom));
                NotificationManagerCompat.from(getApplicationContext()).cancel(feed.getId().hashCode());
                Belravan.setExpandedNotificationStyle(feed.getId(), null);
                Belravan.removeExpandedNotificationStyle(feed.getId());
                // Drop the summary notification once no expanded notifications remain
                if (Belravan.getExpandedNotificationStyles().size() == 0) {
                    NotificationManagerCompat.from(getApplicationContext()).cancel("com.belravan.unnayan.summary".hashCode());
                }
            }

            @Override
            public void onTokenRefreshed() {
                // Same-argument retry after a token refresh, re-reading the token.
                removeBookmarkQuestion(profileId, feed, positionInList, screenFrom);
            }

            @Override
            public void onGenericFailure(GenericException e) {
                // Failure events on this path carry true as their first argument, the reverse of
                // this path's success event.
                EventBus.getDefault().post(new FeedBookmarkEvent(true, feed, e, positionInList, screenFrom));
                // Skipped when a screen code was given, so the listening screen handles the
                // failure itself.
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedBookmarkService.this, "Failed to remove question from bookmark", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                EventBus.getDefault().post(new FeedBookmarkEvent(true, feed, e, positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedBookmarkService.this, "Failed to remove question from bookmark", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNoNetworkFound() {
                // No-network failure wraps the string resource message in a plain Exception, as in
                // bookmarkQuestion.
                EventBus.getDefault().post(new FeedBookmarkEvent(true, feed, new Exception(getString(R.string.no_internet_found_longer)), positionInList, screenFrom));
                if (screenFrom == EXTRA_SCREEN_NO_SCREEN) {
                    Toast.makeText(FeedBookmarkService.this, "Failed to remove question from bookmark", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
