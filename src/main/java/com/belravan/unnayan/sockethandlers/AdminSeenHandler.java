/*
 * Handles the socket event telling a sender that admins have seen a message. It reads the message
 * id and the new seen count and compares that count with the one stored in the message database.
 * The database is updated and a MessageViewCountUpdatedEvent is posted only when the new count is
 * not lower than the stored one. Once the payload parses, it is echoed back to the server as
 * "ad_seen_ack".
 */
package com.belravan.unnayan.sockethandlers;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.eventbus.MessageViewCountUpdatedEvent;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminSeenHandler {

    static final String TAG = "AdminSeenHandler";

    public static Emitter.Listener onAdminSeen = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onAdminSeen");
            // One database handle is used for both fetching and updating the count.
            SQLiteDatabase message_database = MessageDbHelper.getInstance().getMyReadableDataBase();
            try {
                JSONObject from_server_object = (JSONObject) args[0];
                String mid = from_server_object.getString("mid");
                Integer count = from_server_object.getInt("count");
                Integer presentCount = GroupMessageContract
                        .fetchMessageViewCount(message_database, mid);
                Log.v(TAG, "This is the count for mid : " + mid + ", count : " + count);
                // Counts only move forward. With 5 stored, an incoming 3 is ignored, while an
                // incoming 5 is written again and the event is posted.
                if (presentCount > count) {
                    Log.v(TAG, "The previous count for this message was more than what I just got now!");
                } else if (GroupMessageContract.updateMessageViewCount(message_database, mid, count) == 1) {
                    Log.v(TAG, "Updated the view count to " + count.toString());
                    //Update the UI directly
                    EventBus.getDefault().post(new MessageViewCountUpdatedEvent(mid, count));
                } else {
                    Log.e(TAG, "There was an error in updating the message view count in the message table");
                }
                // The ack goes out even when the count was ignored or the update failed, and it
                // sends back the server's own payload.
                SocketHelper.getInstance().getSocket().emit("ad_seen_ack", from_server_object, new Ack() {
                            @Override
                            public void call(Object... acknowledgement_arguments) {
                                SocketInterceptor.logEventSent("ad_seen_ack");
                                Log.v("TAG", "I got a callback for the acknowledgement I sent to the server, for admin seen");
                            }
                        }
                );
            } catch (JSONException e) {
                // A payload missing mid or count ends here without an ack.
                Log.e(TAG, "There was an error parsing the admin seen event");
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };
}
