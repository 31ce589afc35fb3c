/*
 * Drives a password change as a chain of local broadcasts. A button press validates the form,
 * stores the credentials on the CLBLiferayManager singleton and starts a login. A successful login
 * result requests user info, and a user-info success sends the change with the new passwords saved
 * at the press. Each error or final result re-enables the button and hides the progress bar. The
 * receivers are registered in onStart and removed in onStop, so results arrive only while the
 * fragment is started.
 */
package com.garrevik.eqcomercial.Activities.ChangePwd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;

/**
 * Fragment que contiene el formulario de cambio de contraseña.
 * Añade un comprobador de cambio de contraseña, comprobando que devuelva OK o NO
 * tras hacer el intento de hacer el nuevo login.
 * Si devuelve código de error notifica los errores.
 */

public class ChangePasswordFragment extends Fragment {

    private EditText userET;
    private EditText compET;
    private EditText actualPwdET;
    private EditText newPwdET;
    private EditText newPwd2ET;
    private Button changePwdBTN;
    private ProgressBar progressBar;
    /**
     * Snapshot of the two new-password inputs taken when the chain starts. The user-info receiver
     * reads it later, so edits made while requests run do not change what is sent.
     */
    private String newPwd1Str;
    private String newPwd2Str;
    /**
     * Sent as the fourth credential value, but checkEmptyFields does not check it, so it may be
     * empty.
     */
    private EditText debugIpET;

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        // initView must run first, since the listener is set on the button that initView looks up.
        initView(view);
        setOnClickListeners();

        return view;
    }

    @Override
    public void onStart() {
        // Registration runs on every start and is paired with removal in onStop, so a receiver is
        // never registered twice.
        registerNotifications();
        super.onStart();
    }

    /**
     * A result broadcast while the screen is stopped is lost, so the button and the progress bar
     * are put back for a new attempt.
     */
    @Override
    public void onStop() {
        unregisterNotifications();
        changePwdBTN.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        super.onStop();
    }

    private void initView(View view) {
        userET = view.findViewById(R.id.actual_user);
        compET = view.findViewById(R.id.host);
        actualPwdET = view.findViewById(R.id.actual_password);
        newPwdET = view.findViewById(R.id.new_password);
        newPwd2ET = view.findViewById(R.id.new_password2);
        progressBar = view.findViewById(R.id.progressBar);
        changePwdBTN = view.findViewById(R.id.change_pwd_btn);
        debugIpET = view.findViewById(R.id.debugip);
    }

    private void setOnClickListeners() {
        changePwdBTN.setOnClickListener(changePWD);
    }

    /**
     * Each action string must match the one the manager broadcasts, or that step of the chain is
     * never delivered.
     */
    private void registerNotifications() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverLogin,
                new IntentFilter("LiferayNotificationLogin"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverUserInfoOK,
                new IntentFilter("LiferayGetUserInfoOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverUserInfoError,
                new IntentFilter("LiferayGetUserInfoError"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverChangePasswordOK,
                new IntentFilter("LiferayChangePasswordOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverChangePasswordError,
                new IntentFilter("LiferayChangePasswordError"));
    }

    private void unregisterNotifications() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverLogin);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverUserInfoOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverUserInfoError);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverChangePasswordOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverChangePasswordError);
    }

    /**
     * First step after login: the extra must be present with code 0 to continue with user info. A
     * null extra or any other code ends the chain with an alert and a restored button.
     */
    private BroadcastReceiver mMessageReceiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            CLBError error = (CLBError) intent.getSerializableExtra("LiferayNotificationLoginKey");

            if (error != null && error.getCode() == 0) {
                // User authenticated OK
                CLBLiferayManager.getInstance().getMobileUserInfo(
                        getContext(),
                        userET.getText().toString());
            } else {
                progressBar.setVisibility(View.GONE);
                changePwdBTN.setEnabled(true);
                CLBAlerts.showSimpleAlert(getContext(), "Error", "No se ha podido cambiar la contraseña. Intentelo más tarde.");
            }
        }
    };

    /**
     * User info failed, so the chain stops here and the form is unlocked for another try.
     */
    private BroadcastReceiver mMessageReceiverUserInfoError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            progressBar.setVisibility(View.GONE);
            changePwdBTN.setEnabled(true);

            CLBError error = (CLBError) intent.getSerializableExtra("LiferayGetUserInfoError");

            CLBAlerts.showSimpleAlert(getContext(), "Error", "No se ha podido cambiar la contraseña. Intentelo más tarde.");

        }
    };

    /**
     * Second step: sends the new passwords stored at the press. The progress bar stays visible
     * because a change result still has to arrive.
     */
    private BroadcastReceiver mMessageReceiverUserInfoOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            CLBLiferayManager.getInstance().changePassword(
                    getContext(),
                    newPwd1Str,
                    newPwd2Str);
        }
    };

    /**
     * The change request failed. The form is unlocked and a generic alert is shown.
     */
    private BroadcastReceiver mMessageReceiverChangePasswordError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            progressBar.setVisibility(View.GONE);
            changePwdBTN.setEnabled(true);

            CLBError error = (CLBError) intent.getSerializableExtra("LiferayChangePassword");

            CLBAlerts.showSimpleAlert(getContext(), "Error", "No se ha podido cambiar la contraseña. Intentelo más tarde.");
        }
    };

    /**
     * The change succeeded, so a short toast is shown and the host activity is closed, which
     * leaves the screen.
     */
    private BroadcastReceiver mMessageReceiverChangePasswordOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            progressBar.setVisibility(View.GONE);
            changePwdBTN.setEnabled(true);

            Toast.makeText(getContext(), "La contraseña se ha cambiado correctamente.", Toast.LENGTH_SHORT).show();

            getActivity().finish();
        }
    };

    /**
     * The checks run in order and the first one that fails shows its alert and stops. Example: new
     * "abc" and repeat "abd" gives the mismatch alert. Current "x" with both new fields "x" passes
     * the first two checks and fails the third.
     */
    private View.OnClickListener changePWD = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Removes markers from an earlier attempt so only fields that are still empty get
            // marked again.
            cleanErrors();

            if (checkEmptyFields()) {
                CLBAlerts.showSimpleAlert(getContext(), "Error", "Hay campos vacíos.");
            } else if (!newPwdET.getText().toString().equals(newPwd2ET.getText().toString())) {
                CLBAlerts.showSimpleAlert(getContext(), "Error", "Las contraseñas nuevas tienen que ser iguales.");
            } else if (actualPwdET.getText().toString().equals(newPwdET.getText().toString())) {
                CLBAlerts.showSimpleAlert(getContext(), "Error", "La contraseña nueva tiene que ser distinta de la antigua.");
            } else {
                // The button stays disabled so a second press cannot start another login chain
                // while one is running, and the progress bar shows until a result comes.
                changePwdBTN.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // Read here, not in the later receiver, so that the values match the ones that
                // were validated.
                newPwd1Str = newPwdET.getText().toString();
                newPwd2Str = newPwd2ET.getText().toString();
                // The user, current password, host and debug values go to the shared manager
                // singleton before login is started. The same singleton handles the later steps.
                CLBLiferayManager.getInstance().setUserCredentials(userET.getText().toString(),
                        actualPwdET.getText().toString(),
                        compET.getText().toString(),
                        debugIpET.getText().toString());
                CLBLiferayManager.getInstance().login(getContext(), false);
            }
        }
    };

    /**
     * Each field is tested without stopping early, so every empty one gets its own marker.
     * Example: empty user and empty new password both get marked, and the method returns true.
     */
    private boolean checkEmptyFields() {
        boolean emptyField = false;
        if (newPwdET.getText().toString().isEmpty()) {
            newPwdET.setError("Campo vacío.");
            emptyField = true;
        }
        if (newPwd2ET.getText().toString().isEmpty()) {
            newPwd2ET.setError("Campo vacío.");
            emptyField = true;
        }
        if (actualPwdET.getText().toString().isEmpty()) {
            actualPwdET.setError("Campo vacío.");
            emptyField = true;
        }
        if (userET.getText().toString().isEmpty()) {
            userET.setError("Campo vacío.");
            emptyField = true;
        }
        if (compET.getText().toString().isEmpty()) {
            compET.setError("Campo vacío.");
            emptyField = true;
        }
        return emptyField;
    }

    /**
     * Passing null removes a field's error marker and icon.
     */
    private void cleanErrors() {
        newPwdET.setError(null);
        newPwd2ET.setError(null);
        actualPwdET.setError(null);
        userET.setError(null);
        compET.setError(null);
    }

}
