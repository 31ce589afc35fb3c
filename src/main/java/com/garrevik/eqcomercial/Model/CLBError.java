/*
 * Error value holding an int code and a message. It can be built directly, copied from another
 * CLBError, or parsed from a JSONObject with an @Expose-only Gson. ShowDocumentFragment receives
 * one in its download-error broadcast and shows its message in an alert.
 */
package com.garrevik.eqcomercial.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class CLBError implements Serializable {

    @Expose
    private int code = 0;

    @Expose
    private String message = "";

    public CLBError() {
    }

    public CLBError(int _code, String _message) {
        this.code = _code;
        this.message = _message;
    }

    /**
     * Copies through the getters, so a null source throws NullPointerException.
     */
    public CLBError(CLBError _clbError) {
        this.code = _clbError.getCode();
        this.message = _clbError.getMessage();
    }

    public CLBError(JSONObject _clbErrorJSONObject){
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // The temporary object starts from the no-argument constructor, so a missing "code" stays
        // 0 and a missing "message" stays empty.
        CLBError errorTemp = gson.fromJson(_clbErrorJSONObject.toString(), CLBError.class);
        // Asignando datos
        this.code = errorTemp.code;
        this.message = errorTemp.message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
