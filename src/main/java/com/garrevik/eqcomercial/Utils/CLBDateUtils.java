package com.garrevik.eqcomercial.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CLBDateUtils {

    /**
     * Parses the dd/MM/yyyy text the date pickers write, at local midnight. Text in any other
     * form gives null.
     */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
