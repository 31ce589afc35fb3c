package com.garrevik.eqcomercial.Utils;

/**
 * The status values of an opportunity, as the server stores them.
 */
public class CLBStatus {
    public static final String EDITANDO = "Editando";
    public static final String SEGUIMIENTO = "Seguimiento";
    public static final String GANADO = "Ganado";
    public static final String PERDIDO = "Perdido";
}
