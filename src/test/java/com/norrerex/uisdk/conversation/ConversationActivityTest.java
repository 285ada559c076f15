/*
 * Opens a conversation with Ben through ConversationUtils and checks each kind of message row,
 * markdown spans, link previews, audio playback, retry of a failed send, call-back and the status
 * icon. setUp starts a loopback HTTP server that serves .html pages from stubs/server-data and
 * records every requested path. It seeds the backend from seed.json with media links pointed at
 * that server and builds the activity from the intent startConversationActivity fired. row idles
 * the main looper before reading a holder, and bind builds a detached row bound the way the
 * adapter binds, for inputs the seed lacks. tearDown stops the server.
 */
package com.norrerex.uisdk.conversation;

import android.app.Application;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.model.User;
import com.norrerex.callsdk.pip.CallActivity;
import com.norrerex.uisdk.ConversationDateUtils;
import com.norrerex.uisdk.NorrerexUI;
import com.norrerex.uisdk.R;
import com.norrerex.uisdk.conversation.view.ConversationMessageView;
import com.norrerex.uisdk.conversation.view.MentionClickSpan;
import com.norrerex.uisdk.richlinkdatabase.RichLinkDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.sdk.call.store.CallInfoStore;
import support.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation with Ben, opened as the call history's message button opens it, against the
 * backend stand-in and a loopback server for the linked page and the media.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    HttpServer pages;
    /**
     * Written by the server's handler threads and read by the test thread, so both sides lock on
     * the list.
     */
    final List<String> hits = new ArrayList<>();
    String base;
    Application app;
    ConversationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; base is built from the port actually bound.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (hits) {
                hits.add(path);
            }
            File file = new File("stubs/server-data" + path);
            // Only existing .html files are served; anything else, media included, gets 404 with
            // length -1, meaning no body.
            byte[] page = path.endsWith(".html") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
            if (page != null) exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        base = "http://127.0.0.1:" + pages.getAddress().getPort();
        // Every {media} in the seed becomes this server's /media path, so links and audio in the
        // messages point here.
        Backend.start("1", new String(Files.readAllBytes(Paths.get("stubs/server-data/seed.json"))).replace("{media}", base + "/media"));
        // A new application each test: the preview cache of the last one is gone.
        RichLinkDatabase.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Tells the shadow player that the voice clip lasts 2000 ms and prepares with no delay,
        // since the server itself answers 404 for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media/voice.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        User ben = new User("2");
        ben.setDisplayName("Ben Carter");
        ConversationUtils.startConversationActivity(app, ben);
        // getNextStartedActivity returns the intent startConversationActivity fired, so the
        // activity gets the same extras as a real launch.
        activity = Robolectric.buildActivity(ConversationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.await(() -> activity.messagesLoaded);
        // Tall enough for every row, so that none is recycled (which pauses its audio).
        activity.recyclerView.getLayoutParams().height = 40000;
        activity.recyclerView.requestLayout();
    }

    @After
    public void tearDown() {
        pages.stop(0);
    }

    ConversationMessageView row(int position) {
        // Idling runs pending binds and layout so that the holder exists and shows the latest
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return (ConversationMessageView) activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of our own bound to a message of the test's, as the list binds its rows. */
    ConversationMessageView bind(String ownerId, String body, int status) {
        // Inflated with no parent, so the row never joins the list.
        return bind((ConversationMessageView) LayoutInflater.from(activity).inflate(R.layout.pm_conversation_message_row, null),
                ownerId, body, status);
    }

    ConversationMessageView bind(ConversationMessageView row, String ownerId, String body, int status) {
        Message message = new Message();
        message.ownerId = ownerId;
        message.type = "text";
        message.body = body;
        message.status = status;
        // A fixed creation time keeps the row's date and time text the same on every run.
        message.createdAt = "2026-12-15T10:00:00.000Z";
        // The activity and adapter fill every listener slot, and the message list holds only this
        // message.
        row.bind(0, message, new HashMap<>(), activity.adapter, activity, activity, activity, activity, activity,
                activity.adapter, activity, Arrays.asList(message), activity, activity.adapter, activity);
        return row;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static void visible(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    int hits(String path) {
        synchronized (hits) {
            // Counts requests for one path so far, for example 1 when a preview page was read
            // once.
            return (int) hits.stream().filter(path::equals).count();
        }
    }

    @Test
    public void everyKindOfMessageShowsAndWorks() throws Exception {
        // The seed holds 14 messages, and rows 0 to 13 follow them in order.
        assertEquals(14, activity.messages.size());
        // Ben's question opens the first day.
        ConversationMessageView first = row(0);
        long sent = activity.messages.get(0).getCreatedTimeStamp();
        assertEquals(ConversationDateUtils.formatDate(activity, sent), text(first.tvDate));
        visible(first.tvDate);
        assertEquals("Ben Carter", text(first.tvMsgOwnerName));
        assertEquals("Are we still on for lunch?", text(first.tvMsgBody));
        assertEquals(ConversationDateUtils.formatTime(sent, activity), text(first.tvMsgTimeStamp));
        visible(first.tvMsgTimeStamp);
        // Row 1 falls on the same day as row 0, so it has no date header; its end drawable is the
        // status icon of an own message.
        assertEquals(View.GONE, row(1).tvDate.getVisibility());
        assertEquals("Ann Walker", text(row(1).tvMsgOwnerName));
        assertTrue(row(1).tvMsgTimeStamp.getCompoundDrawables()[2] != null);

        ConversationMessageView markdown = row(2);
        // Markers are dropped from the shown text while the link stays.
        assertEquals("Good news: new menu, soup salad today " + base + "/media/lunch.html", text(markdown.tvMsgBody));
        assertEquals("@Ben Carter the table is booked", text(row(3).tvMsgBody));
        // The mention span covers "@Ben Carter", 11 characters from offset 0.
        assertEquals(1, ((Spanned) row(3).tvMsgBody.getText()).getSpans(0, 11, MentionClickSpan.class).length);
        visible(row(4).rlQuoteView);
        assertEquals("Ann Walker", text(row(4).tvQuoteTitle));
        assertEquals("Yes, 12:30 at the usual place.", text(row(4).tvQuoteDescription));
        visible(row(5).stickerView);
        visible(row(6).gifView);
        assertEquals("Voice call", text(row(7).calltypethisuser));
        ConversationMessageView missedVideo = row(8);
        // Row 8 starts a new day, so its header shows a different date from row 0.
        visible(missedVideo.tvDate);
        assertFalse(text(first.tvDate).equals(text(missedVideo.tvDate)));
        assertEquals("Video call", text(missedVideo.calltypeotheruser));
        visible(row(9).rlPhotoView);
        visible(row(10).rlVideoView);
        visible(row(11).locationView);
        assertEquals("Corner Bistro", text(row(11).tvLocationTitle));
        // Row 12 is the unread marker, which hides the message body.
        visible(row(12).tvUnreadMessageView);
        assertEquals(View.GONE, row(12).messageView.getVisibility());

        // The link preview: read from the page once, then from the cache.
        Backend.await(() -> row(2).richLinkLayout.getChildCount() == 1
                && row(2).richLinkLayout.getChildAt(0).findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        View preview = row(2).richLinkLayout.getChildAt(0);
        assertEquals("Corner Bistro & Grill", text(preview.findViewById(R.id.rich_link_title)));
        assertEquals("Lunch menu of the day, served from noon.", text(preview.findViewById(R.id.rich_link_desp)));
        // Rebinding row 2 shows the preview again while the page still counts one hit, so the
        // second read came from the cache.
        activity.adapter.notifyItemChanged(2);
        Backend.await(() -> row(2).richLinkLayout.getChildAt(0).findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, hits("/media/lunch.html"));
        // A row bound again, to a message with fewer links, before its cached preview is read.
        ConversationMessageView again = bind("2", base + "/media/lunch.html", 3);
        // earlier is the preview view from the first bind. After the rebind to text without links,
        // the layout must stay empty even when earlier's cached lookup completes later.
        View earlier = again.richLinkLayout.getChildAt(0);
        bind(again, "2", "no link here", 3);
        Backend.await(() -> earlier.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, again.richLinkLayout.getChildCount());

        // The audio plays and pauses, its bar following the player.
        Message audio = activity.messages.get(13);
        Backend.await(audio::isMusicLoaded);
        // The play control's text switches between two glyphs as playback starts and stops.
        assertEquals("\uf04b", text(row(13).tvPlay));
        row(13).tvPlay.performClick();
        // mediaPlayerMap is keyed by adapter position.
        MediaPlayer player = activity.adapter.mediaPlayerMap.get(13);
        assertTrue(player.isPlaying());
        assertEquals("\uf04c", text(row(13).tvPlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A second of two, give or take the looper's own time.
        assertTrue(row(13).sbMusic.getProgress() >= 50 && row(13).sbMusic.getProgress() < 60);
        assertEquals("00:01", text(row(13).tvBufferDuration));
        row(13).tvPlay.performClick();
        assertFalse(player.isPlaying());
        assertEquals("\uf04b", text(row(13).tvPlay));

        // A failed image: retry sends it again and it shows as sent.
        Message failed = new Message();
        failed.ownerId = "1";
        failed.type = "image";
        failed.url = base + "/media/photo.png";
        // filePath names a real, empty file that the retry can send.
        failed.filePath = File.createTempFile("photo", ".png").getPath();
        failed.messageSendingFailed = true;
        activity.messages.add(failed);
        activity.adapter.notifyItemInserted(14);
        visible(row(14).tvRetry);
        row(14).tvRetry.performClick();
        Backend.await(() -> !failed.isMessageSendingFailed());
        // Status 1 is the state the status test shows with the sent icon.
        assertEquals(1, failed.getMessageStatus());
        assertTrue(failed.id.startsWith("m-"));
        assertEquals(View.GONE, row(14).tvRetry.getVisibility());

        // Call back on Ben's missed video call calls him by video.
        missedVideo.otherusercallback.performClick();
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("video", CallInfoStore.getCallModel(app).callType);
        assertEquals("2", CallInfoStore.getCallModel(app).user.getId());
    }

    static void span(Spanned text, Class<?> kind, int start, int end) {
        Object[] spans = text.getSpans(start, end, kind);
        // Exactly one span of the kind must overlap the range, and it must start and end exactly
        // on it, so a span that is too wide fails.
        assertEquals(kind.getSimpleName() + " at " + start, 1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
    }

    @Test
    public void markdownMarkersBecomeSpansOnlyWhenClosed() {
        // Each marker pair is removed, leaving "bold" at 0-4, "it" at 5-7, "st" at 8-10 and "code"
        // at 11-15; the triple backticks give a monospace TypefaceSpan.
        TextView body = bind("2", "*bold* _it_ ~st~ ```code``` end", 3).tvMsgBody;
        assertEquals("bold it st code end", text(body));
        Spanned spanned = (Spanned) body.getText();
        span(spanned, StyleSpan.class, 0, 4);
        assertEquals(Typeface.BOLD, spanned.getSpans(0, 4, StyleSpan.class)[0].getStyle());
        assertEquals(Typeface.ITALIC, spanned.getSpans(5, 7, StyleSpan.class)[0].getStyle());
        span(spanned, StrikethroughSpan.class, 8, 10);
        span(spanned, TypefaceSpan.class, 11, 15);
        // Another marker inside stays text; one never closed is left as it was written.
        body = bind("2", "*a _b c* 2*3", 3).tvMsgBody;
        assertEquals("a _b c 2*3", text(body));
        span((Spanned) body.getText(), StyleSpan.class, 0, 6);
        assertEquals(0, ((Spanned) body.getText()).getSpans(7, 10, CharacterStyle.class).length);
        // A mention after markers sits where its name is shown.
        body = bind("1", "*a* *b* @[2]", 3).tvMsgBody;
        assertEquals("a b @Ben Carter", text(body));
        span((Spanned) body.getText(), MentionClickSpan.class, 4, 15);
    }

    @Test
    public void everyWordThatIsALinkGetsAPreviewFetchedOverHttp() throws Exception {
        // host is base without its scheme, the address and port only.
        String host = base.substring("http://".length());
        ConversationMessageView row = bind("2", host + "/a and " + base + "/b then _" + base + "/c_ or " + base + "/d_e words", 3);
        // Four words are links: host/a, base/b, base/c inside underscores and base/d_e, each with
        // its own preview slot.
        assertEquals(4, row.richLinkLayout.getChildCount());
        // Without a scheme http:// is added; markdown markers are no part of the link, but a
        // marker inside it is.
        Backend.await(() -> hits("/a") == 1 && hits("/b") == 1 && hits("/c") == 1 && hits("/d_e") == 1);
        // Pages that cannot be read leave no preview.
        Backend.await(() -> row.richLinkLayout.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(0, bind("2", "no link here", 3).richLinkLayout.getChildCount());
    }

    @Test
    public void theStatusIconTellsTheStateOfOwnMessagesOnly() {
        int grey = ContextCompat.getColor(activity, R.color.pm_secondary_text_color);
        // Indexed by status 0 to 3: schedule, sent and delivered in grey, then delivered in the
        // theme button colour.
        int[][] expected = {{R.drawable.pm_ic_schedule_24dp, grey}, {R.drawable.pm_ic_status_sent_18dp, grey},
                {R.drawable.pm_ic_status_delivered_15dp, grey},
                {R.drawable.pm_ic_status_delivered_15dp, ContextCompat.getColor(activity, R.color.themeButtonColor)}};
        for (int status = 0; status < 4; status++) {
            icon(bind("1", "hi", status), expected[status][0], expected[status][1]);
        }
        // The other member's messages, and all when the option is off, show no state.
        int background = ContextCompat.getColor(activity, R.color.pm_conversation_background);
        // The other member's messages keep the schedule drawable, tinted to the conversation
        // background so that it does not stand out.
        icon(bind("2", "hi", 3), R.drawable.pm_ic_schedule_24dp, background);
        // showMessageStatus sits on the shared NorrerexUI instance, so the finally block sets it
        // back for later tests.
        NorrerexUI.getInstance().showMessageStatus = false;
        try {
            icon(bind("1", "hi", 3), R.drawable.pm_ic_schedule_24dp, background);
        } finally {
            NorrerexUI.getInstance().showMessageStatus = true;
        }
    }

    static void icon(ConversationMessageView row, int drawable, int color) {
        // Index 2 of getCompoundDrawables is the end drawable; getCreatedFromResId gives the
        // resource it came from, and the tint is read from its PorterDuffColorFilter.
        Drawable icon = row.tvMsgTimeStamp.getCompoundDrawables()[2];
        assertEquals(drawable, shadowOf(icon).getCreatedFromResId());
        assertEquals(color, ((PorterDuffColorFilter) icon.getColorFilter()).getColor());
    }
}
