package com.norrerex.apisdk.network.services.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filters and paging of a user list request, sent as its query parameters. Unset filters are left
 * to the server: every user, blocked ones included, from the first.
 */
public class UserQuery {

    public final Map<String, Object> params;

    public UserQuery(Map<String, Object> params) {
        this.params = params;
    }

    public static class Builder {
        public final Map<String, Object> params = new LinkedHashMap<>();

        public Builder isOnline(boolean online) {
            params.put("online", online);
            return this;
        }

        /**
         * Blocked in either direction.
         */
        public Builder includeBlocked(boolean includeBlocked) {
            params.put("includeBlocked", includeBlocked);
            return this;
        }

        /**
         * A part of the display name, in any case.
         */
        public Builder setSearchQuery(String search) {
            params.put("search", search);
            return this;
        }

        public Builder setLimit(int limit) {
            params.put("limit", limit);
            return this;
        }

        /**
         * The number of users to skip.
         */
        public Builder setOffset(int skip) {
            params.put("skip", skip);
            return this;
        }

        public UserQuery build() {
            return new UserQuery(params);
        }
    }
}
