/*
 * Holds a product with a name, a family id kept as a string, a code and a list of categories, and
 * gives it value equality through its JSON text. toString renders the product with a plain Gson,
 * equals compares those texts, and hashCode hashes the same text, so products that serialize
 * identically are equal and share a hash. The JSON constructors parse into a temporary product
 * through Gson and copy its fields.
 */
package com.garrevik.eqcomercial.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLBProducto implements Serializable {

    @Expose
    private String nombre;
    @Expose
    private String productoFamiliaPKId;
    @Expose
    private String code;
    @Expose
    private ArrayList<CLBCategoria> categories;

    /**
     * categories stays null here. A plain Gson omits null fields by default, so a product with a
     * null list and one with an empty list produce different texts and are not equal.
     */
    public CLBProducto() {
        this.nombre = "";
        this.productoFamiliaPKId = "";
        this.code = "";
    }

    /**
     * Assigns the same categories list, so changes made to it through either product show in both.
     */
    public CLBProducto(CLBProducto producto) {
        this.nombre = producto.nombre;
        this.productoFamiliaPKId = producto.productoFamiliaPKId;
        this.code = producto.code;
        this.categories = producto.categories;
    }

    public CLBProducto(String nombre, String productoFamiliaPKId, String code, ArrayList<CLBCategoria> categories) {
        this.nombre = nombre;
        this.productoFamiliaPKId = productoFamiliaPKId;
        this.code = code;
        this.categories = categories;
    }

    /**
     * Maps the JSON the same way as the JSONObject constructor below.
     * The array's first object is the one read.
     */
    public CLBProducto(JSONArray productoArray) {

        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // An empty array makes the index-0 access throw ArrayIndexOutOfBoundsException.
        CLBProducto producto = gson.fromJson(productoArray.toString(), CLBProducto[].class)[0];
        Log.println(Log.DEBUG, "DRNTRO DE PRODUCTO", producto.toString());

        this.nombre = producto.nombre;
        this.productoFamiliaPKId = producto.productoFamiliaPKId;
        this.code = producto.code;
        this.categories = producto.getCategorias();

    }

    public CLBProducto(JSONObject productoObject) {

        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        CLBProducto producto = gson.fromJson(productoObject.toString(), CLBProducto.class);
        Log.println(Log.DEBUG, "DRNTRO DE PRODUCTO", producto.toString());

        this.nombre = producto.nombre;
        this.productoFamiliaPKId = producto.productoFamiliaPKId;
        this.code = producto.code;
        this.categories = producto.getCategorias();

    }

    @Override
    public boolean equals(Object obj) {
        CLBProducto producto = (CLBProducto)obj;
        // Any field change, including one to a category inside the list, alters the text and so
        // the result.
        return toString().equals(producto.toString());
    }

    /**
     * The fields as JSON, categories included, so equal products have equal texts.
     */
    @Override
    public String toString() {
        // A plain Gson ignores @Expose and writes every non-transient field. For a product from
        // the no-argument constructor, the text holds the three empty strings and no categories
        // key.
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Hashing the same text that equals compares keeps equal products at equal hashes.
        // Changing a field while the product is a HashSet element or map key changes its hash.
        return toString().hashCode();
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getProductoFamiliaPKId() {
        return productoFamiliaPKId;
    }

    public void setProductoFamiliaPKId(String productoFamiliaPKId) {
        this.productoFamiliaPKId = productoFamiliaPKId;
    }

    public ArrayList<CLBCategoria> getCategorias() {
        // Returns the internal list itself, so callers who modify it change this product's
        // equality text.
        return categories;
    }

    public void setCategorias(ArrayList<CLBCategoria> categories) {
        this.categories = categories;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
