/*
 * Besides the default, a software entry can be built by copying another entry or by Gson-parsing a
 * JSON object, or the first object of a JSON array. Both parse paths build a temporary entry
 * through the no-argument constructor, log it at debug level, and copy its fields. JSON keys must
 * therefore match softwareActualPKId, nombre and code; other keys are skipped, and missing ones
 * keep 0 or the empty string.
 */
package com.garrevik.eqcomercial.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A software entry as id, name and code.
 */
public class CLBSoftware implements Serializable {

    @Expose
    private long softwareActualPKId = 0;
    @Expose
    private String nombre = "";
    @Expose
    private String code = "";

    public CLBSoftware() {
    }

    public CLBSoftware(long pkid, String software, boolean flag) {
        this.nombre = software;
        this.softwareActualPKId = pkid;
        this.code = code;
    }

    /**
     * Copies through the getters, so a null argument throws NullPointerException.
     */
    public CLBSoftware(CLBSoftware software) {
        this.softwareActualPKId = software.getsoftwareActualPKId();
        this.nombre = software.getNombre();
        this.code = software.getCode();
    }

    /**
     * Maps the JSON the same way as the JSONObject constructor below.
     * The array's first object is the one read.
     */
    public CLBSoftware(JSONArray softwareArray) {

        // serializeNulls and disableHtmlEscaping only affect writing. For reading, what matters is
        // excludeFieldsWithoutExposeAnnotation, and all three fields carry @Expose.
        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // An empty array makes the index-0 access throw ArrayIndexOutOfBoundsException.
        CLBSoftware software = gson.fromJson(softwareArray.toString(), CLBSoftware[].class)[0];
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", software.toString());

        this.softwareActualPKId = software.getsoftwareActualPKId();
        this.nombre = software.getNombre();
        this.code = software.getCode();

    }

    public CLBSoftware(JSONObject softwareObject) {

        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // A softwareActualPKId value that is not numeric makes fromJson throw JsonSyntaxException
        // before any field here changes.
        CLBSoftware software = gson.fromJson(softwareObject.toString(), CLBSoftware.class);
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", software.toString());

        this.softwareActualPKId = software.getsoftwareActualPKId();
        this.nombre = software.getNombre();
        this.code = software.getCode();

    }

    public long getsoftwareActualPKId() {
        return softwareActualPKId;
    }

    public void setsoftwareActualPKId(long softwareActualPKId) {
        this.softwareActualPKId = softwareActualPKId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
