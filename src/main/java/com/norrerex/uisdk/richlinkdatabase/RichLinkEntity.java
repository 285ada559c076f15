package com.norrerex.uisdk.richlinkdatabase;

/**
 * One cached link preview: the link and its RichLinkMeta as JSON.
 */
public class RichLinkEntity {
    public final String url;
    public final String metaData;

    public RichLinkEntity(String url, String metaData) {
        this.url = url;
        this.metaData = metaData;
    }

    public String getMetaData() {
        return metaData;
    }
}
