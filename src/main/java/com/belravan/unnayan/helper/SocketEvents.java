package com.belravan.unnayan.helper;

/**
 * Wire names of socket events; they must match the server exactly, so changing a value breaks that
 * event.
 */
public class SocketEvents {
    public static final String INITIALIZE = "init";           //Sending your user id and authorization token to identify your socket with the user
    public static final String GROUP_MESSAGE = "g_m";         //Sending or receiving group message (Needs acknowledgement)
    public static final String ACKNOWLEDGEMENT = "gm_ack";    //Sending acknowledgement that the user has received the message
    /**
     * Sent as a second acknowledgement with its own event name, separate from the normal message
     * acknowledgement.
     */
    public static final String CORRECTIVE_ACKNOWLEDGEMENT = "gm_ackc";
    public static final String SEEN = "seen";                 //Sending thread id and the last seen message id
    public static final String ADMIN_SEEN = "ad_seen";        //Admin will receive last seen messages of all the users
    public static final String ADMIN_SEEN_ACK = "ad_seen_ack";
    public static final String PROFILE_CREATE = "prof_c";     //Admin will receive this message whenever a new profile is created
    public static final String PROFILE_NAME_EDIT = "pnam_e";  //Admin will receive this message whenever a profile name is edited
    public static final String PROFILE_PIC_EDIT = "ppic_e";   //Admin will receive this message whenever a profile image is edited
    public static final String PROFILE_PIC_REM = "ppic_r";    //Admin will receive this message whenever a profile image is removed
    public static final String PROFILE_DELETE = "prof_r";     //Admin will receive this message whenever a profile is deleted
    /**
     * Plugin messages use their own event and acknowledgement pair, separate from ordinary group
     * messages.
     */
    public static final String GROUP_MESSAGE_PLUGIN = "plg";
    public static final String GROUP_MESSAGE_PLUGIN_ACKNOWLEDGEMENT = "plg_ack";
    public static final String EXTRA = "extra";


}
