/*
 * Handles the socket event that switches a group plugin on or off. The handler stores the enabled
 * flag for the group at once, then builds an ack object from the account id and the event's gid,
 * id and state. If a local profile belongs to the group, it clears that profile's cached plugin
 * data and asks the server again through silentGroupPluginCall. In that case "plg_ack" is sent
 * only from the call's second callback. If no profile matches, the ack is sent straight away.
 */
package com.belravan.unnayan.sockethandlers;

import android.content.Context;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles plugin activation events: stores the plugin state, refreshes the
 * group's plugin data and acknowledges the event to the server.
 */
public class PluginEventHandler {

    static final String TAG = AdminSeenHandler.class.getSimpleName();

    public static Emitter.Listener onPluginActivationEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onPluginActivationEvent");
            JSONObject from_server_object = (JSONObject) args[0];
            // optString and optInt return defaults, so missing fields give an empty gid or id and
            // a state of 0 instead of an exception.
            String GID = from_server_object.optString("gid", "");
            String ID = from_server_object.optString("id", "");
            Integer state = from_server_object.optInt("state", 0);
            // A state of 1 means the plugin is active
            final Boolean isActive = state == 1;
            // The flag is saved before the profile lookup, so it is stored even when no local
            // profile belongs to the group.
            SharedPref.setIsGroupPluginEnabled(Belravan.getInstance().getApplicationContext() ,GID,isActive);
            final JSONObject ackObject = new JSONObject();
            try {
                Context context = Belravan.getInstance().getApplicationContext();
                ackObject.put("aid", SharedPref.getAccountId(context));
                ackObject.put("gid", GID);
                ackObject.put("id", ID);
                ackObject.put("state", state);

                Profile profileArray[] = SharedPref.getParsedProfiles(context,
                        SharedPref.getAccountId(context));
                String pid = null;
                // The last matching profile wins. If profiles A and B are both in the group, pid
                // ends up as B.
                for (int i = 0; i < profileArray.length; i++) {
                    Group groupsInThisProfile[] = profileArray[i].getGroups();
                    for (int j = 0; j < profileArray[i].getGroups().length; j++) {
                        if (groupsInThisProfile[j].getId().contentEquals(GID)) {
                            pid = profileArray[i].getId();
                        }
                    }
                }
                if (pid != null) {
                    SharedPref.removeGroupPluginCache(context, pid, GID);
                    // The first callback does nothing and the second sends the ack, so the
                    // acknowledgement waits for the second callback to run.
                    ServerInterface.silentGroupPluginCall(
                        context,
                        pid,
                        GID,
                        new GenericMethodCallback() {
                        @Override
                        public void run(Object... arguments) {

                        }
                    },
                    new GenericMethodCallback() {
                        @Override
                        public void run(Object... arguments) {
                            SocketHelper.getInstance().getSocket().emit("plg_ack", ackObject, new Ack() {
                                        @Override
                                        public void call(Object... acknowledgement_arguments) {
                                            SocketInterceptor.logEventSent("plg_ack");
                                            Log.v("TAG", "I got a callback for the acknowledgement I sent to the server, for plugin activation event");
                                        }
                                    }
                            );
                        }
                    });
                }
                else {
                    // With no local profile in the group, nothing is refreshed and the event is
                    // acknowledged at once.
                    SocketHelper.getInstance().getSocket().emit("plg_ack", ackObject, new Ack() {
                                @Override
                                public void call(Object... acknowledgement_arguments) {
                                    SocketInterceptor.logEventSent("plg_ack");
                                    Log.v("TAG", "I got a callback for the acknowledgement I sent to the server, for plugin activation event");
                                }
                            }
                    );
                }
            } catch (JSONException e) {
                // A failure while building the ack object ends the handler without sending any
                // acknowledgement.
                return;
            }
        }
    };
}
