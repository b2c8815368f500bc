/*
 * Handles group chat traffic over the Socket.IO connection in both directions. Incoming "group
 * message" events are parsed into a GroupChat; for content types 5 and 8, an embedded "actn"
 * object is applied to the group settings in SharedPref first. The message is then written to
 * SQLite, acknowledged per local profile, counted as unseen, and either handed to the open chat
 * screen through EventBus or shown as a notification. Outgoing messages are stored with a pending
 * status, then sent directly or routed through background upload or compression jobs, and their
 * sent status is updated from the server's socket acknowledgement. All methods share the static
 * application context and the SocketHelper singleton socket.
 */
package com.belravan.unnayan.sockethandlers;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.GroupMemberContract;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MessageSeenContract;
import com.belravan.unnayan.contract.ProfileContract;
import com.belravan.unnayan.eventbus.GroupListUpdated;
import com.belravan.unnayan.eventbus.GroupNameChangeEvent;
import com.belravan.unnayan.eventbus.GroupNotificationUpdatedEvent;
import com.belravan.unnayan.eventbus.GroupPermissionChangeEvent;
import com.belravan.unnayan.eventbus.GroupPicChangeEvent;
import com.belravan.unnayan.eventbus.GroupTypeChangeEvent;
import com.belravan.unnayan.eventbus.MessageSentStatusEvent;
import com.belravan.unnayan.eventbus.NewGroupMessageEvent;
import com.belravan.unnayan.helper.DbHelperFunctions;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.jobs.CompressImageFileJob;
import com.belravan.unnayan.jobs.DownloadSingleDocument;
import com.belravan.unnayan.jobs.DownloadSingleFileJob;
import com.belravan.unnayan.jobs.UploadAndSendSingleDocumentJob;
import com.belravan.unnayan.jobs.UploadAndSendSingleImageOrAudioJob;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.GroupChatFileDetail;
import com.belravan.unnayan.model.MessageSeen;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.GroupChatUtility.GroupChatActivityUtility;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;
import com.belravan.unnayan.utility.NetworkTypeHelper;
import com.belravan.unnayan.utility.NotificationUtility;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageHandler {
    /**
     * MediaType.parse returns a parsed type for each of these well-formed literals; the fields are
     * package-private statics, so other classes in this package can refer to them without an
     * instance.
     */
    final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    final static MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    final static MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    final static MediaType MEDIA_TYPE_AAC = MediaType.parse("audio/3gp");


	final private static String TAG = GroupMessageHandler.class.getSimpleName();
    /**
     * Resolved once when the class is loaded, so Belravan.getInstance() must already return a live
     * application instance by then; every handler and helper below reads SharedPref and resources
     * through this single context.
     */
    private static Context context = Belravan.getInstance().getApplicationContext();


	/**
	 * Socket listener for incoming group messages; args[0] must be the event's JSONObject payload.
	 * A failure at any step only logs and returns, so a message that is not stored is also not
	 * acknowledged by this path.
	 */
	public static Emitter.Listener onGroupMessage = new Emitter.Listener() {
	
		@Override
		public void call(Object... args){

            SocketInterceptor.logEventReceived("onGroupMessage");

			try {
	
				// The cast and index both assume the socket library delivered at least one
				// argument of type JSONObject; anything else throws and lands in the outermost
				// catch.
				JSONObject jsonObject = (JSONObject) args[0];
				LocalBroadcastManager.getInstance(context);
				String jsonMessage = jsonObject.toString();
				Log.e("Message Service", jsonMessage);

				Integer rtyp;
				Integer mtyp;
				boolean showFlag;
				String gid;
				String mid;

				try {
                    GroupChat new_message;
                    // The payload is re-parsed from its string form so the same text can also be
                    // stored, logged and forwarded in events below.
                    JSONObject json = new JSONObject(jsonMessage);
                    gid = json.getString("gid");
                    // The result is discarded, but getString throws JSONException when "body" is
                    // missing, so a payload without a body is dropped before anything is stored;
                    // the "pid" read below works the same way.
                    json.getString("body");
                    mid = json.getString("mid");
                    json.getString("pid");
                    // optInt falls back to 0 for absent keys, so role, member type and the show
                    // flag default to 0, 0 and false; the show flag is true only when "s" is
                    // exactly 1.
                    rtyp = json.optInt("r", 0);
                    mtyp = json.optInt("mt", 0);
                    showFlag = (json.optInt("s", 0) == 1);

                    new_message = GroupChat.fromJson(jsonMessage, rtyp, mtyp);
                    // Only content types 5 and 8 carry an action object; a false result from
                    // notificationProcessor ends handling here, before the message is stored,
                    // acknowledged or counted.
                    if ((new_message.getMessageContentType() == 5) || (new_message.getMessageContentType() == 8)){
                        if (!notificationProcessor(new_message, jsonMessage)) {
                            return;
                        }
                    }
					
                    String url = null;
                    // A zero picture identifier means no URL is derived and null is stored as the
                    // profile picture; any non-zero identifier is turned into a URL for this
                    // sender.
                    if (!(new_message.getProfilePictureIdentifier().equals(BigInteger.ZERO))) {
                        url = Belravan.morphIdentifierToPicUrl(context, new_message.getProfileId(), new_message.getProfilePictureIdentifier());
                    }
					
						
					String profile_id = SharedPref.getCurrentProfile(context);
			    	// Starts at -1 so that when no profile is current (stored id "0"), the check
			    	// below treats the message as a failed store and stops.
			    	Long returnValue = -1L;

			    	if(!profile_id.equals("0")){
                    	// Direction 1 is used when the sender is the current profile and 2 for
                    	// everyone else; both calls store with sent status 2 and the role from the
                    	// "r" key.
                    	if(!new_message.getProfileId().contentEquals(profile_id)){
                    		returnValue = storeMessageIntoDB(new_message, 2, rtyp, url, 2);    		
                    	}
                    	else{
                    		returnValue = storeMessageIntoDB(new_message, 1, rtyp, url, 2);
                    	}
			    	}                    	
                    
                    // -1 comes from a message missing its id, profile id or group id, or from
                    // having no current profile; nothing is acknowledged in that case.
                    if(returnValue.longValue() == -1){
                    	Log.e(TAG, "Failed to store the message in the local database. "+ jsonMessage);
                    	return;
                    }
                        
                        
                    ArrayList<String> pids = new ArrayList<>();
                    Group group = null;

                    // Every local profile of the account whose group list contains this gid is
                    // collected into pids; if several match, group holds the last match, and pids
                    // keeps profile order.
                    final String account_id = SharedPref.getAccountId(context);
                    Profile[] profiles = SharedPref.getParsedProfiles(context, account_id);
                    for (int i = 0; i < profiles.length; i ++) {
                        Group[] groups = profiles[i].getGroups();
                        for (int j = 0; j < profiles[i].getGroups().length; j ++) {
                            if (groups[j].getId().contentEquals(gid)) {
                                pids.add(profiles[i].getId());
                                group = groups[j];
                            }
                        }
                    }

                    // -2 is returned when the insert hits a SQLite constraint, such as a message
                    // id already stored; instead of a normal ack, a corrective ack is sent once
                    // for each collected profile, and with no matching profile nothing is sent.
                    if(returnValue.longValue() == -2){
                        sendCorrectiveAcknowledgement(new_message.getId(),pids.toArray(new String[pids.size()]));
                        Log.e(TAG, "Failed to store the message in the local database. And therefore, I sent a corrective acknoledgement");
                        return;
                    }


                    // A stored message whose group belongs to no local profile is neither
                    // acknowledged nor counted; the row written above stays in the database.
                    if (group == null) {
                        Log.e(TAG, "Critical! Wrong notification forwarding probably! I did not find PID & GID stored locally for this notification");
                        return;
                    }

                    // One "gm_ack" is emitted for each matching profile, so a group joined by two
                    // local profiles produces two acks for the same mid.
                    sendAcknowledgement(mid, pids.toArray(new String[pids.size()]));



				    String [] tmpPids = pids.toArray(new String[pids.size()]);
					// Each profile that belongs to the group gets its own unseen count bump,
					// group-type update, media download check, seen row and UI event.
					for(String pidTmp : tmpPids){
                        // The trailing true asks SharedPref to increment the unseen count as well
                        // as setting the last message text and time; sendGroupMessage passes false
                        // for the sender's own messages.
                        if(!SharedPref.setGroupParamsAndIncrementNotifCount(context, new_message, pidTmp, true)) {
                            Log.e(TAG, "Failed to update the last message text & time, and therefore unseen notification count.");
                        }

                        if (new_message.getMessageContentType() == 5 || (new_message.getMessageContentType() == 8)){
                            // For action types 5 and 8, the group type switch is recognised by
                            // comparing the body with localized string resources, so the sender's
                            // text must match the resource exactly for this device's language.
                            if (new_message.getTextMessage().contentEquals(context.getString(R.string.message_one_way_to_two_way))) {
                                if (!SharedPref.setGroupType(context, pidTmp, gid, true)) {
                                    Log.e(TAG, "Type of group changed on server, but was not able to save the setting in shared config");
                                }
                                else {
                                    EventBus.getDefault().post(new GroupTypeChangeEvent(new_message.getGroupId(), Group.GROUP_TYPE.TWO_WAY));
                                }
                            }
                            else if (new_message.getTextMessage().contentEquals(context.getString(R.string.message_two_way_to_one_way))) {
                                if (!SharedPref.setGroupType(context, pidTmp, gid, false)) {
                                    Log.e(TAG, "Type of group changed on server, but was not able to save the setting in shared config");
                                }
                                else {
                                    EventBus.getDefault().post(new GroupTypeChangeEvent(new_message.getGroupId(), Group.GROUP_TYPE.ONE_WAY));
                                }
                            }
                        }

		            // Content types 2 and 4 are image and audio uploads elsewhere in this class;
		            // the download check always uses the first matching profile, even while
		            // looping over later ones.
		            if (new_message.getMessageContentType() == 2 || new_message.getMessageContentType() == 4){
						GroupMessageHandler.checkConnectivityAndRefreshImageOrAudioRemoteUrl(new_message, pids.get(0));
		            }
					
					// Any message with a file whose detail reports a document triggers the
					// document download check, again for the first matching profile.
					if (new_message.doesMessageContainAFile() && new_message.getGroupChatFileDetail().isDoc())
					    GroupMessageHandler.checkConnectivityAndRefreshDocumentRemoteUrl(new_message, pids.get(0));

					// A seen row starts as NOTSENT for each receiving profile; a -1 insert result
					// is only logged and does not stop notification handling.
					long status = storeSeenIntoDB(new MessageSeen(mid, pidTmp, group.getId(), MessageSeen.STATUS.NOTSENT));
		            if(status == -1){
		            	Log.e(TAG, "Oh..I was unable to store Seen row into the database");
		            }

		            EventBus.getDefault().post(new GroupNotificationUpdatedEvent(group.getId()));
					}

                    // The last matching profile is the one passed to the notification helper as
                    // the receiving profile.
                    final String profid_tmp = tmpPids[tmpPids.length-1];

                    SQLiteDatabase db = MessageDbHelper.getInstance().getMyReadableDataBase();

                    // Reads the sender's row that storeMessageIntoDB just inserted or updated, and
                    // uses its stored picture, or an empty string, as the starting picture URL for
                    // the event.
                    Profile profile = ProfileContract.fetchProfile(db, new_message.getProfileId());

                    if (profile != null) {
                        new_message.setSenderProfilePictureUrl(profile.getPic() == null ? "" : profile.getPic());
                    }
                    else {
                        new_message.setSenderProfilePictureUrl("");
                    }

                    // When the payload carries a non-zero picture identifier whose URL differs
                    // from the stored one, the profile row is rewritten with the new URL so later
                    // messages show the current picture.
                    if (new_message.getProfilePictureIdentifier().compareTo(BigInteger.ZERO) != 0) {
                        String profilePictureUrl = Belravan.morphIdentifierToPicUrl(context, new_message.getProfileId(), new_message.getProfilePictureIdentifier());
                        if (!new_message.getSenderProfilePictureUrl().equals(profilePictureUrl)) {
                            ProfileContract.update(db, profile.getId(), profile.getProfileName(), profilePictureUrl);
                            new_message.setSenderProfilePictureUrl(profilePictureUrl);
                        }
                    }

                    // Stamps the group with the current wall-clock millis as a string, which the
                    // group list uses to move this group up.
                    SharedPref.setGroupSortingTimestamp(context, gid, Long.toString(System.currentTimeMillis()));

                    final String active_gid = SharedPref.getActiveGid(context);
                    // When the user has this very group open, the chat screen receives the raw
                    // JSON through EventBus and no system notification is shown; otherwise the
                    // notification helper decides whether to display one, using the "s" show flag.
                    if(SharedPref.getActiveGid(context)!=null && gid!=null && active_gid!=null && active_gid.contentEquals(gid)){
                        EventBus.getDefault().post(new NewGroupMessageEvent(gid, jsonMessage, new_message.getSenderProfilePictureUrl(), new_message.getRoleType(), new_message.getMemberType()));
                    }else{
                        new NotificationUtility();
                        NotificationUtility.tryToDisplayNotification(context, group, pids, profid_tmp, new_message, showFlag);
                    }
                }
				catch (JSONException e) {
                    Log.e(TAG, jsonMessage);
                    Log.e(TAG, "error", e);
                }
                catch (Exception e) {
                    Log.e(TAG, jsonMessage);
                    Log.e(TAG, "error", e);
                }
			}
			catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};

    /**
     * Applies the action carried in a content type 5 or 8 message to local group state and reports
     * whether the caller should continue storing and showing the message. A missing or null "actn"
     * returns true; known action types update SharedPref and post EventBus events; unknown types,
     * errors and some handled types return false.
     */
    private static Boolean notificationProcessor(GroupChat message, String jsonMessage) {
        JSONObject actnObj;
        Boolean deleted;
        try {
            final JSONObject json_i = new JSONObject(jsonMessage);
            // A message with no action object is treated as ordinary text and passed through with
            // true.
            if (json_i.isNull("actn") || !json_i.has("actn")) {
                return true;
            }
            actnObj = json_i.getJSONObject("actn");
            // The "t" key is required; getInt throws when it is missing, which reaches the catch
            // below and returns false.
            Integer type = actnObj==null?-1:actnObj.getInt("t");
            if(!json_i.isNull("actn")&&json_i.has("actn")){
                // Action 2 stores "gpic" as the group picture for the message's group id; the
                // "gid" read inside the data only checks that the key exists.
                if (type == 2) {
                    JSONObject data = actnObj.getJSONObject("d");

                    data.getString("gid");
                    String gpic = data.getString("gpic");

                    if(SharedPref.setGroupPictureUrl(context, message.getGroupId(), gpic)) {
                        EventBus.getDefault().post(new GroupPicChangeEvent(message.getGroupId()));
                        return true;
                    } else {
                        return false;
                    }
                } else if (type == 3) {
                    JSONObject data = actnObj.getJSONObject("d");

                    data.getString("gid");

                    if(SharedPref.setGroupPictureUrl(context, message.getGroupId(), "")) {
                        EventBus.getDefault().post(new GroupPicChangeEvent(message.getGroupId()));
                        return true;
                    } else {
                        return false;
                    }
                } else if (type == 1) {
                    JSONObject data = actnObj.getJSONObject("d");
                    String gid = data.getString("gid");
                    String gnam = data.getString("gnam");

                    Profile profiles[] = SharedPref.getParsedProfiles(context, SharedPref.getAccountId(context));
                    for (int i = 0; i < profiles.length; i++) {
                        String pid = profiles[i].getId();

                        Group groups[] = SharedPref.getParsedGroupsOnly(context, pid);
                        if (groups != null) {
                            Boolean changed = false;
                            // A group id listed more than once in one profile is renamed each
                            // time; the list is saved and the event posted once per profile that
                            // changed.
                            for (Group group : groups) {
                                if (group.getId().contentEquals(gid)) {
                                    group.setName(gnam);
                                    changed = true;
                                }
                            }

                            if (changed) {
                                SharedPref.setGroups(context, pid, Group.toJSON(groups));
                                EventBus.getDefault().post(new GroupNameChangeEvent(gid));
                            }
                        }
                    }
                    return true;
                } else if (type == 4) {
                    JSONObject data = actnObj.getJSONObject("d");

                    String gid = data.getString("gid");
                    String pid = data.getString("pid");

                    deleted = SharedPref.setGroupMemberType(context, pid, gid, Belravan.GROUP_MEMBER_TYPE.ADMIN);
                    if (!deleted) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, jsonMessage);
                    }
                    EventBus.getDefault().post(new GroupPermissionChangeEvent(gid, pid));
                    return deleted;
                } else if (type == 5) {
                    JSONObject data = actnObj.getJSONObject("d");

                    data.getString("gid");
                    String pid = data.getString("pid");

                    deleted = SharedPref.setGroupMemberType(context, pid, message.getGroupId(), Belravan.GROUP_MEMBER_TYPE.MEMBER);
                    if (!deleted) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, jsonMessage);
                    }
                    EventBus.getDefault().post(new GroupPermissionChangeEvent(message.getGroupId(), pid));
                    return deleted;
                } else if (type == 11) {    //   added by
                    JSONObject data = actnObj.getJSONObject("d");
                    String gpic = data.getString("gpic");
                    String gnam = data.getString("gnam");
                    String gcod = data.getString("gcod");
                    Boolean act = data.getBoolean("act");
                    boolean plgn = data.optBoolean("plgn", false);
                    Boolean gtyp = data.optBoolean("gtyp", false);
                    String pid = data.getString("pid");
                    String gid = data.getString("gid");
                    Integer mtyp = data.getInt("mtyp");

                    String account_id = SharedPref.getAccountId(context);
                    Profile profiles [] = SharedPref.getParsedProfiles(context, account_id);

                    ArrayList<String> pids = new ArrayList<>();
                    for (Profile profile :  profiles) {
                        pids.add(profile.getId());
                    }

                    // deliver this for updating view of pid of this profile only
                    if (pids.contains(pid)) {
                        Group[] groups = SharedPref.getParsedGroupsOnly(context, pid);
                        ArrayList<String> gids = new ArrayList<>();
                        if (groups != null) {
                            for (Group group : groups) {
                                gids.add(group.getId());
                            }
                        }

                        // Builds the group record in the same key layout that SharedPref.addGroup
                        // reads; the plugin flag and picture are stored only after the group was
                        // added.
                        if (!gids.contains(gid)) {
                            JSONObject json = new JSONObject();
                            json.put("_id", gid);
                            json.put("code", gcod);
                            json.put("name", gnam);
                            json.put("act", act);
                            json.put("gtyp", gtyp);


                            if (!SharedPref.addGroup(context, pid, json.toString(), true)) {
                                return false;
                            }
                            else {
                                SharedPref.setIsGroupPluginEnabled(context, gid, plgn);
                                SharedPref.setGroupPictureUrl(context, gid, gpic);
                            }
                        }
                        // A member type of -1 means none is saved yet; an existing type is never
                        // overwritten here, so a later add does not undo a promotion or ban.
                        Integer cur_mtyp = SharedPref.getGroupMemberType(context, pid, gid);
                        if (cur_mtyp == -1) {
                            if (!SharedPref.setGroupMemberType(context, pid, gid, mtyp)) {
                                return false;
                            }
                        }

                        EventBus.getDefault().post(new GroupListUpdated());
                    }
                    return true;
                } else if (type == 6) {

                    JSONObject data = actnObj.getJSONObject("d");
                    String gid = data.getString("gid");
                    String pid = data.getString("pid");
                    Profile [] profiles = SharedPref.getParsedProfiles(context, SharedPref.getAccountId(context));
                    ArrayList <String> pids = new ArrayList<>();
                    for (Profile profile : profiles) {
                        pids.add(profile.getId());
                    }
                    // A removal aimed at a profile of another account ends here with true, so the
                    // message is stored and shown like any other.
                    if (!pids.contains(pid)) {  // not one of our profiles, nothing to do
                        return true;
                    }
                    Group [] groups = SharedPref.getParsedGroupsOnly(context, pid);
                    ArrayList<String> gids = new ArrayList<>();
                    for (Group group : groups) {
                        gids.add(group.getId());
                    }
                    // If the group is still listed it is deleted and the list refreshed; if it is
                    // already gone, a corrective ack is sent for the message id, when one is
                    // present, so the server stops redelivering it.
                    if (gids.contains(gid)) {
                        if (!SharedPref.deleteGroup(context, pid, gid)) {
                            return false;
                        }

                        EventBus.getDefault().post(new GroupListUpdated());
                    } else {
                        String mid = json_i.optString("mid", "");
                        if (mid.isEmpty()) {
                            return false;
                        } else {                 //  send corrective ack
                            sendCorrectiveAcknowledgement(mid, pid);
                            return false;
                        }
                    }

                    return false;
                } else if (type == 12) {
                    JSONObject data = actnObj.getJSONObject("d");
                    String gpic = data.getString("gpic");
                    String gnam = data.getString("gnam");
                    String gcod = data.getString("gcod");
                    Boolean act = data.getBoolean("act");
                    Boolean gtyp = data.optBoolean("gtyp", false);
                    String pid = data.getString("pid");
                    String gid = data.getString("gid");
                    Integer mtyp = data.optInt("mtyp", Belravan.GROUP_MEMBER_TYPE.ADMIN.intValue());

                    Group[] groups = SharedPref.getParsedGroupsOnly(context, pid);
                    ArrayList<String> gids = new ArrayList<>();
                    if (groups != null) {
                        for (Group group : groups) {
                            gids.add(group.getId());
                        }
                    }

                    // The added group keeps the same record layout as action 11 but sets no plugin
                    // flag.
                    if (!gids.contains(gid)) {
                        JSONObject json = new JSONObject();
                        json.put("_id", gid);
                        json.put("code", gcod);
                        json.put("name", gnam);
                        json.put("act", act);
                        json.put("gtyp", gtyp);


                        if (!SharedPref.addGroup(context, pid, json.toString(), true)) {
                            return false;
                        }
                        else {
                            SharedPref.setGroupPictureUrl(context, gid, gpic);
                        }
                    }

                    // As in action 11, an existing member type is left untouched and only a
                    // missing one (-1) is filled in.
                    Integer cur_mtyp = SharedPref.getGroupMemberType(context, pid, gid);
                    if (cur_mtyp == -1) {
                        if (!SharedPref.setGroupMemberType(context, pid, gid, mtyp)) {
                            return false;
                        }
                    }

                    EventBus.getDefault().post(new GroupListUpdated());
                    return true;
                } else if (type == 13) {
                    JSONObject data = actnObj.getJSONObject("d");


                    String gid = data.getString("gid");
                    String pid = data.getString("pid");
                    deleted = SharedPref.setGroupMemberType(context, pid, gid, Belravan.GROUP_MEMBER_TYPE.BANNED);

                    if (!deleted) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, jsonMessage);
                    }
                    EventBus.getDefault().post(new GroupPermissionChangeEvent(gid, pid));
                    final Profile[] profiles;
                    profiles = SharedPref.getParsedProfiles(context, SharedPref.getAccountId(context));
                    for (int i = 0; i < profiles.length; i++) {
                        pid.equals(profiles[i].getId());
                    }
                    return deleted;
                } else if (type == 14) {
                    JSONObject data = actnObj.getJSONObject("d");


                    String gid = data.getString("gid");
                    String pid = data.getString("pid");
                    deleted = SharedPref.setGroupMemberType(context, pid, gid, Belravan.GROUP_MEMBER_TYPE.MEMBER);

                    if (!deleted) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, jsonMessage);
                    }
                    EventBus.getDefault().post(new GroupPermissionChangeEvent(gid, pid));
                    final Profile[] profiles;
                    profiles = SharedPref.getParsedProfiles(context, SharedPref.getAccountId(context));
                    for (int i = 0; i < profiles.length; i++) {
                        pid.equals(profiles[i].getId());
                    }
                    return deleted;
                } else if (type == 15) {
                    JSONObject data = actnObj.getJSONObject("d");


                    String gid = data.getString("gid");
                    String pid = data.getString("pid");
                    deleted = SharedPref.setGroupMemberType(context, pid, gid, Belravan.GROUP_MEMBER_TYPE.DELETED);

                    if (!deleted) {
                        Log.e(TAG, "failed to do local changes in database");
                        Log.e(TAG, jsonMessage);
                    }
                    EventBus.getDefault().post(new GroupPermissionChangeEvent(gid, pid));
                    final Profile[] profiles;
                    profiles = SharedPref.getParsedProfiles(context, SharedPref.getAccountId(context));
                    for (int i = 0; i < profiles.length; i++) {
                        pid.equals(profiles[i].getId());
                    }
                    return deleted;
                } else if (type == 16) {    //   removed by
                    JSONObject data = actnObj.getJSONObject("d");
                    String gid = data.getString("gid");
                    String pid = data.getString("pid");

                    Boolean groupDeleteSuccess = true;
                    Boolean groupMemberDeleteSuccess = true;

                    // Deletes the group only if it is present; an absent group leaves
                    // groupDeleteSuccess at true.
                    Group[] groups = SharedPref.getParsedGroupsOnly(context, pid);
                    for(int i = 0; i < groups.length; i ++) {
                        if (groups[i].getId().contentEquals(gid)) {
                            groupDeleteSuccess = SharedPref.deleteGroup(context, pid, gid);
                            break;
                        }
                    }

                    // A member type of -1 means no member record exists, so there is nothing to
                    // delete and the success flag stays true.
                    Integer memberType = SharedPref.getGroupMemberType(context, pid, gid);
                    if(memberType != -1) {
                        groupMemberDeleteSuccess = SharedPref.deleteGroupMember(context, pid, gid);
                    }

                    if(groupDeleteSuccess && groupMemberDeleteSuccess) {
                        EventBus.getDefault().post(new GroupListUpdated());
                        // The special ack is keyed by account id rather than profile id, because
                        // the group is removed for the whole account entry.
                        sendGroupDeleteSpecialAck(SharedPref.getAccountId(context), message.getId());
                        return false;
                    }
                }

            }
        } catch (JSONException e) {
            Log.e(TAG,"error",e);
            return false;
        }
        catch (Exception e) {
            Log.e(TAG,"error",e);
            return false;
        }
        // Reached by unknown action types and by a failed action 16 cleanup.
        return false;
    }

    /**
     * Emits "gm_ack" with the message id and the account id under "raid". Unlike the per-profile
     * acks, it does not reconnect a disconnected socket first; the JSONException from put is
     * passed to the caller.
     */
    private static void sendGroupDeleteSpecialAck(String aid, String message_id) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("mid", message_id);
        obj.put("raid", aid);

        // The server callback only logs; its arguments are not inspected.
        Ack userInputAckRequired = new Ack() {
            @Override
            public void call(Object... args) {
                SocketInterceptor.logEventSent("gm_ack");
                Log.v("TAG", "I got a callback for the group delete acknowledgement I sent to the server + mid : " + message_id + ", raid : " + aid);
            }
        };

        SocketHelper.getInstance().getSocket().emit("gm_ack", obj, userInputAckRequired);
    }



	/**
	 * Sends one corrective ack per profile id; an empty array sends nothing.
	 */
	private static void sendCorrectiveAcknowledgement(String mid, String[] pids) {
		
		for(String pid: pids){
			sendCorrectiveAcknowledgement(mid, pid);
		}		
	}

	/**
	 * Emits "gm_ackc" with the message id and the receiving profile id under "rid". A reconnect is
	 * requested first when the socket is down, and the emit follows at once rather than waiting
	 * for the connection.
	 */
	private static void sendCorrectiveAcknowledgement(final String mid, final String pid) {


        if(!SocketHelper.getInstance().getSocket().connected()){
            SocketHelper.getInstance().connectOrReConnectSocket(Boolean.FALSE);
        }

        final JSONObject message = new JSONObject();
        try {
            message.put("mid", mid);
            message.put("rid", pid);

            // The callback only logs receipt; a missing server reply leaves no trace here.
            Ack userInputAckRequired = new Ack() {
                @Override
                public void call(Object... args) {
                    SocketInterceptor.logEventSent("gm_ackc");

                    Log.v("TAG", "I got a callback for the corrective acknowledgement I sent to the server + mid : " + mid + ", rid : " + pid);
                }
            };

            SocketHelper.getInstance().getSocket().emit("gm_ackc", message, userInputAckRequired);

        } catch (JSONException e) {
            Log.e(TAG, message.toString());
            Log.e(TAG, "error", e);
        }
        catch (Exception e) {
            Log.e(TAG, "error", e);
        }

    }

	/**
	 * Writes an incoming or outgoing message and its sender into SQLite. It returns -1 when a
	 * required id is null, -2 when the message insert hits a constraint such as a duplicate id,
	 * and otherwise the value from insertMessageThrowable.
	 */
	private static long storeMessageIntoDB(GroupChat message, int messageDirectionType, int role, String url, int sentStatus){
		// The id, profile id and group id are needed as keys for the profile, member and message
		// rows; without them nothing is written.
		if(message.getId()==null || message.getProfileId()==null || message.getGroupId()==null){
            Log.e(TAG, "ID or Profile ID or Group ID found to be null in the Group Chat message.Not sending that message");
			return -1;
		}

        SQLiteDatabase writeDb = MessageDbHelper.getInstance().getMyWritableDataBase();

		// The sender's profile row is upserted with name, picture URL and role before the message,
		// so the chat screen can resolve the sender; a result other than 1 is only logged.
		long numUpdateProfileRows = ProfileContract.updateOrInsert(writeDb,
                message.getProfileId(),
                message.getProfileName(),
                url,
                role);
		if(numUpdateProfileRows!=1){
			Log.e(TAG, "Failed to update or insert the profile id and name in the database");
		}

		// Records the sender as a group member with the message time as a double; this step also
		// logs only and does not block the message insert.
		long numUpdateMemberRows = GroupMemberContract.updateOrInsert(writeDb,
                message.getGroupId(),
                message.getProfileId(),
                message.getMemberType(),
                message.getMessageTime().doubleValue());

		if(numUpdateMemberRows!=1){
			Log.e(TAG, "Failed to update or insert the profile id and name in the Member database");
		}
		
		// Starts at -2, so if the insert throws a constraint exception the caller receives -2 and
		// can send a corrective ack.
		long status = -2;
		// The direction is set on the object before insert, so the stored row and the caller's
		// object agree.
		message.setMessageDirectionType(messageDirectionType);
		try{
			status = GroupMessageContract.insertMessageThrowable(writeDb, message, sentStatus);
		}catch(SQLiteConstraintException e){
            Log.d(TAG, "Failed to store message",e);
			status = -2;
		}
		return status;
	}

	/**
	 * Inserts one seen-tracking row and returns the database insert result, where -1 signals
	 * failure.
	 */
	private static long storeSeenIntoDB(MessageSeen messageSeen){
		SQLiteDatabase writeDb = MessageDbHelper.getInstance().getMyWritableDataBase();		
		long status = MessageSeenContract.insertMessageSeen(writeDb, messageSeen);
		
		return status;		
	}

	/**
	 * Sends one normal ack per profile; the same mid is repeated with each profile id.
	 */
	private static void sendAcknowledgement(String mid, String[] pids) {
		
		for(String pid: pids){
			sendAcknowledgement(mid, pid);
		}		
	}

	/**
	 * Emits "gm_ack" with "mid" and "rid". As with the corrective ack, a down socket triggers a
	 * reconnect request before the emit.
	 */
	private static void sendAcknowledgement(final String mid, final String pid) {

        if(!SocketHelper.getInstance().getSocket().connected()){
            SocketHelper.getInstance().connectOrReConnectSocket(Boolean.FALSE);
        }

        final JSONObject message = new JSONObject();
        try {
            message.put("mid", mid);
            message.put("rid", pid);


            Ack userInputAckRequired = new Ack() {
                @Override
                public void call(Object... args) {
                    SocketInterceptor.logEventSent("gm_ack");

                    Log.v("TAG", "I got a callback for the acknowledgement I sent to the server + mid : " + mid +", rid : " + pid);
                }
            };

            SocketHelper.getInstance().getSocket().emit("gm_ack", message, userInputAckRequired);

        } catch (JSONException e) {
            Log.e(TAG, message.toString());
            Log.e(TAG, "error", e);
        }
        catch (Exception e) {
            Log.e(TAG, "error", e);
        }

	}

    /**
     * Queues a background download of an image or audio attachment when the network type allows it
     * and the media is not already in one of states 1, 2 or 3.
     */
    public static void checkConnectivityAndRefreshImageOrAudioRemoteUrl(GroupChat new_message, String profile_id){

        // Skips when the message is an image (type 2) and images may not be downloaded on this
        // network, or audio (type 4) and audio may not. For example, type 4 with canDownloadAudio
        // false skips, while type 4 with it true goes on to the media state check.
        if (!(new_message.getMessageContentType() == 2 && !NetworkTypeHelper.canDownloadImage(context))
				&& !(new_message.getMessageContentType() == 4 && !NetworkTypeHelper.canDownloadAudio(context))) {

        int mediaState = DbHelperFunctions.fetchMediaState(new_message);

		// Only media states outside 1, 2 and 3 queue a job; for example, state 0 queues
		// DownloadSingleFileJob, while state 2 does nothing.
		if(mediaState != 3 &&
				mediaState != 1 &&
			  	mediaState != 2) {

        	DownloadSingleFileJob downloadSingleFileJob = new DownloadSingleFileJob(new_message, profile_id);
        	// addJobInBackground hands the job to the job manager without blocking the socket
        	// thread.
        	Belravan.getInstance().getJobManager().addJobInBackground(downloadSingleFileJob);
		}
    }
  }

	/**
	 * Document counterpart of the method above: it skips only when a type 1 message with a file
	 * may not be downloaded on this network, and otherwise queues DownloadSingleDocument unless
	 * the media state is 1, 2 or 3.
	 */
	public static void checkConnectivityAndRefreshDocumentRemoteUrl(GroupChat new_message, String profile_id){

        if (!(new_message.getMessageContentType() == 1 && new_message.doesMessageContainAFile()
                && !NetworkTypeHelper.canDownloadDocument(context))) {
            int mediaState = DbHelperFunctions.fetchMediaState(new_message);

            if (mediaState != 3 &&
                    mediaState != 1 &&
                    mediaState != 2) {

                DownloadSingleDocument downloadSingleDocument = new DownloadSingleDocument(new_message, profile_id);
                Belravan.getInstance().getJobManager().addJobInBackground(downloadSingleDocument);
            }
        }
	}

    /**
     * Sends a message composed on this device. With store true it is first saved with direction 1
     * and sent status 0 and counted on the group without raising the unseen count. Image and audio
     * go to upload or compression jobs, documents to the document upload job, and everything else
     * is emitted on the socket at once.
     */
    public static void sendGroupMessage(GroupChat chat_message, Boolean store, Boolean isUserFacingCompression){

        if(store){
            long returnValue = storeMessageIntoDB(chat_message, 1, chat_message.getRoleType(),  null, 0);

            // Only -1 stops the send; -2, a message id already stored, still goes ahead, so a
            // resend of a saved message is emitted again.
            if(returnValue == -1){
                Log.e(TAG, "Was not able to store the new message into the client database");
                return;
            }

            String pid = chat_message.getProfileId();
            if(!SharedPref.setGroupParamsAndIncrementNotifCount(context, chat_message, pid, false)) {
                Log.e(TAG, "Hey! I was not able to save the group notification!");
            }
        }

        // Each link is null-checked before connected(), and a disconnected socket triggers a
        // reconnect request; sending continues even when the socket is still not connected.
        if(SocketHelper.getInstance() != null && SocketHelper.getInstance().getSocket()!=null && !SocketHelper.getInstance().getSocket().connected()){
            CustomLog.getInstance().d(TAG, "Trying to connect to socket inside sendGroupMessage");
            SocketHelper.getInstance().connectOrReConnectSocket(Boolean.FALSE);
        }

        // The sender's picture URL is turned back into the compact identifier that the "pi" field
        // carries, the reverse of the step in onGroupMessage.
        chat_message.setProfilePictureIdentifier(Belravan.morphProfilePicUrlToIdentifier(chat_message.getProfileId(), chat_message.getSenderProfilePictureUrl()));

        // Image and audio messages need an existing local file; a missing path or a deleted file
        // returns early without changing the stored status or sorting timestamp.
        if (chat_message.getMessageContentType() == 2 || chat_message.getMessageContentType() == 4) {
            if (chat_message.getLocalMediaPath() == null) {
                Log.e(TAG, "Was not able to find local image path. Will not proceed");
                return;
            }

            File actualFile = new File(chat_message.getLocalMediaPath());
            if (!actualFile.exists()) {
                Log.e(TAG, "The source image was deleted before it could be sent");
                return;
            }

            // Audio goes straight to the upload job.
            if (chat_message.getMessageContentType() == 4) {
                String[] filePath = calculatePathForAudioFile(chat_message);
                String path = filePath[0];
                String fileExtension = filePath[1];
                Belravan.getInstance().getJobManager().addJobInBackground(new UploadAndSendSingleImageOrAudioJob(chat_message));
            }
            else {

                // An image with an unsupported extension is marked as failed (sent status -1) in
                // the database and not uploaded.
                if (!GroupChatActivityUtility.isValidUploadImageFileExtension(chat_message.getLocalMediaPath())) {     // unsupported image type, mark the message as failed
                    GroupMessageContract.updateMessageSentStatus(MessageDbHelper.getInstance().getMyReadableDataBase(), chat_message.getId(), -1);
                    return;
                }

                // The first element is the path and the second the file name for the compressed
                // copy that the compression job writes.
                String[] filePath = Belravan.computePathForCompressedImageFileForUpload(chat_message);
                String path = filePath[0];
                String fileName = filePath[1];
                // With user-facing compression a CompressImageFileJob is queued with that target;
                // otherwise the original message goes straight to the upload-and-send job.
                if(isUserFacingCompression){
                    Belravan.getInstance().getJobManager().addJobInBackground(new CompressImageFileJob(chat_message, path, fileName));
                }
                else{
                    Belravan.getInstance().getJobManager().addJobInBackground(new UploadAndSendSingleImageOrAudioJob(chat_message));
                }
            }
        }
        else if(chat_message.getMessageContentType() == 1 && chat_message.doesMessageContainAFile()){
            // call document upload job
            Belravan.getInstance().getJobManager().addJobInBackground(new UploadAndSendSingleDocumentJob(chat_message));
		}else{
            // Plain messages without a file are emitted right away.
            sendGroupMessageEvent(chat_message);
		}

        // Only sends that reach this point bump the group's sort time; the early returns above
        // leave it unchanged.
        SharedPref.setGroupSortingTimestamp(context, chat_message.getGroupId(), Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Returns the local path and its lower-cased last dot-separated part. For example,
	 * "/x/rec.3GP" gives {"/x/rec.3GP", "3gp"}; a path with no dot gives the whole path in lower
	 * case as the extension.
	 */
	private static String[] calculatePathForAudioFile(GroupChat chat_message){
		String path = chat_message.getLocalMediaPath();
		// Pattern.quote is needed because split takes a regex, where an unquoted "." would match
		// every character.
		String[] filename = path.split(Pattern.quote("."));
		String fileExtension = filename[filename.length - 1].toLowerCase();

		return new String[] {path, fileExtension};
	}

	/**
	 * Builds the "g_m" payload from the message and emits it. The server's ack callback sets the
	 * stored sent status to 2 on success or -1 on failure, and posts a MessageSentStatusEvent.
	 */
	public static void sendGroupMessageEvent(final GroupChat chat_message) {

        try {

            // An empty sender name is filled in from the account's saved profile when one is
            // found; the error line is logged in every empty case, whether or not a name was
            // found.
            if (chat_message.getProfileName().isEmpty()) {
                Profile profileX = SharedPref.getParsedProfileById(context, SharedPref.getAccountId(context), chat_message.getProfileId());
                if (profileX != null) {
                    chat_message.setProfileName(profileX.getProfileName());
                }
                Log.e(TAG, "ProfileName Bug :: Sending a GroupChat but got nothing in the profile name");
            }

            // The keys body, type, gid, pid, pnam, mid, tim and pi form the wire format of a group
            // message; onGroupMessage parses the same names from incoming payloads.
            final JSONObject message = new JSONObject();

            message.put("body", chat_message.getTextMessage());
            message.put("type", chat_message.getMessageContentType());
            message.put("gid", chat_message.getGroupId());
            message.put("pid", chat_message.getProfileId());
            message.put("pnam", chat_message.getProfileName());
            message.put("mid", chat_message.getId());
            message.put("tim", chat_message.getMessageTime());
            message.put("pi", chat_message.getProfilePictureIdentifier());

            if(chat_message.doesMessageContainAFile()){
                GroupChatFileDetail groupChatFileDetail = chat_message.getGroupChatFileDetail();
                // A copy of the file detail is sent with its local URL blanked, so the
                // device-local path does not go out in the payload while the original detail stays
                // intact.
                GroupChatFileDetail chatFileDetail = new GroupChatFileDetail(groupChatFileDetail);
                chatFileDetail.setURLLocal("");
                message.put("fob", chatFileDetail.getFileJsonObject());
            }

            Ack userInputAckRequired = new Ack() {
                @Override
                public void call(Object... args) {
                    SocketInterceptor.logEventSent("g_m");

                    // The reply object is read from the second callback argument when it is
                    // non-null, otherwise from the first.
                    JSONObject obj = (JSONObject) (args[1] == null ? args[0] : args[1]);

                    try {
                        // getBoolean throws when "success" is missing, which skips the status
                        // update and the event and only prints the stack trace.
                        boolean success = obj.getBoolean("success");

                        // The event state stays -1 on failure and becomes 2 on success, matching
                        // the status written to the database; for example, a reply
                        // {"success":true} writes 2 and posts state 2.
                        int messageSentState = -1;
                        int out = -1;
                        SQLiteDatabase db = MessageDbHelper.getInstance().getMyReadableDataBase();
                        if (success) {
                            messageSentState = 2;
                            out = GroupMessageContract.updateMessageSentStatus(db, chat_message.getId(), 2);
                        } else {
                            out = GroupMessageContract.updateMessageSentStatus(db, chat_message.getId(), -1);
					 }
                        // Exactly one row should match the message id; any other count is only
                        // logged.
                        if(out!=1){
                            Log.e(TAG, "Failed to update the message sent status. Number of update rows = " + out);
                        }

                        Log.v(TAG, "I got an ACKNOWLEDGEMENT for the GROUP_MESSAGE i sent to the server");
                        EventBus.getDefault().post(new MessageSentStatusEvent(chat_message, messageSentState));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

            // The ack callback runs whenever the server answers; if it never answers, the stored
            // status stays 0 from sendGroupMessage.
            SocketHelper.getInstance().getSocket().emit("g_m", message, userInputAckRequired);

		} catch (JSONException e) {
            Log.e(TAG, "error", e);
		}
		catch (Exception e) {
            Log.e(TAG, "error", e);
        }
	}
}
