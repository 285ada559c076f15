package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.model.Conversation;

import java.util.Comparator;

public class ConversationTimeComparator implements Comparator<Conversation>{

    public final GroupListPresenter presenter;

    public ConversationTimeComparator(GroupListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int compare(Conversation o1, Conversation o2) {
        // Newest first, because o2 is compared to o1: timestamps 200 and 100 put 200 ahead. A
        // timestamp of 0 goes after every other, so the order holds for any list.
        if (o1.getTimeStamp()!=0 && o2.getTimeStamp() != 0) {
            return ((Long) o2.getTimeStamp()).compareTo(((Long) o1.getTimeStamp()));
        } else {
            return Boolean.compare(o1.getTimeStamp() == 0, o2.getTimeStamp() == 0);
        }
    }
}
