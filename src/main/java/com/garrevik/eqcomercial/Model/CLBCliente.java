/*
 * Java-serializable model of a client, with a name and an id, both strings. It can be parsed from
 * org.json input with a Gson limited to @Expose fields, in the same way as the other models.
 * Equality and hashing are both computed from the Gson JSON text of the object, so two clients
 * with the same field values are equal and hash alike.
 */
package com.garrevik.eqcomercial.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLBCliente implements Serializable {

    @Expose
    private String nombre = "";

    @Expose
    private String clientePKId = "";


    public CLBCliente() {

    }

    /**
     * Reads the private fields directly rather than through getters; a null argument throws
     * NullPointerException.
     */
    public CLBCliente(CLBCliente _clbCliente) {
        this.nombre = _clbCliente.nombre;
        this.clientePKId = _clbCliente.clientePKId;
    }

    public CLBCliente(String nombre, String clientePKId) {
        this.nombre = nombre;
        this.clientePKId = clientePKId;
    }

    /**
     * Gson cannot assign to this, so the text is parsed into a temporary object and its fields are
     * copied over.
     * The array's first object is the one read.
     */
    public CLBCliente(JSONArray _clbClienteJSONArray) {
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // An empty array throws ArrayIndexOutOfBoundsException at [0], and elements after the
        // first are not read.
        CLBCliente _clbClienteTemp = gson.fromJson(_clbClienteJSONArray.toString(), CLBCliente[].class)[0];
        // Unlike the other models, this log shows the parsed values, because toString returns them
        // as JSON.
        Log.println(Log.DEBUG, "DRNTRO DE PRODUCTO", _clbClienteTemp.toString());
        // Asignando datos
        this.nombre = _clbClienteTemp.nombre;
        this.clientePKId = _clbClienteTemp.clientePKId;
    }

    public CLBCliente(JSONObject _clbClienteJSONObject) {
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        CLBCliente _clbClienteTemp = gson.fromJson(_clbClienteJSONObject.toString(), CLBCliente.class);
        Log.println(Log.DEBUG, "DRNTRO DE PRODUCTO", _clbClienteTemp.toString());
        // Asignando datos
        this.nombre = _clbClienteTemp.nombre;
        this.clientePKId = _clbClienteTemp.clientePKId;
    }


    // ----------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CLBCliente)) {
            return false;
        }
        CLBCliente other = (CLBCliente) object;
        // For example, two clients with nombre "A" and clientePKId "7" both print
        // {"nombre":"A","clientePKId":"7"} and compare equal; any field difference makes the texts
        // differ.
        return this.toString().equals(other.toString());
    }

    /**
     * The fields as JSON, so equal clients have equal texts.
     */
    @Override
    public String toString() {
        // This plain Gson ignores @Expose and leaves null fields out, so a client with a null
        // nombre prints only its clientePKId.
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Hashing the same text that equals compares keeps the two consistent; because a setter
        // changes the hash, a client should not be changed while it is a key in a hash-based
        // collection.
        return toString().hashCode();
    }


    // ----------------------------------------------------------------------------------------
    // Getters & Setters
    // ----------------------------------------------------------------------------------------

    public String getClientePKId() {
        return clientePKId;
    }

    public void setClientePKId(String clientePKId) {
        this.clientePKId = clientePKId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
