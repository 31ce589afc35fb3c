/*
 * Holds a file's content as a single Base64 string, parsed from a JSONObject by a Gson that reads
 * only @Expose fields. It can also carry the CLBDocument the content belongs to.
 * ShowDocumentFragment decodes fileBase64 into a file on disk.
 */
package com.garrevik.eqcomercial.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class CLBDocumentBase64 implements Serializable {
    @Expose
    private String fileBase64 = "";

    public CLBDocumentBase64(){
    }

    public CLBDocumentBase64(JSONObject _clbDocumentJSONObject){
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Only fileBase64 is parsed; document has no @Expose annotation, so Gson skips it and it
        // stays null until setDocument is called.
        CLBDocumentBase64 docTemp = gson.fromJson(_clbDocumentJSONObject.toString(), CLBDocumentBase64.class);
        // Asignando datos
        this.fileBase64 = docTemp.fileBase64;
    }

    public String getFileBase64() {
        return fileBase64;
    }

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }

    private CLBDocument document;

    public CLBDocument getDocument() {
        return document;
    }

    public void setDocument(CLBDocument document) {
        this.document = document;
    }


}
