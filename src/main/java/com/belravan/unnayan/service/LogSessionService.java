/*
 * Sends a single session event, made of an event name, a page URL and a referral, to the server in
 * the background, without any feedback to the caller. startActionLog packs the three values into
 * an intent for the queued worker thread. onHandleIntent unpacks them, and handleActionLog adds
 * the current session id from Belravan and the device id from SharedPref before making the server
 * call.
 */
package com.belravan.unnayan.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.SharedPref;

import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LogSessionService extends IntentService {
    /**
     * This is the only action handled; onHandleIntent drops intents with any other action.
     */
    private static final String ACTION_LOG = "com.belravan.unnayan.service.action.LOG";

    private static final String EXTRA_EVENT_NAME = "com.belravan.unnayan.service.extra.NAME";
    private static final String EXTRA_PAGE_URL = "com.belravan.unnayan.service.extra.page_url";
    private static final String EXTRA_PAGE_REFERRAL = "com.belravan.unnayan.service.extra.referral";

    public LogSessionService() {
        super("LogSessionService");
    }

    /**
     * Starts this service to log a session event with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionLog(Context context, String eventName, String pageUrl, String referral) {
        // Any of the three values may be null; a null is read back as null and passed on to the
        // server call.
        Intent intent = new Intent(context, LogSessionService.class);
        intent.setAction(ACTION_LOG);
        intent.putExtra(EXTRA_EVENT_NAME, eventName);
        intent.putExtra(EXTRA_PAGE_URL, pageUrl);
        intent.putExtra(EXTRA_PAGE_REFERRAL, referral);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOG.equals(action)) {
                final String eventName = intent.getStringExtra(EXTRA_EVENT_NAME);
                final String pageUrl = intent.getStringExtra(EXTRA_PAGE_URL);
                final String referral = intent.getStringExtra(EXTRA_PAGE_REFERRAL);
                handleActionLog(eventName, pageUrl, referral);
            }
        }
    }

    /**
     * Sends the session event to the server; the result is ignored.
     */
    private void handleActionLog(String eventName, String pageUrl, String referral) {

        // The session id is read when the intent is handled, not when it was queued, so an event
        // queued before the session id changes is sent with the newer id.
        String sessionId = Belravan.getSessionId();
        // logSessionEvent takes its arguments as session id, event name, device id, referral, then
        // page URL, which differs from the order startActionLog takes them in.
        ServerInterface.doServerCall(this,
                Belravan.getServer()
                        .logSessionEvent(
                                sessionId,
                                eventName,
                                SharedPref.getDeviceId(this),
                                referral,
                                pageUrl
                        ),
                new ServerCallListener() {
                    // Every callback is empty: a failed or offline send is dropped, and
                    // onTokenRefreshed does not resend the event.
                    @Override
                    public void onSuccess(Response response) {

                    }

                    @Override
                    public void onTokenRefreshed() {

                    }

                    @Override
                    public void onGenericFailure(GenericException e) {

                    }

                    @Override
                    public void onFailedCustom(GeneralException genAppFailure) {

                    }

                    @Override
                    public void onNoNetworkFound() {

                    }

                    @Override
                    public void onSpecialSuccess(String statusCode) {

                    }
                });

    }
}
