/*
 * Socket listeners that apply server-pushed profile changes (delete, create, rename, picture
 * change, picture removal) to local storage and confirm each handled message by emitting gm_ack
 * with its mid. Every listener reads the same envelope: mid, an envelope pid, and actn holding a
 * numeric type t and a payload d. It then checks the envelope pid against the profile ids stored
 * in SharedPref for the current account. If that check routes the event away, the listener acks at
 * once and does nothing else. Otherwise it acts only on its one expected type, and an unexpected
 * type is dropped without an ack. Failed local writes and exceptions also leave the message
 * unacked, except for the rename, which acks whatever the update returns.
 */
package com.belravan.unnayan.sockethandlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.contract.ProfileContract;
import com.belravan.unnayan.eventbus.ProfileListChangedEvent;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEventHandlers {

    /**
     * Filled once when the class is loaded, so the Belravan application instance must already
     * exist before any handler here is first touched; all listeners share it for SharedPref
     * access.
     */
    private static Context context = Belravan.getInstance().getApplicationContext();
    private final static String TAG = ProfileEventHandlers.class.getSimpleName();


    /**
     * Runs the delete only when the envelope pid belongs to the current account; for other
     * profiles it just acks. The deleted id comes from the payload's pid, not from the envelope
     * pid that was checked.
     */
    public static Emitter.Listener onProfileDelete = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onProfileDelete");
            JSONObject object = null;
            try {
                //get data
                object = (JSONObject) args[0];
                // The JSON text kept here is not read again in this handler.
                String objstr = object.toString();

                //basic data parsing
                String currentAccId = SharedPref.getAccountId(context);
                String mid = object.getString("mid");
                String receivedProId = object.getString("pid");
                JSONObject actionJson = object.getJSONObject("actn");
                // The type arrives as a string and is parsed to an int. A non-numeric value throws
                // NumberFormatException, which the generic catch logs, and no ack is sent.
                Integer actionType = Integer.parseInt(actionJson.getString("t"));
                JSONObject data = actionJson.getJSONObject("d");

                //set of profile id's linked to this account
                Profile[] profiles = SharedPref.getParsedProfiles(context,currentAccId);
                ArrayList<String> proId = new ArrayList<>();
                for(int i=0;i<profiles.length;i++){
                    proId.add(profiles[i].getId());
                }

                // if the profile is not linked to the current account, only acknowledge
                if(!proId.contains(receivedProId)){
                    sendProfilEditSpecialAck(currentAccId,mid);
                    return;
                }


                // An Integer compared with an int literal is unboxed, so this compares values. For
                // example, t "10" passes and any other type falls out of the try block with no
                // ack.
                if (actionType == 10){
                    //do local stuff
                    boolean deleteProfile = SharedPref.deleteProfile(context,SharedPref.getAccountId(context),data.getString("pid"));
                    // ack only after the local change succeeded
                    if(!deleteProfile){
                        // Leaves mid unacknowledged and skips the UI event, so nothing shows the
                        // profile as gone while SharedPref still holds it.
                        return;
                    }

                    //send Ack to server
                    sendProfilEditSpecialAck(currentAccId,mid);

                    //Notify the ui
                    EventBus.getDefault().post(new ProfileListChangedEvent());
                }
            } catch (JSONException e) {
                // The cast on args[0] comes before every call that can throw JSONException, so
                // object is already set here. A payload that is not a JSONObject throws
                // ClassCastException, which the next catch handles instead.
                Log.e(TAG,object.toString());
                Log.e(TAG,"Error in processing the profile create event");
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };


    /**
     * The inverse of the delete gate: it acks and stops when the envelope pid is already linked to
     * the account, and it creates the payload's profile only when it is not.
     */
    public static Emitter.Listener onProfileCreate = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onProfileCreate");
            JSONObject object = null;
            try {
                //get data
                object = (JSONObject) args[0];
                String objstr = object.toString();

                //basic data parsing
                String currentAccId = SharedPref.getAccountId(context);
                String mid = object.getString("mid");
                String receivedProId = object.getString("pid");
                JSONObject actionJson = object.getJSONObject("actn");
                Integer actionType = Integer.parseInt(actionJson.getString("t"));
                JSONObject data = actionJson.getJSONObject("d");

                //first get the profile id and the profile name
                String newProfileId = data.getString("pid"); // id of the profile to be created
                String proName = data.getString("pnam");

                //set of profile id's linked to this account
                Profile[] profiles = SharedPref.getParsedProfiles(context,currentAccId);
                ArrayList<String> proId = new ArrayList<>();
                for(int i=0;i<profiles.length;i++){
                    proId.add(profiles[i].getId());
                }

                // if the profile is linked to the current account, only acknowledge
                if(proId.contains(receivedProId)){
                    sendProfilEditSpecialAck(currentAccId,mid);
                    return;
                }


                if (actionType == 17) {
                    //profile ids already stored for this account
                    Profile[] profiles2 = SharedPref.getParsedProfiles(context,SharedPref.getAccountId(context));
                    ArrayList<String> ids = new ArrayList<>();
                    for(int i=0;i<profiles2.length;i++){
                        ids.add(profiles2[i].getId());
                    }

                    // Name and role are required, so a missing pnam or role throws JSONException
                    // and the message goes unacked. A missing cnam or ppic falls back to an empty
                    // string, and the new profile starts with no groups.
                    Profile profile = new Profile(newProfileId,currentAccId,proName,data.optString("cnam",""),data.getInt("role"),data.optString("ppic",""),new Group[]{});
                    Profile prof[] = {profile};


                    JSONArray ar = new JSONArray();
                    ar.put(profile);


                    if(!ids.contains(newProfileId)) {
                        // The single profile is wrapped in a one-element array because arrayToJson
                        // takes an array. A false result returns before the ack, so the server
                        // gets no gm_ack for this mid.
                        boolean addProfile = SharedPref.addProfile(context, SharedPref.getAccountId(context), Profile.arrayToJson(prof));
                        if (!addProfile) {
                            return;
                        }
                    }

                    //now send Ack to server
                    sendProfilEditSpecialAck(currentAccId,mid);
                }
            } catch (JSONException e) {
                Log.e(TAG,object.toString());
                Log.e(TAG,"Error in processing the profile create event");
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };


        /**
         * Renames a profile in the ProfileContract database table rather than in SharedPref, and
         * only when the envelope pid is not one of the account's stored profiles.
         */
        public static Emitter.Listener onProfileNameEdit = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                SocketInterceptor.logEventReceived("onProfileNameEdit");
                JSONObject object = null;
                try {
                    //get data
                    object = (JSONObject) args[0];
                    String objstr = object.toString();

                    //basic data parsing
                    String currentAccId = SharedPref.getAccountId(context);
                    String mid = object.getString("mid");
                    String receivedProId = object.getString("pid");
                    JSONObject actionJson = object.getJSONObject("actn");
                    Integer actionType = Integer.parseInt(actionJson.getString("t"));
                    JSONObject data = actionJson.getJSONObject("d");


                    //first get the profile id and the new name
                    String renamedProfileId = data.getString("pid"); // id of the profile being renamed
                    String proNewName = data.getString("pnam");

                    //set of profile id's linked to this account
                    Profile[] profiles = SharedPref.getParsedProfiles(context,currentAccId);
                    ArrayList<String> proId = new ArrayList<>();
                    for(int i=0;i<profiles.length;i++){
                        proId.add(profiles[i].getId());
                    }

                    // if the profile is linked to the current account, only acknowledge
                    if(proId.contains(receivedProId)){
                        sendProfilEditSpecialAck(currentAccId,mid);
                        return;
                    }



                    if(actionType == 7){
                        // The row to rename is chosen by the payload's pid.
                        ProfileContract.update(MessageDbHelper.getInstance().getMyReadableDataBase(),
                                renamedProfileId, proNewName);

                        // Sent regardless of what the update returned, so a rename that matched no
                        // row is still acknowledged.
                        sendProfilEditSpecialAck(currentAccId,mid);
                    }
                } catch (JSONException e) {
                    Log.e(TAG,object.toString());
                    Log.e(TAG,"Error in processing the profile name edit event");
                } catch (Exception e) {
                    Log.e(TAG, "error", e);
                }
            }
        };

    /**
     * Changes a picture either in SharedPref or in the database, choosing SharedPref first when
     * the payload pid is stored there. The ack is sent only when the change is recorded.
     */
    public static Emitter.Listener onProfilePicEdit = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onProfilePicEdit");
            JSONObject object = null;
            try {
                //get data
                object = (JSONObject) args[0];
                String objstr = object.toString();

                //basic data parsing
                String currentAccId = SharedPref.getAccountId(context);
                String mid = object.getString("mid");
                String receivedProId = object.getString("pid");
                JSONObject actionJson = object.getJSONObject("actn");
                Integer actionType = Integer.parseInt(actionJson.getString("t"));

                //set of profile id's linked to this account
                Profile[] profiles = SharedPref.getParsedProfiles(context,currentAccId);
                ArrayList<String> proId = new ArrayList<>();
                for(int i=0;i<profiles.length;i++){
                    proId.add(profiles[i].getId());
                }

                // if the profile is linked to the current account, only acknowledge
                if(proId.contains(receivedProId)){
                    sendProfilEditSpecialAck(currentAccId,mid);
                    return;
                }

                if(actionType == 8){
                    JSONObject data = actionJson.getJSONObject("d");
                    String pid = data.getString("pid");
                    String ppic = data.getString("ppic");

                    Boolean profilePicUpdatedInLocal = false;

                    // The lookup uses the payload pid, so a profile can be found here even though
                    // the envelope pid failed the linkage check above.
                    Profile profile = SharedPref.getParsedProfileById(context, currentAccId, pid);
                    if (profile != null) {
                        SharedPref.getProfilePic(context, currentAccId, pid);
                        profilePicUpdatedInLocal = SharedPref.updateProfilePic(context, currentAccId, pid, ppic);
                    } else {
                        SQLiteDatabase db = MessageDbHelper.getInstance().getMyReadableDataBase();
                        Profile tempProfile = ProfileContract.fetchProfile(db, pid);
                        // A profile that is neither in SharedPref nor in the database counts as
                        // done, so the message is acked with nothing changed.
                        if (tempProfile == null) {
                            profilePicUpdatedInLocal = true;
                        } else {
                            tempProfile.getPic();
                            tempProfile.setPic(ppic);
                            long l = ProfileContract.update(db, pid, tempProfile.getProfileName(), tempProfile.getPic());
                            // Success means exactly one row was updated. Zero rows, or more than
                            // one, leaves the message unacked and logs the raw JSON.
                            profilePicUpdatedInLocal = (l == 1);
                        }
                    }

                    if (!profilePicUpdatedInLocal) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, objstr);
                    }

                    if (profilePicUpdatedInLocal) {
                        sendProfilEditSpecialAck(currentAccId, mid);
                    }

                }
            } catch (JSONException e) {
                Log.e(TAG,object.toString());
                Log.e(TAG,"Error in processing the profile name edit event");
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };

    /**
     * Clears a profile's picture in SharedPref or the database, then deletes the old picture file
     * once the cleared value is stored.
     */
    public static Emitter.Listener onProfilePicRemove = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            SocketInterceptor.logEventReceived("onProfilePicRemove");
            JSONObject object = null;
            try {
                //get data
                object = (JSONObject) args[0];
                String objstr = object.toString();

                //basic data parsing
                String currentAccId = SharedPref.getAccountId(context);
                String mid = object.getString("mid");
                String receivedProId = object.getString("pid");
                JSONObject actionJson = object.getJSONObject("actn");
                Integer actionType = Integer.parseInt(actionJson.getString("t"));

                //set of profile id's linked to this account
                Profile[] profiles = SharedPref.getParsedProfiles(context,currentAccId);
                ArrayList<String> proId = new ArrayList<>();
                for(int i=0;i<profiles.length;i++){
                    proId.add(profiles[i].getId());
                }

                // if the profile is linked to the current account, only acknowledge
                if(proId.contains(receivedProId)){
                    sendProfilEditSpecialAck(currentAccId,mid);
                    return;
                }

                if(actionType == 9){
                    JSONObject data = actionJson.getJSONObject("d");
                    String pid = data.getString("pid");

                    Boolean profilePicUpdatedInLocal = false;

                    // Starts empty so the database-miss branch still has a path to pass to File.
                    String pathToOldPic = "";

                    Profile profile = SharedPref.getParsedProfileById(context, currentAccId, pid);
                    if(profile != null){
                        String oldPicPath = null;
                        // The old path is read before updatePicture overwrites it with an empty
                        // string, because it is needed afterwards to find the file.
                        oldPicPath = SharedPref.getProfilePic(context, currentAccId, pid);
                        pathToOldPic = oldPicPath;
                        profilePicUpdatedInLocal = SharedPref.updateProfilePic(context,currentAccId,pid,"");
                    } else {
                        SQLiteDatabase db = MessageDbHelper.getInstance().getMyReadableDataBase();
                        Profile tempProfile = ProfileContract.fetchProfile(db, pid);
                        // The profile was not found anywhere, so pathToOldPic stays empty and the
                        // later delete is called on an empty path.
                        if (tempProfile == null) {
                            profilePicUpdatedInLocal = true;
                        } else {
                            String localPic = tempProfile.getPic();
                            pathToOldPic = localPic;
                            tempProfile.setPic("");

                            // The name is passed back unchanged, so only the picture column
                            // changes in effect. Exactly one updated row counts as success, as in
                            // the picture-edit handler.
                            long l = ProfileContract.update(db, pid, tempProfile.getProfileName(), tempProfile.getPic());
                            profilePicUpdatedInLocal = ( l == 1);
                        }
                    }

                    if (!profilePicUpdatedInLocal) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, objstr);
                    }

                    if (profilePicUpdatedInLocal) {
                        //remove the old picture file, then send Ack to server
                        File file = new File(pathToOldPic);
                        // The delete result is not checked, so a missing or locked file does not
                        // stop the ack that follows.
                        boolean delete = file.delete();
                        sendProfilEditSpecialAck(currentAccId, mid);
                    }

                }
            } catch (JSONException e) {
                Log.e(TAG,object.toString());
                Log.e(TAG,"Error in processing the profile name edit event");
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        }
    };


    /**
     * Builds the acknowledgement payload {mid, raid} that every handler here sends once it has
     * finished with a message. raid carries the current account id, so the server can tell which
     * account received the message.
     */
    public static void sendProfilEditSpecialAck(final String currentAccId, final String mid) throws JSONException {
        JSONObject ack = new JSONObject();
        ack.put("mid", mid);
        ack.put("raid", currentAccId);

        // Emits through the shared SocketHelper socket. The callback runs only when the server
        // answers this emit, not when the packet leaves the device.
        SocketHelper.getInstance().getSocket().emit("gm_ack", ack, new Ack() {
            @Override
            public void call(Object... args) {
                // Logged inside the server's reply callback, so a send that is never answered
                // leaves no sent entry in the interceptor log.
                SocketInterceptor.logEventSent("gm_ack");
                Log.v("TAG", "I got a callback for the acknowledgement I sent to the server + mid : " + mid + ", raid : " + currentAccId);
            }
        });
    }
}
