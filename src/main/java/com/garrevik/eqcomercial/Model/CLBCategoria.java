/*
 * Java-serializable model of a product category whose name, id and code are all strings. It can be
 * built field by field, copied from another category, or parsed from an org.json JSONArray or
 * JSONObject. Parsing turns the JSON back into text, reads it with a Gson limited to @Expose
 * fields, and copies the three values from the temporary result.
 */
package com.garrevik.eqcomercial.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLBCategoria implements Serializable {

    @Expose
    private String nombre = "";

    @Expose
    private String productoCategoriaPKId = "";

    @Expose
    private String code = "";

    public CLBCategoria() {

    }

    /**
     * Reads the source through its getters, so a null source throws NullPointerException.
     */
    public CLBCategoria(CLBCategoria _clbCategoria) {
        this.code = _clbCategoria.getCode();
        this.productoCategoriaPKId = _clbCategoria.getProductoCategoriaPKId();
        this.nombre = _clbCategoria.getNombre();
    }

    public CLBCategoria(String nombre, String productoCategoriaPKId, String code) {
        this.nombre = nombre;
        this.productoCategoriaPKId = productoCategoriaPKId;
        this.code = code;
    }

    /**
     * Gson cannot assign to this, so the text is parsed into a temporary object and its fields are
     * copied over.
     * The array's first object is the one read.
     */
    public CLBCategoria(JSONArray _clbCategoriaJSONArray) {
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // "[]" yields an empty array, so the [0] index throws ArrayIndexOutOfBoundsException; any
        // objects after the first are dropped.
        CLBCategoria _clbCategoriaTemp = gson.fromJson(_clbCategoriaJSONArray.toString(), CLBCategoria[].class)[0];
        // No toString override exists here, so the log shows the class name and hash code rather
        // than the parsed values.
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", _clbCategoriaTemp.toString());
        // Asignando datos
        this.code = _clbCategoriaTemp.getCode();
        this.productoCategoriaPKId = _clbCategoriaTemp.getProductoCategoriaPKId();
        this.nombre = _clbCategoriaTemp.getNombre();
    }

    public CLBCategoria(JSONObject _clbCategoriaJSONObject) {
        // Parsing with GSON
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Missing keys keep the empty-string initial values, because Gson creates the temporary
        // object through the no-argument constructor; a JSON null sets the field to null.
        CLBCategoria _clbCategoriaTemp = gson.fromJson(_clbCategoriaJSONObject.toString(), CLBCategoria.class);
        Log.println(Log.DEBUG, "DRNTRO DE CATEGORIA", _clbCategoriaTemp.toString());
        // Asignando datos
        this.code = _clbCategoriaTemp.getCode();
        this.productoCategoriaPKId = _clbCategoriaTemp.getProductoCategoriaPKId();
        this.nombre = _clbCategoriaTemp.getNombre();
    }

    // ----------------------------------------------------------------------------------------
    // Getters & Setters
    // ----------------------------------------------------------------------------------------

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getProductoCategoriaPKId() {
        return productoCategoriaPKId;
    }

    public void setProductoCategoriaPKId(String productoCategoriaPKId) {
        this.productoCategoriaPKId = productoCategoriaPKId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
