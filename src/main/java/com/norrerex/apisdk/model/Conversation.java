package com.norrerex.apisdk.model;

/**
 * A conversation, one-to-one or a group, as the conversation events carry it.
 */
public class Conversation {
}
