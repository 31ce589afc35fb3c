package com.garrevik.eqcomercial.Activities.Login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrevik.eqcomercial.R;

/**
 * The launcher: hosts the login form.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LoginActivityFragment())
                    .commit();
        }
    }
}
