/*
 * Holds a partner as a numeric id, a name and a code, and can copy another partner or be parsed
 * from JSON. Each JSON constructor has Gson build a temporary partner from the text, logs it at
 * debug level, and copies its three fields into this instance. Gson builds that temporary instance
 * through the no-argument constructor, so keys missing from the JSON leave the defaults 0 and
 * empty string. Keys whose names match no field are skipped.
 */
package com.garrevik.eqcomercial.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLBPartner implements Serializable {

    @Expose
    private long partnerPKId = 0;
    @Expose
    private String nombre = "";
    @Expose
    private String code = "";

    public CLBPartner() {
    }

    public CLBPartner(long pkid, String partner, boolean flag) {
        this.nombre = partner;
        this.partnerPKId = pkid;
        this.code = code;
    }

    /**
     * Copies through the getters, so a null argument throws NullPointerException.
     */
    public CLBPartner(CLBPartner partner) {
        this.partnerPKId = partner.getpartnerPKId();
        this.nombre = partner.getNombre();
        this.code = partner.getCode();
    }

    /**
     * Maps the JSON the same way as the JSONObject constructor below.
     * The array's first object is the one read.
     */
    public CLBPartner(JSONArray partnerArray) {

        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // An empty array makes the index-0 access throw ArrayIndexOutOfBoundsException. Any
        // further elements are parsed but dropped.
        CLBPartner partner = gson.fromJson(partnerArray.toString(), CLBPartner[].class)[0];
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", partner.toString());

        this.partnerPKId = partner.getpartnerPKId();
        this.nombre = partner.getNombre();
        this.code = partner.getCode();

    }

    public CLBPartner(JSONObject partnerObject) {

        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // A partnerPKId value that cannot be read as a number, such as "abc", makes fromJson throw
        // JsonSyntaxException before any field here is set.
        CLBPartner partner = gson.fromJson(partnerObject.toString(), CLBPartner.class);
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", partner.toString());

        this.partnerPKId = partner.getpartnerPKId();
        this.nombre = partner.getNombre();
        this.code = partner.getCode();

    }

    public long getpartnerPKId() {
        return partnerPKId;
    }

    public void setpartnerPKId(long partnerPKId) {
        this.partnerPKId = partnerPKId;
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
