/*
 * Lets a component expose its GroupChatActivityBase to callers.
 */
package com.belravan.unnayan.interfaces;

import com.belravan.unnayan.activity.GroupChatActivityBase;

public interface GroupChatActivityBaseInterface {
    public GroupChatActivityBase getGroupChatActivityBase();
}
