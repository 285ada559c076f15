// Stand-in for the backend REST server: the in-memory store, seeded from a JSON data file.
// Not thread-safe by itself; BackendServer runs every handler while holding the store's lock.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** An error answered to the client as {"error":{"message","code"}} with HTTP status {@code status}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One recent-call row: a pair of users and each member's own state. */
    static final class Row {
        final String id;
        final List<String> memberIds;
        final Map<String, Integer> missed = new HashMap<>();    // userId -> newMissedCount
        final Map<String, String> deletedAt = new HashMap<>();  // userId -> when that user deleted the row
        String updatedAt;

        Row(String a, String b) {
            id = rowId(a, b);
            memberIds = List.of(a, b);
        }
    }

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Set<String> friendships = new HashSet<>();             // pairKey(a, b)
    final List<JsonObject> blocks = new ArrayList<>();            // {blockerId, blockeeId}
    final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    final Map<String, JsonObject> calls = new LinkedHashMap<>();  // call id -> call
    final Map<String, Row> recentCalls = new LinkedHashMap<>();   // row id -> row
    private final Set<String> countedMissed = new HashSet<>();   // calls still counted in their callee's newMissedCount
    private Instant lastStamp = Instant.EPOCH;

    Store(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        Instant loadedAt = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        lastStamp = loadedAt;
        for (JsonElement e : array(root, "users")) {
            users.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : array(root, "friendships")) {
            JsonArray pair = e.getAsJsonArray();
            friendships.add(pairKey(pair.get(0).getAsString(), pair.get(1).getAsString()));
        }
        array(root, "blocks").forEach(e -> blocks.add(e.getAsJsonObject()));
        array(root, "conversations").forEach(e -> conversations.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject()));
        for (JsonElement e : array(root, "calls")) {
            JsonObject call = e.getAsJsonObject();
            Instant at = call.has("createdAtDaysAgo")
                    ? loadedAt.minus(Duration.ofDays(call.remove("createdAtDaysAgo").getAsLong()))
                    : Instant.parse(str(call, "createdAt"));
            if (call.has("createdAtMinutesAgo")) {
                at = at.minus(Duration.ofMinutes(call.remove("createdAtMinutesAgo").getAsLong()));
            }
            call.addProperty("createdAt", ISO.format(at));
            calls.put(str(call, "id"), call);
            Row row = rowOf(call);
            if (row.updatedAt == null || row.updatedAt.compareTo(str(call, "createdAt")) < 0) {
                row.updatedAt = str(call, "createdAt");
            }
        }
        for (JsonElement e : array(root, "recentCalls")) {  // per-member state of the rows made above
            Row row = row(str(e.getAsJsonObject(), "id"));
            for (JsonElement member : array(e.getAsJsonObject(), "members")) {
                JsonObject m = member.getAsJsonObject();
                String userId = str(m, "userId");
                if (m.has("deletedAt")) row.deletedAt.put(userId, ISO.format(Instant.parse(str(m, "deletedAt"))));
                int count = m.has("newMissedCount") ? m.get("newMissedCount").getAsInt() : 0;
                row.missed.put(userId, count);
                for (JsonObject call : pairCalls(row, row.deletedAt.get(userId))) {  // the newest missed ones are the unread ones
                    if (count == 0) break;
                    if (userId.equals(calleeId(call)) && "3".equals(str(recipientOf(call, userId), "state"))) {
                        countedMissed.add(str(call, "id"));
                        count--;
                    }
                }
            }
        }
    }

    // ---- look-ups (404 when unknown) ----

    JsonObject user(String id) {
        JsonObject user = users.get(id);
        if (user == null) throw new ApiError(404, "Unknown user: " + id);
        return user;
    }

    JsonObject call(String id) {
        JsonObject call = calls.get(id);
        if (call == null) throw new ApiError(404, "Unknown call: " + id);
        return call;
    }

    Row row(String id) {
        Row row = recentCalls.get(id);
        if (row == null) throw new ApiError(404, "Unknown recent call: " + id);
        return row;
    }

    boolean isBlocked(String blockerId, String blockeeId) {
        return blocks.stream().anyMatch(b -> blockerId.equals(str(b, "blockerId")) && blockeeId.equals(str(b, "blockeeId")));
    }

    // ---- recent calls ----

    /** The rows of {@code userId} it has not deleted, newest last call first, paged. */
    JsonArray recentCallsOf(String userId, boolean withCalls, int skip, int limit) {
        user(userId);
        List<JsonObject> rows = new ArrayList<>();
        for (Row row : recentCalls.values()) {
            JsonObject shown = row.memberIds.contains(userId) ? render(row, userId, withCalls) : null;
            if (shown != null) rows.add(shown);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.getAsJsonArray("members").get(0).getAsJsonObject()
                .getAsJsonObject("lastCall").get("createdAt").getAsString()).reversed());  // newest last call first
        JsonArray out = new JsonArray();
        rows.stream().skip(Math.max(0, skip)).limit(Math.max(0, limit)).forEach(out::add);
        return out;
    }

    /** The row as {@code viewerId} sees it, or null when it deleted the row and no call came since. */
    private JsonObject render(Row row, String viewerId, boolean withCalls) {
        List<JsonObject> shownCalls = pairCalls(row, row.deletedAt.get(viewerId));
        if (shownCalls.isEmpty()) return null;
        JsonObject out = new JsonObject();
        out.addProperty("id", row.id);
        out.addProperty("isGroup", false);
        JsonArray members = new JsonArray();
        for (String userId : row.memberIds) {
            String other = row.memberIds.get(0).equals(userId) ? row.memberIds.get(1) : row.memberIds.get(0);
            JsonObject member = new JsonObject();
            member.addProperty("userId", userId);
            // A member who blocked the other has left the pair: the other sees it as blocked by them.
            member.addProperty("isActive", !isBlocked(userId, other));
            member.addProperty("newMissedCount", row.missed.getOrDefault(userId, 0));
            member.add("lastCall", shownCalls.get(0).deepCopy());
            member.add("user", user(userId).deepCopy());
            members.add(member);
        }
        out.add("members", members);
        out.addProperty("updatedAt", row.updatedAt);
        if (withCalls) {
            JsonArray list = new JsonArray();
            shownCalls.forEach(c -> list.add(c.deepCopy()));
            out.add("calls", list);
        }
        return out;
    }

    void markAsRead(Row row, String userId) {
        if (!row.memberIds.contains(userId)) throw new ApiError(404, "User " + userId + " is not in " + row.id);
        row.missed.put(userId, 0);
        countedMissed.removeIf(id -> rowOf(calls.get(id)) == row && userId.equals(calleeId(calls.get(id))));
    }

    void markAllAsRead(String userId) {
        user(userId);
        recentCalls.values().stream().filter(r -> r.memberIds.contains(userId)).forEach(r -> markAsRead(r, userId));
    }

    /** Hides the row from {@code userId} only; calls made later show it again, with just those calls. */
    void delete(Row row, String userId) {
        markAsRead(row, userId);
        row.deletedAt.put(userId, now());
    }

    // ---- calls ----

    JsonObject createCall(String callerId, String calleeId, String id, String type) {
        user(callerId);
        user(calleeId);
        if (callerId.equals(calleeId)) throw new ApiError(400, "callerId and userId must differ");
        if (id == null || id.isEmpty()) id = "call-" + (calls.size() + 1) + "-" + System.nanoTime();
        if (calls.containsKey(id)) throw new ApiError(409, "Call already exists: " + id);
        if (type == null) type = "voice";
        if (!type.equals("voice") && !type.equals("video")) throw new ApiError(400, "type must be voice or video");
        JsonObject call = new JsonObject();
        call.addProperty("id", id);
        call.addProperty("type", type);
        call.addProperty("callerId", callerId);
        call.addProperty("createdAt", now());
        JsonArray recipients = new JsonArray();
        recipients.add(recipient(callerId, "0"));
        recipients.add(recipient(calleeId, "3"));  // missed until answered
        call.add("recipients", recipients);
        calls.put(id, call);
        Row row = rowOf(call);
        row.updatedAt = str(call, "createdAt");
        row.missed.merge(calleeId, 1, Integer::sum);
        countedMissed.add(id);
        return call;
    }

    /** type "1": ended after connecting (duration in ms); "2": callee declined; "3": not answered. */
    void respond(JsonObject call, String userId, String type, Integer duration) {
        if (recipientOf(call, userId) == null) throw new ApiError(400, "User " + userId + " is not part of call " + str(call, "id"));
        JsonObject callee = recipientOf(call, calleeId(call));
        switch (type == null ? "" : type) {
            case "1" -> {
                if (duration != null) {
                    call.getAsJsonArray("recipients").forEach(r -> r.getAsJsonObject().addProperty("duration", duration));
                }
                callee.addProperty("state", "1");
                uncountMissed(call);
            }
            case "2" -> {
                callee.addProperty("state", "2");
                uncountMissed(call);
            }
            case "3" -> { }  // stays missed ("3") and counted
            default -> throw new ApiError(400, "type must be \"1\", \"2\" or \"3\"");
        }
    }

    private void uncountMissed(JsonObject call) {
        if (countedMissed.remove(str(call, "id"))) {
            rowOf(call).missed.merge(calleeId(call), -1, (a, b) -> Math.max(0, a + b));
        }
    }

    // ---- conversations ----

    JsonObject conversation(String id) {
        JsonObject conversation = conversations.get(id);
        if (conversation == null) throw new ApiError(404, "Unknown conversation: " + id);
        return conversation;
    }

    /**
     * The conversations {@code userId} is a member of (only groups or only one-to-one chats when
     * {@code isGroup} is given), newest last message first, paged.
     */
    JsonArray conversationsOf(String userId, Boolean isGroup, boolean withMembers, int skip, int limit) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : conversations.values()) {
            boolean group = c.has("isGroup") && c.get("isGroup").getAsBoolean();
            if (ids(c, "memberIds").contains(userId) && (isGroup == null || isGroup == group)) {
                mine.add(renderConversation(c, userId, withMembers));
            }
        }
        mine.sort(Comparator.comparing((JsonObject c) -> String.valueOf(str(c, "updatedAt"))).reversed()
                .thenComparing(c -> str(c, "id")));
        JsonArray out = new JsonArray();
        mine.stream().skip(skip).limit(limit).forEach(out::add);
        return out;
    }

    /**
     * A conversation ({@code id, isGroup, title, memberIds, adminIds, messages} in the seed) with its
     * last message, whether {@code viewerId} is an admin, and when asked its members with their user.
     */
    JsonObject renderConversation(JsonObject c, String viewerId, boolean withMembers) {
        List<String> adminIds = ids(c, "adminIds");
        JsonObject out = new JsonObject();
        out.addProperty("id", str(c, "id"));
        out.addProperty("isGroup", c.has("isGroup") && c.get("isGroup").getAsBoolean());
        out.addProperty("title", str(c, "title"));
        out.addProperty("isAdmin", adminIds.contains(viewerId));
        out.addProperty("membersCount", ids(c, "memberIds").size());
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (String userId : ids(c, "memberIds")) {
                JsonObject member = new JsonObject();
                member.addProperty("userId", userId);
                member.addProperty("isAdmin", adminIds.contains(userId));
                member.add("user", user(userId).deepCopy());
                members.add(member);
            }
            out.add("members", members);
        }
        JsonObject last = null;
        for (JsonElement e : array(c, "messages")) {
            if (last == null || str(e.getAsJsonObject(), "createdAt").compareTo(str(last, "createdAt")) > 0) last = e.getAsJsonObject();
        }
        if (last != null) {
            last = last.deepCopy();
            last.addProperty("conversationId", str(c, "id"));
            out.add("lastMessage", last);
        }
        out.addProperty("updatedAt", last != null ? str(last, "createdAt") : str(c, "createdAt"));
        return out;
    }

    private static List<String> ids(JsonObject o, String name) {
        List<String> out = new ArrayList<>();
        array(o, name).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    // ---- friends and blocks ----

    /**
     * The friends of {@code userId} as it sees them, by name: only online (or offline) ones when
     * {@code online} is given, none blocked either way unless {@code includeBlocked}, only names
     * holding {@code search} (any case) when given; paged.
     */
    JsonArray friendsOf(String userId, Boolean online, boolean includeBlocked, String search, int skip, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            String id = str(u, "id");
            boolean isOnline = u.has("isOnline") && u.get("isOnline").getAsBoolean();
            if (id.equals(userId) || !friendships.contains(pairKey(userId, id)) || (online != null && online != isOnline)
                    || (!includeBlocked && (isBlocked(userId, id) || isBlocked(id, userId)))
                    || (search != null && !String.valueOf(str(u, "displayName")).toLowerCase(java.util.Locale.ROOT)
                    .contains(search.toLowerCase(java.util.Locale.ROOT)))) continue;
            out.add(seenBy(u, userId));
        }
        return byName(out, skip, limit);
    }

    /** The users {@code userId} blocked, as it sees them, by name; paged. */
    JsonArray blockedBy(String userId, int skip, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : blocks) {
            if (userId.equals(str(b, "blockerId"))) out.add(seenBy(user(str(b, "blockeeId")), userId));
        }
        return byName(out, skip, limit);
    }

    /** A user with what {@code viewerId} knows of them: friendship, and blocks by the viewer (sender) or by them (receiver). */
    private JsonObject seenBy(JsonObject user, String viewerId) {
        String id = str(user, "id");
        JsonObject out = user.deepCopy();
        out.addProperty("isFriend", friendships.contains(pairKey(viewerId, id)));
        out.addProperty("blockedBySender", isBlocked(viewerId, id));
        out.addProperty("blockedByReceiver", isBlocked(id, viewerId));
        return out;
    }

    private static JsonArray byName(List<JsonObject> users, int skip, int limit) {
        users.sort(Comparator.comparing((JsonObject u) -> String.valueOf(str(u, "displayName"))).thenComparing(u -> str(u, "id")));
        JsonArray out = new JsonArray();
        users.stream().skip(skip).limit(limit).forEach(out::add);
        return out;
    }

    // ---- messages ----

    /**
     * A page of the messages of {@code c} as its member {@code userId} reads them: {@code skip}
     * counts from the newest, the page is oldest first.
     */
    JsonArray messagesOf(JsonObject c, String userId, int skip, int limit) {
        requireMember(c, userId);
        List<JsonObject> all = new ArrayList<>();
        array(c, "messages").forEach(e -> all.add(e.getAsJsonObject()));
        all.sort(Comparator.comparing((JsonObject m) -> str(m, "createdAt")));
        int to = Math.max(0, all.size() - Math.max(0, skip));
        JsonArray out = new JsonArray();
        for (JsonObject m : all.subList(Math.max(0, to - Math.max(0, limit)), to)) {
            JsonObject copy = m.deepCopy();
            copy.addProperty("conversationId", str(c, "id"));
            out.add(copy);
        }
        return out;
    }

    /** A message of member {@code userId} sent now (status 1, sent), answered as kept. */
    JsonObject addMessage(JsonObject c, String userId, JsonObject body) {
        requireMember(c, userId);
        JsonObject m = new JsonObject();
        m.addProperty("id", "m-" + (array(c, "messages").size() + 1) + "-" + System.nanoTime());
        m.addProperty("ownerId", userId);
        for (String field : List.of("type", "body", "url", "thumbnailUrl", "duration")) {
            if (body.has(field) && !body.get(field).isJsonNull()) m.add(field, body.get(field));
        }
        if (!m.has("type")) m.addProperty("type", "text");
        m.addProperty("status", 1);
        m.addProperty("createdAt", now());
        if (!c.has("messages")) c.add("messages", new JsonArray());
        c.getAsJsonArray("messages").add(m);
        JsonObject out = m.deepCopy();
        out.addProperty("conversationId", str(c, "id"));
        return out;
    }

    private static void requireMember(JsonObject c, String userId) {
        if (!ids(c, "memberIds").contains(userId)) throw new ApiError(403, "User " + userId + " is not a member of " + str(c, "id"));
    }

    // ---- helpers ----

    /** The pair's calls newer than {@code after} (all when null), newest first. */
    List<JsonObject> pairCalls(Row row, String after) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject call : calls.values()) {
            if (rowOf(call) == row && (after == null || str(call, "createdAt").compareTo(after) > 0)) out.add(call);
        }
        out.sort(Comparator.comparing((JsonObject c) -> str(c, "createdAt")).reversed());
        return out;
    }

    private Row rowOf(JsonObject call) {
        JsonArray r = call.getAsJsonArray("recipients");
        String a = str(r.get(0).getAsJsonObject(), "userId");
        String b = str(r.get(1).getAsJsonObject(), "userId");
        return recentCalls.computeIfAbsent(rowId(a, b), k -> idBefore(a, b) ? new Row(a, b) : new Row(b, a));
    }

    static String rowId(String a, String b) {
        return "rc-" + pairKey(a, b);
    }

    static String pairKey(String a, String b) {
        return idBefore(a, b) ? a + "-" + b : b + "-" + a;
    }

    /** Numeric order of decimal string ids ("2" before "10") without parsing them. */
    private static boolean idBefore(String a, String b) {
        return a.length() != b.length() ? a.length() < b.length() : a.compareTo(b) < 0;
    }

    private static String calleeId(JsonObject call) {
        for (JsonElement r : call.getAsJsonArray("recipients")) {
            if (!str(call, "callerId").equals(str(r.getAsJsonObject(), "userId"))) return str(r.getAsJsonObject(), "userId");
        }
        throw new IllegalStateException("Call without callee: " + str(call, "id"));
    }

    private static JsonObject recipientOf(JsonObject call, String userId) {
        for (JsonElement r : call.getAsJsonArray("recipients")) {
            if (userId.equals(str(r.getAsJsonObject(), "userId"))) return r.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject recipient(String userId, String state) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", userId);
        r.addProperty("state", state);
        r.addProperty("duration", 0);
        return r;
    }

    /** The current time, strictly after every stamp handed out before (so order is always defined). */
    String now() {
        Instant t = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        lastStamp = t.isAfter(lastStamp) ? t : lastStamp.plusMillis(1);
        return ISO.format(lastStamp);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }
}
