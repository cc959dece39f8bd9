/*
 * Plain holder for the version reply: fastjson builds it with the no-arg constructor and fills
 * version, description and url through the setters, and callers read them back through the getters
 * with no checks.
 */
package com.ixvofen.orun.model;

/**
 * The latest app version from system/launch, parsed by fastjson.
 */
public class VersionModel {

    private int version;

    private String description;

    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
