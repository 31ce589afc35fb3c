/*
 * Java-serializable model of a campaign with two numeric ids, a name and an active flag. Besides a
 * field-by-field constructor and a copy constructor, it can be built from an org.json JSONArray or
 * JSONObject. In both cases the JSON is turned back into text, parsed by a Gson that reads only
 * @Expose fields, and the parsed values are copied into this object.
 */
package com.garrevik.eqcomercial.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLBCampaign implements Serializable {

    @Expose
    private long nombre = 0;

    @Expose
    private long productoFamiliaPKId = 0;

    @Expose
    private String name = "";

    @Expose
    private boolean active = false;


    public CLBCampaign(){

    }
    public CLBCampaign(long nombre, long productoFamiliaPKId, String name, boolean active){
        this.nombre = nombre;
        this.productoFamiliaPKId = productoFamiliaPKId;
        this.name = name;
        this.active = active;
    }

    /**
     * Copies through the getters; a null argument throws NullPointerException.
     */
    public CLBCampaign(CLBCampaign _clbCampaign) {
        this.name = _clbCampaign.getName();
        this.productoFamiliaPKId = _clbCampaign.getproductoFamiliaPKId();
        this.nombre = _clbCampaign.getNombre();
        this.active = _clbCampaign.isActive();
    }

    /**
     * Gson cannot assign to this, so the text is parsed into a temporary object and its fields are
     * copied over.
     * The array's first object is the one read.
     */
    public CLBCampaign(JSONArray _clbCampaignJSONArray) {
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // An empty array makes the [0] index throw ArrayIndexOutOfBoundsException, and any
        // elements after the first are ignored.
        CLBCampaign _clbCampaignTemp = gson.fromJson(_clbCampaignJSONArray.toString(), CLBCampaign[].class)[0];
        // CLBCampaign does not override toString, so this logs the class name and hash code, not
        // the field values.
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", _clbCampaignTemp.toString());
        // Asignando datos
        this.name = _clbCampaignTemp.getName();
        this.productoFamiliaPKId = _clbCampaignTemp.getproductoFamiliaPKId();
        this.nombre = _clbCampaignTemp.getNombre();
        this.active = _clbCampaignTemp.isActive();
    }

    public CLBCampaign(JSONObject _clbCampaignJSONObject) {
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Gson builds the temporary object through the no-argument constructor, so keys missing
        // from the JSON keep the initial values 0, "" and false.
        CLBCampaign _clbCampaignTemp = gson.fromJson(_clbCampaignJSONObject.toString(), CLBCampaign.class);
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", _clbCampaignTemp.toString());
        // Asignando datos
        this.name = _clbCampaignTemp.getName();
        this.productoFamiliaPKId = _clbCampaignTemp.getproductoFamiliaPKId();
        this.nombre = _clbCampaignTemp.getNombre();
        this.active = _clbCampaignTemp.isActive();
    }









    // GETTERS & SETTERS

    public long getNombre() {
        return nombre;
    }

    public void setNombre(long nombre) {
        this.nombre = nombre;
    }

    public long getproductoFamiliaPKId() {
        return productoFamiliaPKId;
    }

    public void setproductoFamiliaPKId(long productoFamiliaPKId) {
        this.productoFamiliaPKId = productoFamiliaPKId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
