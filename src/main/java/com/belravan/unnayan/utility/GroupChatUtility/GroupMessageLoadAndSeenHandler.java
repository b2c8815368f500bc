/*
 * Loads group chat messages for display, from the local SQLite database first and from an HTTP
 * endpoint when the database has no older messages, and posts the results to the UI through
 * EventBus events. The scroll-to-top path starts in fetchAdditionalMessagesOnScrollHybridAsync,
 * which queues an AsyncTask guarded by previousFetchRunning. The task runs
 * fetchAdditionalMessagesWhenScrollReachesTopHybrid in the background, which reads the database,
 * falls back to the network, stores network results, attaches profile and member-type data, and
 * posts ReceiveAdditionalMessagesForTop. A per-group fetch state kept in SharedPref decides
 * whether the network is tried at all. Seen receipts are stored as rows, emitted as "seen" socket
 * events, and marked sent when the socket acknowledges them.
 */
package com.belravan.unnayan.utility.GroupChatUtility;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.contract.GroupMemberContract;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MessageSeenContract;
import com.belravan.unnayan.contract.ProfileContract;
import com.belravan.unnayan.eventbus.ReceiveAdditionaDownwardsFetchedMessages;
import com.belravan.unnayan.eventbus.ReceiveAdditionalMessagesForTop;
import com.belravan.unnayan.eventbus.ReceiveLocallyFetchedMessagesEvent;
import com.belravan.unnayan.eventbus.ShowNotificationToUser;
import com.belravan.unnayan.helper.DbHelperFunctions;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.SocketHelper;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.MessageSeen;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.Interceptors.SocketInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;

import de.greenrobot.event.EventBus;

import io.socket.client.Ack;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageLoadAndSeenHandler
{
    private static final String TAG = GroupMessageLoadAndSeenHandler.class.getSimpleName();

    /**
     * Per-group states written to SharedPref through setFetchUpdate. NOT_YET holds until a network
     * page arrives, and is set again after a ban reply. STILL_PRESENT follows a page of more than
     * one message. COMPLETE follows an empty page, a one-message page or a "not found" reply. Once
     * a group is COMPLETE, the scroll path reads only the database.
     */
    public static final Integer PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET = 0;
    public static final Integer PREVIOUS_MESSAGE_NETWORK_FETCH_STILL_PRESENT=1;
    public static final Integer PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE=2;

    /**
     * Keeps at most one scroll fetch running per handler instance. It is set when the task is
     * queued and cleared in onPostExecute on the main thread.
     */
    private Boolean previousFetchRunning = false;

    /**
     * This function checks 'Seens' table, and updates all the GroupChat message seen count for the current group id.
     * It updates all the unsynced 'Seen' into the local Sqlite database, and also sends the unsynced 'seen' to network
     * E.g. When you enter a group chat for the first time (previous notification count being 11). There is a chance you might have loaded
     * 11 previous messages from the network, and stored them in local db, but all those 11 'seen' might not have been synced with the network.
     * To maintain logic just in case, When you enter a group chat activity, we updated all the unsynced 'seen' into db, sent all the seen to network
     * and update the notification count in the group listing.
     * So we updated all the previous unsynced seen, and then reset the seen count in 'Shared Prefs'.
     * @param groupId
     * @param profileId
     */
    public void updateAndSendSeenForGroup(String groupId,String profileId){
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyReadableDataBase();

         // Get all the seen for current profile id. (which is un-synced)
        MessageSeen[] seens = MessageSeenContract.readNotSentSeens(database, profileId);

        // Lets maintain a list to add the seen id, and then update all the seen which were just sent to network.
        String[] messageIdList = new String[seens.length];
        // Each unsynced seen is emitted and its row id collected. The emit does not wait, so the
        // statuses are set to 1 below before any socket ack arrives. The ack callback in
        // sendSeenMessage later sets the same status again. With no unsynced seens the array is
        // empty, and the notification count is still reset.
        for(int i =0;i<seens.length;i++){

            // Send the Seen to the network.
            sendSeenMessage(seens[i]);

            // Add the seen id to list
            messageIdList[i]= seens[i].getId();
        }

        // Update all the Seens which are just sent.
        int updated = MessageSeenContract.updateSeenSentStatuses(database, messageIdList, 1);
        // A shortfall in updated rows is only logged; the group's notification count is reset to 0
        // either way.
        if(updated < messageIdList.length)
            Log.e(TAG,"Okay, I updated the seens statuses, but it seems some of them did not update");

        // All the seens are synced. Lets update the seen count with 0
        SharedPref.updateGroupNotifCount(Belravan.getInstance().getApplicationContext(),groupId,profileId,0);
    }

    /**
     * Passes a chat count of 0 and no top message. Both database reads are then skipped, so the
     * network is asked for the newest page unless the group's fetch state is already COMPLETE.
     */
    public synchronized void fetchMessagesFirstTime(String mGroupId, String mProfileId){
        fetchAdditionalMessagesOnScrollHybridAsync(mGroupId, mProfileId, 0, null);
    }

    /**
     * Synchronized so the check and set of previousFetchRunning happen atomically across callers.
     * A call made while a fetch is running is dropped, not queued.
     */
    public synchronized void fetchAdditionalMessagesOnScrollHybridAsync(String mGroupId, String mProfileId, Integer mCurrentChatCount, GroupChat mGroupChat){
        if(this.previousFetchRunning) return;
        (new FetchAdditionalMessagesOnScrollHybridAsync(mGroupId, mProfileId, mCurrentChatCount, mGroupChat)).execute();
        this.previousFetchRunning = true;
    }

    /**
     * Reads up to 50 messages newer than messageTime, oldest first, from the database only. It
     * attaches profiles and member types, then posts them for appending below the current list.
     */
    public void fetchDownwardsAdditionalMessagesFromDB(String gid, Double messageTime){
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyReadableDataBase();
        GroupChat[] chats_fetched = GroupMessageContract.readMessagesByTime(database,gid,messageTime, ">", " LIMIT 50 ", " ASC ");
        chats_fetched = fetchProfilesFromChats(database,chats_fetched);
        chats_fetched = fetchMemberTypeFromChats(database,gid,chats_fetched);
        EventBus.getDefault().post(new ReceiveAdditionaDownwardsFetchedMessages(gid,chats_fetched));
    }


    /**
     * Reads up to 50 messages of the group in the order GroupMessageContract returns them, then
     * enriches and posts them. The network is never consulted here.
     */
    public void fetchMessagesFromDB(String gid){

        SQLiteDatabase database = MessageDbHelper.getInstance().getMyReadableDataBase();

        GroupChat[] chats_fetched = GroupMessageContract.readMessages(database,gid," LIMIT 50 ");

        chats_fetched = fetchProfilesFromChats(database,chats_fetched);

        chats_fetched = fetchMemberTypeFromChats(database,gid,chats_fetched);

        EventBus.getDefault().post(new ReceiveLocallyFetchedMessagesEvent(gid,chats_fetched));
    }

    /**
     * Runs on the AsyncTask thread and builds one list ordered oldest first: older messages (from
     * the database or the network), then the messages already shown. The count of older messages
     * is passed on with it. Example: the top message is at time T and the database holds T-1, T-2
     * and T-3 before it. The DESC read returns T-1, T-2, T-3, reversing gives T-3, T-2, T-1, and
     * the result is T-3, T-2, T-1, T and so on, with 3 newly added.
     */
    protected void fetchAdditionalMessagesWhenScrollReachesTopHybrid(String gid, String profileId, Integer currentChatCount, GroupChat topMessage){
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyWritableDataBase();

        // With a count of 0 the top message may be null (fetchMessagesFirstTime passes null), so
        // both reads are skipped instead of dereferencing it. Otherwise this re-reads every
        // message at or after the top message, so the rendered list includes the ones already
        // shown.
        GroupChat[] topSmoothChats = currentChatCount==0?new GroupChat[0]:GroupMessageContract.readMessagesByTime(database, gid, topMessage.getMessageTime(), ">=", "", " ASC ");

        GroupChat[] bottomSmoothChats = currentChatCount==0?new GroupChat[0]:GroupMessageContract.readMessagesByTime(database, gid, topMessage.getMessageTime(), "<", "LIMIT 50", " DESC ");

        // Read once, before the network call. The call may change the stored state, but the
        // decision at the next return still uses this earlier value.
        Integer fetchState = SharedPref.getFetchUpdate(Belravan.getInstance().getApplicationContext(),gid);

         // Reverse the order of the got messages and store them into the array again.
        bottomSmoothChats = reverseGroupChat(bottomSmoothChats);

        GroupChat[] networkChats;
        // Short-circuit order matters: the network is called only when the database has nothing
        // older and the state is not COMPLETE. If the call returns null, the older list stays
        // empty. The rendering below then goes ahead with only the already-shown messages and a
        // new count of 0. Network results are used in the order the server sent them, without
        // reversal.
        if ((bottomSmoothChats.length==0) && (fetchState != PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE)
                && (networkChats = fetchPreviousMessagesFromNetworkAndRender(gid, profileId, currentChatCount, topMessage))!=null){
            // Nothing left in the database, so use the messages returned by the network instead
            bottomSmoothChats = networkChats;
            Log.d(TAG,"Fetched a lot of messages from the backend!");
        }

        // Nothing is posted at all in this case. It only happens when the group was already
        // COMPLETE before this call and the database has nothing older.
        if(bottomSmoothChats.length == 0 && fetchState == PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE){
            Log.d(TAG,"Finished loading all the messages from network as well as database, and at the TOP");
            return;
        }

        // Concatenate these chats with the top smooth chat
        GroupChat[] concatenatedSmoothChats = new GroupChat[bottomSmoothChats.length + topSmoothChats.length];

        // Add the reversed array
        int ic = 0;
        for(GroupChat obj : bottomSmoothChats)
            concatenatedSmoothChats[ic++] = obj;

         // Add the non-reversed chats
        for(GroupChat obj : topSmoothChats)
            concatenatedSmoothChats[ic++] = obj;

        // Attach profile details, then member types, to all the chats
        GroupChat[] fetchedChats = fetchProfilesFromChats(database, concatenatedSmoothChats);
        if(fetchedChats == null) return;

        GroupChat[] readyChatsToRender = fetchMemberTypeFromChats(database, gid, fetchedChats);

        // Send to Activity here to render
        renderAdditionalFetchedMessagesToTheTop(gid, profileId, readyChatsToRender, bottomSmoothChats.length);
    }

    /**
     * Builds a new array and leaves the input untouched; an empty input gives an empty array.
     */
    private GroupChat[] reverseGroupChat(GroupChat[] groupChats){
        GroupChat[] reversedGroupChats = new GroupChat[groupChats.length];
        int ic = 0;
        for(int i = groupChats.length-1; ic < groupChats.length && i >= 0; i--,ic++ )
            reversedGroupChats[ic] = groupChats[i];
        return reversedGroupChats;
    }

    /**
     * Fetches one page of older messages over HTTP, stores them, and updates the group's fetch
     * state. It returns the chats on success, an empty array when the server sent none, and null
     * on any failure. The call blocks, so it must run off the main thread, as it does from
     * doInBackground. A new OkHttpClient is built per call, with timeouts from integer resources
     * in seconds; the read-timeout resource also sets the write timeout.
     */
    private GroupChat[] fetchPreviousMessagesFromNetworkAndRender(String gid, String profileId, Integer currentChatCount, GroupChat topMessage){
        Context appContext = Belravan.getInstance().getApplicationContext();

        // Let's build the HTTP client.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(appContext.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(appContext.getResources().getInteger(R.integer.http_timeout_read),TimeUnit.SECONDS)
                .writeTimeout(appContext.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String API_SERVER_PROTOCOL = appContext.getString(R.string.API_SERVER_PROTOCOL); // http or https
        String API_SERVER_HOST = appContext.getString(R.string.API_SERVER_HOST);  // Host to send API calls to
        String API_HOST_PORT = appContext.getString(R.string.API_HOST_PORT);  // Port to send API calls on.
        String API_VERSION = appContext.getString(R.string.API_VERSION); // API version
        String REQUEST_MESSAGE_PATH = appContext.getString(R.string.REQUEST_MESSAGE_PATH); // URL path for message request

        // Fetch the account id and hash it.
        String ACCOUNT_ID = SharedPref.getAccountId(appContext);
        String ACCOUNT_ID_HASH = SHA512Helper.sha512Generator(ACCOUNT_ID);

        // Get the access token
        String TOKEN = TokenSecurityUtility.getAccessToken(appContext);

        String version_name = Belravan.getVersionName();
        String url="";
        // The first load sends "-" for both the message id and the time instead of an anchor
        // message. Later loads anchor on the top message's id and time.
        if(currentChatCount==0)
            url = API_SERVER_PROTOCOL+"://"+API_SERVER_HOST+":"+API_HOST_PORT+REQUEST_MESSAGE_PATH+"?p_id="+profileId+"&g_id="+
                    gid+"&m_id=-&tim=-&ipp=11"+"&tokn="+TOKEN+"&ah="+ACCOUNT_ID_HASH;
        else
        {
            double timeInMillis = topMessage.getMessageTime();
            // Locale.US with pattern "#" and no fraction digits prints the time as a plain
            // integer, with no grouping separators or exponent. For example, 1.5E12 becomes
            // "1500000000000", whereas string concatenation of the double would give "1.5E12".
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            formatter.applyPattern("#");
            formatter.setMaximumFractionDigits(0);
            url = API_SERVER_PROTOCOL+"://"+API_SERVER_HOST+":"+API_HOST_PORT+REQUEST_MESSAGE_PATH+"?p_id="+profileId+"&g_id="+
                    gid+"&m_id="+ topMessage.getId() +"&tim="+formatter.format(timeInMillis)+"&ipp=11"+"&tokn="+TOKEN+"&ah="+ACCOUNT_ID_HASH;
        }

        Request request = new Request.Builder().url(url).get().build();
        Call call = httpClient.newCall(request);

        try {
            // The body is read fully into a string before it is closed. A missing body throws here
            // and is caught by the general catch, which returns null.
            Response response = call.execute();
            String json = response.body().string();
            response.body().close();

            try {
                JSONObject jObj = new JSONObject(json);

                String success = jObj.getString("success");
                if(success.equals("true")) {

                    // We got the messages. Render them to the UI and store them.
                    JSONArray messages_array = jObj.getJSONObject("data").getJSONArray("messages");

                    /**
                     * Lets update the fetch variable in Shared Prefs about the status of messages.
                     */
                    if(messages_array.length()==0){

                        SharedPref.setFetchUpdate(appContext,gid,PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE);
                        EventBus.getDefault().post(new ShowNotificationToUser(profileId, gid, ShowNotificationToUser.bottomToast, "", appContext.getString(R.string.success_load_previous_message)));
                        return new GroupChat[0];
                    }

                    /**
                     * For this bulk message fetch, we need to make a map of profiles and link them to the chat
                     */
                    JSONArray profiles_array = jObj.getJSONObject("data").getJSONArray("profiles");

                    Profile[] profiles;
                    HashMap<String, Profile> profileHashMap = new HashMap<>();
                    // A parse failure in the profiles array is swallowed. Chats whose profile is
                    // missing get role type 0 and no name or picture from the map.
                    try {
                        profiles = Profile.arrayFromJson(profiles_array);

                        for(int i =0; i < profiles.length; i++){
                            Profile profile = profiles[i];
                            profileHashMap.put(profile.getId(), profile);
                        }
                    }
                    catch (JSONException ex){}

                    // Content types in this list take the sender's name and picture from the
                    // profile map.
                    ArrayList<Integer> messageContents = GroupChat.getMessageContentTypesWithFilenames();
                    GroupChat[] chats = new GroupChat[messages_array.length()];

                    // Build the chats from the messages and link their profiles
                    for(int i=0;i<messages_array.length();i++){
                        // Likes are reset to zero on every network chat.
                        chats[i] = GroupChat.fromJson(messages_array.getJSONObject(i));
                        chats[i].setIsLiked(0);
                        chats[i].setTotalLikes(0);

                        Profile profile = profileHashMap.get(chats[i].getProfileId());
                        chats[i].setRoleType(profile==null?0:profile.getRoleType());

                        // Content types 2 and 4, and file messages, get their stored download
                        // progress attached. These are the same types passed to the remote-URL
                        // refreshes later.
                        if(chats[i].getMessageContentType() == 2 || chats[i].getMessageContentType() == 4 || chats[i].doesMessageContainAFile())
                            chats[i].setDownloadProgress(DbHelperFunctions.fetchMediaProgress(chats[i]));

                        if(messageContents.contains(chats[i].getMessageContentType())){
                            if (profile!=null) {
                                chats[i].setProfileName(profile.getProfileName());
                                chats[i].setSenderProfilePictureUrl(profile.getPic());
                            }
                            else {
                                Log.e(TAG,"Profile not found in the Profiles Database");
                            }
                        }
                    }

                    /**
                     * If this is the first time we are fetching messages, lets tally the fetched message date, and set it
                     * as the Sorting Timestamp
                     */
                    if(SharedPref.getFetchUpdate(appContext,gid)==0){
                        SharedPref.setGroupParamsAndIncrementNotifCount(appContext, chats[0], profileId,false);
                        SharedPref.setGroupSortingTimestamp(appContext, chats[0].getGroupId(),Long.toString(chats[0].getMessageTime().longValue()));
                    }

                    // Stores the chats and their seens before the fetch state is updated below. An
                    // exception here reaches the general catch, so the method returns null after
                    // some chats may already be stored.
                    storePreviousMessagesAndOtherStuff(profileId, chats);

                    // A one-message page ends network fetching for the group. Any larger page, for
                    // example 11 messages, leaves STILL_PRESENT so the next scroll that finds the
                    // database exhausted asks the network again.
                    if(messages_array.length() == 1){

                        /**
                         * If only 1 message came back from the network, mark the fetch as PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE,
                         * so next time we only fetch from the local database.
                         */
                        SharedPref.setFetchUpdate(appContext,gid,PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE);
                    }
                    else if(messages_array.length() > 1){

                        /**
                         * It means, result remains to be fetched
                         */
                        SharedPref.setFetchUpdate(appContext,gid,PREVIOUS_MESSAGE_NETWORK_FETCH_STILL_PRESENT);
                    }

                    return chats;
                }
                else
                {
                    /**
                     * In case the response is not positive, start checking for response code
                     */

                    if(response.code()==HTTPStatusCodes.ACCESS_TOKEN_EXPIRED){
                        /*
                        If the access token has expired
                         */
                        if(GenericGetTokenUtility.getAccessTokenForJob(appContext)){

                            /*
                            Try again with new Token
                             */
                            return fetchPreviousMessagesFromNetworkAndRender(gid, profileId, currentChatCount, topMessage);
                        }
                        else
                        {
                            // Couldn't fetch the new access token. Lets do nothing
                            return null;
                        }

                    }
                    else if(response.code()==HTTPStatusCodes.PAID_GROUP_SUBSCRIPTION_REQUIRED) {

                        /*
                            If the paid group subscription is required
                         */
                        PaidGroupSubscriptionManager.setCurrentSubscription(appContext, profileId, gid, PaidGroupSubscriptionManager.getGroupShowcaseUrl(appContext, profileId, gid), PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
                        return null;
                    }
                    else if(response.code()==HTTPStatusCodes.PAID_GROUP_SUBSCRIPTION_EXPIRED) {

                        /*
                            If the paid group subscription is expired
                         */
                        PaidGroupSubscriptionManager.setCurrentSubscription(appContext, profileId, gid, PaidGroupSubscriptionManager.getGroupShowcaseUrl(appContext, profileId, gid), PaidGroupSubscriptionManager.EXPIRED);
                        return null;
                    }
                    else
                    {
                        // Lets handle the messages accordingly.
                        if(success.equals("false")){
                            String message = jObj.getString("message");

                            if(message.equals("Messages were not found for this conversation.")){

                                SharedPref.setFetchUpdate(appContext,gid,PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE);
                                EventBus.getDefault().post(new ShowNotificationToUser(profileId, gid, ShowNotificationToUser.bottomToast, "", appContext.getString(R.string.success_load_previous_message)));
                            }
                            else if(message.equals("User is banned in the group"))
                            {
                                SharedPref.setFetchUpdate(appContext,gid,PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET);
                                ShowNotificationToUser notification = new ShowNotificationToUser(profileId, gid, ShowNotificationToUser.materialDialog, appContext.getString(R.string.banned_load_previous_title), appContext.getString(R.string.banned_load_previous_message));
                                notification.setIsCancelable(false);
                                EventBus.getDefault().post(notification);
                            }
                            else
                            {
                                EventBus.getDefault().post(new ShowNotificationToUser(profileId, gid, ShowNotificationToUser.bottomToast, "", appContext.getString(R.string.failed_to_load_previous_message)));
                            }
                        }
                        else
                        {
                            EventBus.getDefault().post(new ShowNotificationToUser(profileId, gid, ShowNotificationToUser.bottomToast, "", appContext.getString(R.string.failed_to_load_previous_message)));
                        }

                        return null;
                    }

                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills in the sender name, picture and role type on each chat from ProfileContract rows,
     * changing the given array in place and returning it. The profile ids are deduplicated through
     * a HashSet before the query. After that, a picture from the current account's profiles in
     * SharedPref replaces the stored one, so the account's own profiles show the picture kept in
     * prefs. Chats with no profile row keep their existing values.
     */
    private GroupChat[] fetchProfilesFromChats(SQLiteDatabase database, GroupChat[] chats){
        Context appContext = Belravan.getInstance().getApplicationContext();
        String currentAccountId = SharedPref.getAccountId(appContext);
        Profile[] activeProfiles = SharedPref.getParsedProfiles(appContext, currentAccountId);

        SimpleArrayMap<String, Profile> activeProfilesMap = new SimpleArrayMap<>();
        for(Profile profile : activeProfiles) activeProfilesMap.put(profile.getId(), profile);

        ArrayList<String> profile_ids = new ArrayList<>();
        for(int ii=0;ii<chats.length;ii++)
            profile_ids.add(chats[ii].getProfileId());

        // Remove duplicate profile ids
        Set<String> idSet = new HashSet<>();
        idSet.addAll(profile_ids);
        profile_ids.clear();
        profile_ids.addAll(idSet);

        Profile[] profiles = ProfileContract.fetchProfiles(database,profile_ids);

        SimpleArrayMap<String,Profile> profileMap = new SimpleArrayMap<>();
        for(int i=0;i<profiles.length;i++)
            profileMap.put(profiles[i].getId(),profiles[i]);

        for(int i =0;i<chats.length;i++)
        {
            if(profileMap.containsKey(chats[i].getProfileId()))
            {
                Profile profileInside = profileMap.get(chats[i].getProfileId());
                String profileNameInside = profileInside.getProfileName();
                chats[i].setProfileName(profileNameInside);
                chats[i].setSenderProfilePictureUrl(profileInside.getPic());
                chats[i].setRoleType(profileInside.getRoleType());
            }
            if (activeProfilesMap.containsKey(chats[i].getProfileId())) {
                Profile activeProfile = activeProfilesMap.get(chats[i].getProfileId());
                chats[i].setSenderProfilePictureUrl(activeProfile.getPic());
            }
        }

        return chats;
    }

    /**
     * For each network chat, this stores a NOTSENT seen row, emits it, refreshes remote media
     * URLs, sets the direction and writes the message. The seen row is inserted before the emit,
     * so the ack's status update has a row to change.
     */
    private void storePreviousMessagesAndOtherStuff(String profileId, GroupChat[] chats){

        Context appContext = Belravan.getInstance().getApplicationContext();
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyWritableDataBase();

        HashMap<String,String[]> map = new HashMap<>();
        Set<String> stringSet = new HashSet<>();

        for (int i = 0; i<chats.length; i++) {
            stringSet.add(chats[i].getGroupId());
        }

        // Looks up the profile ids once per distinct group. Index 0 of each result is used for the
        // URL refreshes, so an empty array would throw and end the loop.
        for (String groupId : stringSet) {
            String[] profileIds = Helper.getPidsFromGid(appContext, groupId);
            map.put(groupId, profileIds);
        }

        for (GroupChat chat : chats) {

            // Manufacture a MessageSeen object (For current profile Id) for this GroupChat message.
            MessageSeen messageSeen = new MessageSeen(chat.getId(), profileId, chat.getGroupId(), MessageSeen.STATUS.NOTSENT);

            // Store the MessageSeen object into the database so that it is ready to sync up.
            long seenId = storeSeenIntoDB(messageSeen);

            // Finally, send the seen message to the socket
            sendSeenMessage(messageSeen);

            if (seenId == -1) {
                Log.e(TAG, "Oh..I was unable to store Seen row into the database");
            }

            if(chat.getMessageContentType()==2 || chat.getMessageContentType() == 4)
                GroupMessageHandler.checkConnectivityAndRefreshImageOrAudioRemoteUrl(chat,map.get(chat.getGroupId())[0]);

            if(chat.doesMessageContainAFile())
                GroupMessageHandler.checkConnectivityAndRefreshDocumentRemoteUrl(chat,map.get(chat.getGroupId())[0]);

            // Messages from the given profile get direction 1 and sent status 2; all others get
            // direction 2.
            if(chat.getProfileId().contentEquals(profileId)){
                chat.setProfileId(profileId);
                chat.setMessageDirectionType(1);
                chat.setSentStatus(2);
            }
            else {
                chat.setProfileId(chat.getProfileId());
                chat.setMessageDirectionType(2);
            }

            storePreviousMessageAndProfileAndMemberTypeIntoDB(database, chat, chat.getMessageDirectionType());
        }
    }

    /**
     * Sets each chat's member type from GroupMemberContract for this group, looked up by
     * deduplicated profile id. Chats with no member row get 0. The same array is changed and
     * returned.
     */
    private GroupChat[] fetchMemberTypeFromChats(SQLiteDatabase database, String gid, GroupChat[] groupChatsOld){

        ArrayList<String> pidsList = new ArrayList<>();
        for(GroupChat chat : groupChatsOld)
            pidsList.add(chat.getProfileId());

        // Remove duplicate profile ids
        Set<String> pidSet = new HashSet<>();
        pidSet.addAll(pidsList);
        pidsList.clear();
        pidsList.addAll(pidSet);

        GroupChat[] groupMember = GroupMemberContract.fetchMemberTypes(database, pidsList.toArray(new String[pidsList.size()]), gid);

        HashMap<String, GroupChat> memberMap = new HashMap<>();
        for(GroupChat member : groupMember)
            memberMap.put(member.getProfileId(), member);

        for(GroupChat chat : groupChatsOld)
        {
            chat.setMemberType((memberMap.get(chat.getProfileId())==null)?0:memberMap.get(chat.getProfileId()).getMemberType());
            Log.d(TAG, "fetchMemberTypeFromChats: "+ chat.getProfileId() +" Name:"+ chat.getProfileName() +" type: "+ chat.getMemberType());
        }

        return groupChatsOld;
    }

    /**
     * Upserts each profile from the JSON keys "_id", "nam", "ppic" and "role". A missing key
     * throws a JSONException and stops the loop part way.
     */
    private void updateProfileData(JSONArray ary) throws JSONException {
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyWritableDataBase();

        for(int i =0;i<ary.length();i++)
            ProfileContract.updateOrInsert(database, ary.getJSONObject(i).getString("_id"),
                    ary.getJSONObject(i).getString("nam"),ary.getJSONObject(i).getString("ppic"),
                    ary.getJSONObject(i).getInt("role"));
    }

    /**
     * Returns the row id from the insert; the caller treats -1 as a failed insert.
     */
    private long storeSeenIntoDB(MessageSeen messageSeen){
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyWritableDataBase();
        long seenId = MessageSeenContract.insertMessageSeen(database, messageSeen);
        return seenId;
    }

    /**
     * Returns -1 without writing if the id, profile id or group id is null. Otherwise it upserts
     * the sender's profile and group membership, keyed with the message time, before inserting the
     * message. A constraint violation on the insert is swallowed, and -2 is returned.
     */
    private long storePreviousMessageAndProfileAndMemberTypeIntoDB(SQLiteDatabase database, GroupChat chat, int direction){

        if(chat.getId()==null || chat.getProfileId()==null || chat.getGroupId()==null){

            // Just ensuring the message is not empty before further processing.
            Log.e(TAG, "ID or Profile ID or Group ID found to be null in the Group Chat message.Not sending that message");
            return -1;
        }

        long profileInsertedCode = ProfileContract.updateOrInsert(database, chat.getProfileId(), chat.getProfileName(), chat.getSenderProfilePictureUrl(), chat.getRoleType());
        // Only a return code of 1 counts as success; any other value is only logged and does not
        // stop the message insert.
        if(profileInsertedCode != 1) Log.e(TAG,"Failed to update or insert the profile id and name in the database");

        long memberInsertedCode = GroupMemberContract.updateOrInsert(database, chat.getGroupId(), chat.getProfileId(), chat.getMemberType(), chat.getMessageTime());
        if(memberInsertedCode != 1) Log.e(TAG,"Failed to update or insert the profile id and name in the database");

        chat.setMessageDirectionType(direction);
        long rowId = -2;
        try {
            rowId = GroupMessageContract.insertMessageThrowable(database, chat, 2);
        }
        catch (SQLiteConstraintException ex){}

        return rowId; // Return the rowId whether is insertion successful or not
    }

    /**
     * Emits a "seen" event carrying the profile, message and group ids. The ack callback runs
     * later, on the socket's thread, and sets this seen row's status to 1 by its id. Any
     * exception, such as a failure getting the socket, is only logged and leaves the row's status
     * unchanged.
     */
    private void sendSeenMessage(final MessageSeen messageSeen){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("pid",messageSeen.getProfileId());
            jsonObject.put("mid",messageSeen.getMessageId());
            jsonObject.put("gid",messageSeen.getGroupId());

            SocketHelper.getInstance().getSocket().emit("seen", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {

                    SocketInterceptor.logEventSent("seen");
                    if(updateSeenStatus(messageSeen.getId(), 1)==0)
                        Log.e(TAG,"Got SEEN callback, but it seems, i was not able to update corresponding seen's status on the local app");
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, jsonObject.toString());
            Log.e(TAG, "error", e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "error", e);
        }
    }

    /**
     * Returns the number of rows changed; the ack callback logs when this is 0.
     */
    private Integer updateSeenStatus(String id, Integer status){
        SQLiteDatabase database = MessageDbHelper.getInstance().getMyWritableDataBase();
        return MessageSeenContract.updateSeenSentStatus(database,id,status);
    }



    /**
     * Prepares each chat for display before posting the list. Remote URLs are refreshed only when
     * no local copy is recorded, using pid. Each chat gets the placeholder avatar drawable and
     * reset likes, and content types 2 and 4 and file messages get their download progress.
     * newlyAddedMessageCount is the number of older messages at the front of the array.
     */
    private void renderAdditionalFetchedMessagesToTheTop(String gid, String pid, GroupChat[] groupChats, Integer newlyAddedMessageCount){

        for(GroupChat chat : groupChats)
        {
            if((chat.getMessageContentType() == 2 || chat.getMessageContentType() == 4)
                    && (chat.getLocalMediaPath()==null))
                GroupMessageHandler.checkConnectivityAndRefreshImageOrAudioRemoteUrl(chat,pid);

            if(chat.doesMessageContainAFile() && ((chat.getGroupChatFileDetail()).getURLLocal()==null))
                GroupMessageHandler.checkConnectivityAndRefreshDocumentRemoteUrl(chat,pid);

            chat.setSenderProfileImage(R.drawable.avatar_profile);
            chat.setIsLiked(0);
            chat.setTotalLikes(0);

            if(chat.getMessageContentType() == 2 || chat.getMessageContentType() == 4 || chat.doesMessageContainAFile())
                chat.setDownloadProgress(DbHelperFunctions.fetchMediaProgress(chat));

        }
        EventBus.getDefault().post(new ReceiveAdditionalMessagesForTop(gid, pid, groupChats, newlyAddedMessageCount));
    }

    /**
     * Holds the arguments for one scroll fetch. doInBackground runs the hybrid fetch off the main
     * thread, and onPostExecute on the main thread clears previousFetchRunning so the next scroll
     * can start a fetch.
     */
    private class FetchAdditionalMessagesOnScrollHybridAsync extends AsyncTask<Void, Void, Void>{

        String mGroupId;
        String mProfileId;
        Integer mCurrentChatCount;
        GroupChat mGroupChat;

        public FetchAdditionalMessagesOnScrollHybridAsync(String gid, String pid, Integer currentChatCount, GroupChat topMessage){
            this.mGroupId = gid;
            this.mProfileId = pid;
            this.mCurrentChatCount = currentChatCount;
            this.mGroupChat = topMessage;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            previousFetchRunning = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            previousFetchRunning = true;
            Log.d(FetchAdditionalMessagesOnScrollHybridAsync.class.getSimpleName(), "Started a async task!");
            fetchAdditionalMessagesWhenScrollReachesTopHybrid(mGroupId, mProfileId, mCurrentChatCount, mGroupChat);
            return null;
        }
    }

}
