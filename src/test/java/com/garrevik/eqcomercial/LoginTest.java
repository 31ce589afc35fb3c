package com.garrevik.eqcomercial;

import android.view.View;
import android.widget.TextView;

import com.garrevik.eqcomercial.Activities.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startShowsTheLoginFormAndSevenTapsShowTheDebugField() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        for (int id : new int[]{R.id.user, R.id.password, R.id.host, R.id.remember_pwd, R.id.sign_in_button, R.id.change_pwd_btn}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("Versión: 2.4", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        View debug = activity.findViewById(R.id.input_layout_debug);
        View logo = activity.findViewById(R.id.imageView);
        for (int i = 0; i < 6; i++) logo.performClick();
        assertEquals(View.GONE, debug.getVisibility());
        logo.performClick();
        assertEquals(View.VISIBLE, debug.getVisibility());
    }
}
