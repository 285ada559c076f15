/*
 * Collects the parameters of a conversation list read in a Builder whose LinkedHashMap keeps them
 * in the order they were first set. Setting a key again replaces its value. build copies the map,
 * so later builder calls do not change a query that was already built.
 */
package com.norrerex.apisdk.network.services.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a conversation read: isGroup, includeActiveConversations, include
 * (e.g. "membersList"), limit and skip.
 */
public class ConversationQuery {
    public final Map<String, Object> params;

    ConversationQuery(Map<String, Object> params) {
        this.params = params;
    }

    public static class Builder {
        public final Map<String, Object> params = new LinkedHashMap<>();

        public Builder isGroup(boolean isGroup) {
            params.put("isGroup", isGroup);
            return this;
        }

        public Builder includeActiveConversations(boolean includeActiveConversations) {
            params.put("includeActiveConversations", includeActiveConversations);
            return this;
        }

        public Builder setInclude(String include) {
            params.put("include", include);
            return this;
        }

        public Builder setLimit(int limit) {
            params.put("limit", limit);
            return this;
        }

        /** The number of conversations to skip; the server calls it skip. */
        public Builder setOffset(int offset) {
            params.put("skip", offset);
            return this;
        }

        public ConversationQuery build() {
            // Copying the map lets one Builder produce several queries, for example successive
            // pages, after setOffset is changed.
            return new ConversationQuery(new LinkedHashMap<>(params));
        }
    }
}
