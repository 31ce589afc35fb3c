/*
 * Stores the user credentials and the opportunity filter as Gson JSON strings in one private
 * SharedPreferences file, and reads them back. One shared instance is used, and each method takes
 * the Context that opens the file. Writes use apply, so the new value is in memory at once and
 * reaches disk later.
 */
package com.garrevik.eqcomercial.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevik.eqcomercial.Model.CLBOpportunityFilter;
import com.garrevik.eqcomercial.Model.CLBUserCredentials;
import com.google.gson.Gson;

public class CLBSharedPreferencesManager {

    private static final String kUserCredentials = "kUserCredentials";

    private static final String kSharedPreferences = "kCLBSharedPreferences";

    private static final String kOpportunityFilter = "kOpportunityFilter";

    // Instancia única (singleton)
    private static final CLBSharedPreferencesManager sInstance = new CLBSharedPreferencesManager();
    public static CLBSharedPreferencesManager getInstance() { return sInstance; }

    // Constructor Privado
    /*
     * This class is a Singleton, so the constructor is private and it's instantiated using getInstance() method.
     */
    private CLBSharedPreferencesManager() {
        super();
    }

    // Public Methods

    // User Credentials

    public void saveUserCredentials(Context context, CLBUserCredentials credentials) {
        // A null argument is ignored and leaves the stored credentials unchanged;
        // resetUserCredentials is the way to clear them.
        if (credentials != null) {
            // Write in storage
            SharedPreferences sp = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            editor.putString(kUserCredentials, gson.toJson(credentials));
            editor.apply();
        }
    }

    public CLBUserCredentials getUserCredentials(Context context) {
        SharedPreferences sp = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // If nothing has been saved, or after resetUserCredentials, the stored text is empty and
        // Gson returns null for it, so callers must handle a null result.
        return gson.fromJson(sp.getString(kUserCredentials, ""), CLBUserCredentials.class);
    }

    public void resetUserCredentials(Context context) {
        SharedPreferences sp = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clearing stores an empty string instead of removing the key, and getUserCredentials
        // reads that back as null.
        editor.putString(kUserCredentials, "");
        editor.apply();
    }

    public void saveOpportunityFilter(Context context, CLBOpportunityFilter filter) {
        if (filter != null) {
            // Write in storage
            SharedPreferences sp = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            editor.putString(kOpportunityFilter, gson.toJson(filter));
            editor.apply();
        }
    }

    public CLBOpportunityFilter getOpportunityFilter(Context context) {
        SharedPreferences sp = context.getSharedPreferences(kSharedPreferences, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String stored = sp.getString(kOpportunityFilter, "");
        // Return default value
        if (stored.isEmpty()){
            return new CLBOpportunityFilter();
        }
        return gson.fromJson(stored, CLBOpportunityFilter.class);
    }

}
