/*
 * Describes a web page to share; the share code uses the title as subject and chooser title, and
 * sends the description and link as one text joined by a newline.
 */
package com.dalterio.module.share.bean;

/**
 * What to share: a web page with its title and description.
 */
public class RastarShareParams {

    private String title;
    private String description;
    private String webpageUrl;

    public String getTitle() {
        return title;
    }

    /**
     * Setters return this, so a caller can chain setTitle, setDescription and setWebpageUrl in one
     * expression.
     */
    public RastarShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public RastarShareParams setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public RastarShareParams setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
        return this;
    }
}
