package com.norrerex.apisdk.model;

/**
 * A message of a conversation, as the message events carry it.
 */
public class Message {
}
