package com.norrerex.uisdk.interfaces;

import com.norrerex.apisdk.model.Member;

import java.util.Map;

/**
 * The members of the shown conversation by user id, for owner names and mentions.
 */
public interface MembersProvider {
    Map<String, Member> getMembers();
}
