package com.garrevik.eqcomercial.Model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A document attached to an opportunity, as listed in the opportunity's "documents".
 */
public class CLBDocument implements Serializable {

    @Expose
    private long fileEntryId = 0;

    @Expose
    private String fileName = "";

    @Expose
    private String fileExt = "";

    @Expose
    private String mimeType = "";

    public long getFileEntryId() {
        return fileEntryId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getMimeType() {
        return mimeType;
    }
}
