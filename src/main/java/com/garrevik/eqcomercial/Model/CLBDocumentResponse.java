/*
 * Result of a document operation: a code, a message and a document id. It is parsed from a
 * JSONObject by a Gson limited to @Expose fields, which fills a temporary object and copies its
 * three values into this one.
 */
package com.garrevik.eqcomercial.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class CLBDocumentResponse implements Serializable {

    @Expose
    private long code = 0;

    @Expose
    private String message = "";

    @Expose
    private long documentId = 0;

    public CLBDocumentResponse(){
    }

    public CLBDocumentResponse(JSONObject _clbDocumentResponseJSONObject){
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Keys missing from the JSON leave code and documentId at 0 and message empty, so a
        // missing id looks the same as an id of 0.
        CLBDocumentResponse responseTemp = gson.fromJson(_clbDocumentResponseJSONObject.toString(), CLBDocumentResponse.class);
        // Asignando datos
        this.code = responseTemp.code;
        this.message = responseTemp.message;
        this.documentId = responseTemp.documentId;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }
}
