/*
 * fetchMetaData reads at most about 64 KB of the page on a pool thread. parse scans that text with
 * regexes for meta tags and the title, and the result or the error is posted back to the main
 * thread. setLinkFromMeta fills the texts, and setLink sets what a tap opens.
 */
package com.norrerex.uisdk.richlink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.uisdk.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The preview of one link: a spinner (progresslayout) until the page is known, then its image,
 * title and description (mainLayout). A tap opens the link.
 */
public class RichLinkView extends FrameLayout implements View.OnClickListener {
    /**
     * Matches a whole meta tag in any case, e.g. <meta property="og:title" content="Hi">; its
     * attributes are then read with ATTRIBUTE.
     */
    static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * An attribute name, then a double- or single-quoted value, captured in group 2 or group 3;
     * unquoted values are not matched.
     */
    static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    /**
     * DOTALL lets a title span lines; the lazy .*? stops at the first </title>.
     */
    static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** The head is all that is read; a page's own size does not matter. */
    static final int MAX_BYTES = 64 * 1024;

    public RichLinkMeta meta;
    public String link;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RichLinkView(Context context) {
        super(context);
        inflate(context, R.layout.pm_rich_link_view, this);
        setOnClickListener(this);
    }

    /**
     * Puts the meta's texts in place; its image is loaded by whoever shows the main layout, so a
     * placeholder meta's image is never fetched.
     */
    public void setLinkFromMeta(RichLinkMeta meta) {
        this.meta = meta;
        ((TextView) findViewById(R.id.rich_link_title)).setText(meta.getTitle());
        ((TextView) findViewById(R.id.rich_link_desp)).setText(meta.getDescription());
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void onClick(View view) {
        if (link != null) {
            // NEW_TASK lets the start work even when getContext() is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Reads the page off the main thread and answers on it with its og:title (else its title),
     * og:description (else its description) and og:image, made absolute.
     */
    public void fetchMetaData(final String url, final RichLinkListener listener) {
        // Runs on the shared AsyncTask pool, keeping the network read off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                RichLinkMeta result = parse(url, read(url));
                mainHandler.post(() -> listener.onSuccess(result));
            } catch (IOException | RuntimeException e) {
                Logcat.e("RichLinkView", "No preview of " + url + ": " + e);
                mainHandler.post(() -> listener.onError(e));
            }
        });
    }

    static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The cap is checked before each read, so the result can pass MAX_BYTES by up to one
            // buffer: 65535 bytes plus an 8192-byte read gives 73727.
            for (int n; out.size() < MAX_BYTES && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8, whatever charset the page declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    static RichLinkMeta parse(String url, String html) throws IOException {
        Map<String, String> tags = new HashMap<>();
        Matcher metaTag = META_TAG.matcher(html);
        while (metaTag.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(metaTag.group());
            while (attribute.find()) {
                String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
                attributes.put(attribute.group(1).toLowerCase(Locale.ROOT), value);
            }
            // property, as used by Open Graph, wins over name. Keys are lowercased, so OG:Title
            // matches og:title, and a later tag with the same key overwrites an earlier one.
            String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            if (key != null && attributes.containsKey("content")) {
                tags.put(key.toLowerCase(Locale.ROOT), text(attributes.get("content")));
            }
        }
        RichLinkMeta meta = new RichLinkMeta();
        meta.url = url;
        meta.title = tags.get("og:title");
        if (meta.title == null) {
            Matcher title = TITLE.matcher(html);
            // Without og:title or a title tag, the url itself becomes the title.
            meta.title = title.find() ? text(title.group(1)) : url;
        }
        meta.description = tags.containsKey("og:description") ? tags.get("og:description") : tags.get("description");
        if (tags.get("og:image") != null) {
            // Relative images are resolved against the page url, e.g. img/a.png on a page at /p/q
            // gives /p/img/a.png. A malformed value throws MalformedURLException, an IOException,
            // which reaches onError.
            meta.image = new URL(new URL(url), tags.get("og:image")).toString();
        }
        return meta;
    }

    /** Entities decoded and spaces collapsed. */
    static String text(String html) {
        // fromHtml decodes entities such as &amp; and drops tags. The regex then turns each run of
        // whitespace, newlines included, into one space.
        return Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
    }
}
