package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.model.Conversation;

import java.util.Comparator;

public class ConversationTimeComparator implements Comparator{

    public final GroupListPresenter presenter;

    public ConversationTimeComparator(GroupListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Newest first, because o2 is compared to o1: timestamps 200 and 100 put 200 ahead. A
        // timestamp of 0 goes after every other, so the order holds for any list.
        if (((Conversation)o1).getTimeStamp()!=0 && ((Conversation)o2).getTimeStamp() != 0) {
            return ((Long) ((Conversation) o2).getTimeStamp()).compareTo(((Long) ((Conversation) o1).getTimeStamp()));
        } else {
            return Boolean.compare(((Conversation) o1).getTimeStamp() == 0, ((Conversation) o2).getTimeStamp() == 0);
        }
    }
}
