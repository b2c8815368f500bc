/*
 * Handles socket "extra" events, which are server-side actions on messages that already exist. The
 * handler reads the event's mid, gid and action, then lists every local profile subscribed to that
 * group. If no profile is subscribed, the event is dropped with no acknowledgement. Action type 19
 * applies an edit: it deletes the message's local media and attachment files, saves the new body
 * and type, and posts a GroupMessageContentUpdatedEvent when the content really changed. Every
 * other action type is acknowledged without processing. Acks go out once per matching profile
 * through sendExtraSpecialAck, except when the database update fails, which leaves the event
 * unacknowledged.
 */
package com.belravan.unnayan.sockethandlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.eventbus.GroupMessageContentUpdatedEvent;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.GroupChatFileDetail;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the central Extra event handler.
 * <p>
 * To add a new type of Extra event, for instance - Kudos like messages,
 * One needs to add a new case statement, process it correspondingly, and then
 * Send back the acknowledgement to the server that you processed the event safely
 */
public class ExtraEventHandler {

    private static final String TAG = ProfileEventHandlers.class.getSimpleName();
    /**
     * Read once when the class loads, so the application singleton must exist before this handler
     * is first used.
     */
    private static Context context = Belravan.getInstance().getApplicationContext();


    public static Emitter.Listener onExtraEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onExtraEventReceived");
            // Declared before the try so that the JSONException handler can log the raw payload.
            JSONObject from_server_object = null;
            try {
                from_server_object = (JSONObject) args[0];
                String mid = from_server_object.getString("mid");
                String recipientId = from_server_object.getString("pid");
                String groupId = from_server_object.getString("gid");
                JSONObject action = from_server_object.getJSONObject("actn");
                // The action type arrives as a string. A value that is not a number throws
                // NumberFormatException, which the general catch below logs.
                Integer actionType = Integer.parseInt(action.getString("t"));
                JSONObject actionData = action.getJSONObject("d");

                ArrayList<String> profiles = new ArrayList<>();
                Profile profileArray[] = SharedPref.getParsedProfiles(context,
                        SharedPref.getAccountId(context)
                );
                // Every matching profile is collected. For example, two local profiles that both
                // belong to the group produce two acks later.
                for (int i = 0; i < profileArray.length; i++) {
                    Group groupsInThisProfile[] = profileArray[i].getGroups();
                    for (int j = 0; j < profileArray[i].getGroups().length; j++) {
                        if (groupsInThisProfile[j].getId().contentEquals(groupId)) {
                            // If true, that means I am subscribed to the send group for whom this is an extra event
                            profiles.add(profileArray[i].getId());
                        }
                    }
                }
                if (profiles.size() == 0) {
                    Log.e(TAG,
                            "Critical! Wrong notification forwarding probably! " +
                                    "I did not find PID & GID stored locally for this notification"
                    );
                    // Returning here means the event is never acknowledged.
                    return;
                }
                switch (actionType) {
                    // Message modified on the server
                    case 19:
                        String bodyText = actionData.getString("nbody");
                        // This is the id of the edited message, which can differ from the event's
                        // own mid that gets acknowledged.
                        String MID = actionData.getString("mid");
                        Integer messageType = Integer.parseInt(actionData.getString("ntype"));
                        SQLiteDatabase database = MessageDbHelper.getInstance().getMyWritableDataBase();
                        GroupChat messageToBeChanged = GroupMessageContract.fetchMessageById(database, MID);
                        // A message that is not stored locally is skipped, and the event is still
                        // acknowledged below.
                        if (messageToBeChanged != null) {
                            // The old media copy is removed so the edited message does not keep
                            // showing stale content. The broadcast reports each deleted file.
                            if (messageToBeChanged.getLocalMediaPath() != null && !messageToBeChanged.getLocalMediaPath().isEmpty()) {
                                File file = new File(messageToBeChanged.getLocalMediaPath());
                                if (file.exists()) {
                                    if (file.canWrite()) {
                                        if (file.delete()) {
                                            Belravan.getInstance().callFileDeletedBroadcast(file);
                                            Log.d(TAG, MID + "'s file deleted successfully");
                                        } else {
                                            Log.d(TAG, MID + "'s file not able to delete!");
                                        }
                                    } else {
                                        Log.d(TAG, MID + "'s file - doesn't have write permissions");
                                    }
                                } else
                                    Log.d(TAG, MID + "'s file doesn't exist so not deleting!");
                            }
                            // The same removal is applied to the attachment's local copy. The file
                            // object text is cleared whenever a local path is set, even if
                            // deleting the file failed.
                            GroupChatFileDetail groupChatFileDetail = messageToBeChanged.getGroupChatFileDetail();
                            if (groupChatFileDetail != null) {
                                if (groupChatFileDetail.getURLLocal() != null && !groupChatFileDetail.getURLLocal().isEmpty()) {
                                    File file = new File(groupChatFileDetail.getURLLocal());
                                    if (file.exists()) {
                                        if (file.canWrite()) {
                                            if (file.delete()) {
                                                Belravan.getInstance().callFileDeletedBroadcast(file);
                                                Log.d(TAG, MID + "'s file deleted successfully");
                                            } else {
                                                Log.d(TAG, MID + "'s file not able to delete!");
                                            }
                                        } else {
                                            Log.d(TAG, MID + "'s file - doesn't have write permissions");
                                        }
                                    } else
                                        Log.d(TAG, MID + "'s file doesn't exist so not deleting!");
                                    GroupMessageContract.updateMessageFileObjectText(database, MID, null);
                                }
                            }


                            int messageStatusChangedNumberRows = GroupMessageContract.updateMessage(
                                    database,
                                    MID,
                                    bodyText,
                                    messageType);
                            // Any row count other than one ends the handler before the acks are
                            // sent.
                            if (messageStatusChangedNumberRows != 1) {
                                Log.e(TAG, "Failed to update the message in local database. mid = " + MID);
                                return;
                            } else {
                                Boolean postToEventBus = true;
                                // For text messages (type 1), an unchanged body posts no UI event.
                                // Every other type always posts one.
                                if (messageType == 1) {
                                    if (messageToBeChanged.getTextMessage().contentEquals(bodyText)) {
                                        postToEventBus = false;
                                    }
                                }
                                // Update the UI straight away.
                                if (postToEventBus) {
                                    EventBus.getDefault().post(new GroupMessageContentUpdatedEvent(
                                            MID, groupId, bodyText, messageType));
                                }
                            }
                        }
                        // Send a socket ack because we were able to successfully process the message
                        for (String profileId : profiles) {
                            sendExtraSpecialAck(profileId, mid);
                        }
                        break;
                    default:
                        // Action types not handled here are still acknowledged, so they are
                        // treated as processed.
                        for (String profileId : profiles) {
                            sendExtraSpecialAck(profileId, mid);
                        }
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, from_server_object.toString());
                Log.e(TAG, "Error in processing the extra event");
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };

    /**
     * Sends "gm_ack" with the message id and recipient profile id. The Ack callback only logs. put
     * can throw JSONException, which the listener's catch handles.
     */
    public static void sendExtraSpecialAck(String recipientId, final String messageId) throws JSONException {
        JSONObject serverAckObject = new JSONObject();
        serverAckObject.put("mid", messageId);
        serverAckObject.put("rid", recipientId);

        final String event = "gm_ack";
        SocketHelper.getInstance().getSocket().emit(
                event,
                serverAckObject,
                new Ack() {
                    @Override
                    public void call(Object... acknowledgement_arguments) {
                        SocketInterceptor.logEventSent(event);
                        Log.v("TAG", "I got a callback for the acknowledgement I sent to the server + mid : " + messageId);
                    }
                }
        );
    }

}
