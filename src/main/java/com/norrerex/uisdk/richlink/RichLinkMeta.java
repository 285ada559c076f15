package com.norrerex.uisdk.richlink;

/**
 * What a link preview shows of a page: its title, description and image. Kept as JSON in the
 * preview cache.
 */
public class RichLinkMeta {
    public String url;
    public String title;
    public String description;
    public String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
