/*
 * Activity that only sets its layout and installs the layout's toolbar as the action bar, with no
 * other behaviour of its own.
 */
package com.garrevik.eqcomercial.Activities.ChangePwd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.garrevik.eqcomercial.R;

public class ChangePassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
