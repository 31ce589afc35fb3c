/*
 * Runs the login screen: it collects user, password, company and an optional debug address, hands
 * them to the CLBLiferayManager singleton, then waits for its local broadcasts. Signing in takes
 * two steps. A "LiferayNotificationLogin" reply with error code 0 starts a mobile user-info
 * request; that request's OK broadcast opens the main list, and its error broadcast re-enables the
 * form. Receivers exist only between onStart and onStop. When stored credentials are found, the
 * fields are filled and a sign-in is attempted as soon as the view is built.
 */
package com.garrevik.eqcomercial.Activities.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.eqcomercial.Activities.ChangePwd.ChangePassword;
import com.garrevik.eqcomercial.Activities.MainList.MainListActivity;
import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Managers.CLBSharedPreferencesManager;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;

public class LoginActivityFragment extends Fragment {

    private Button signInBTN;
    private Button changePwdBTN;
    private EditText userET;
    private EditText pwdET;
    private EditText compET;
    private EditText debugIpET;
    private Switch rememberPwdSW;
    private ProgressBar progressBar;
    private TextView messageTV;
    private TextView versionTV;
    private ImageView companyIV;
    private TextInputLayout debugIpLayout;

    /**
     * Taps left on the company logo before the debug field appears. initView sets it to 7; each
     * tap subtracts one, so the seventh tap reaches 0 and unlocks debug mode.
     */
    private int debbugCount;
    /**
     * Becomes true once the logo countdown drops below 1; initView sets it back to false.
     */
    private Boolean debbuging;

    public LoginActivityFragment() {
    }

    @Override
    public void onStart() {
        // Each start registers all three receivers, matching the three removals in onStop, so a
        // receiver is never registered twice.
        registerNotifications();
        super.onStart();
    }

    /**
     * A reply that comes while the screen is stopped reaches no receiver, so the button and the
     * spinner are put back for a new attempt.
     */
    @Override
    public void onStop() {
        unregisterNotifications();
        signInBTN.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        initView(v);
        initOnClickListeners();
        fillFieldsIfNeeded();
        versionTV.setText("Versión: 2.4");
        companyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counting from 7, taps one to six leave 6 down to 1. The seventh tap gives 0,
                // which is below 1. Every later tap goes negative, passes the check again and
                // shows the toast again.
                debbugCount -- ;
                if (debbugCount < 1){
                    debbuging = true;
                    Toast.makeText(getContext(), "Is debbuging!", Toast.LENGTH_SHORT).show();
                    debugIpLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return v;
    }

    private void initView(View v){
        userET = (EditText) v.findViewById(R.id.user);
        pwdET = (EditText) v.findViewById(R.id.password);
        compET = (EditText) v.findViewById(R.id.host);
        debugIpET = (EditText) v.findViewById(R.id.debugip);
        rememberPwdSW = (Switch) v.findViewById(R.id.remember_pwd);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        messageTV = (TextView) v.findViewById(R.id.message);
        signInBTN = (Button) v.findViewById(R.id.sign_in_button);
        changePwdBTN = (Button) v.findViewById(R.id.change_pwd_btn);
        versionTV = (TextView) v.findViewById(R.id.version_tv);
        companyIV = (ImageView) v.findViewById(R.id.imageView);
        debugIpLayout = (TextInputLayout) v.findViewById(R.id.input_layout_debug);
        // Cleared on every view creation, so the debug address is empty unless fillFieldsIfNeeded
        // refills it; that call runs after initView.
        debugIpET.setText("");
        debbugCount = 7;
        debbuging = false;
    }

    private void initOnClickListeners(){
        signInBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        changePwdBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ChangePassword.class);
                startActivity(i);
            }
        });
    }

    private void fillFieldsIfNeeded(){
        // Only the non-null check uses the preferences manager; the field values themselves come
        // from CLBLiferayManager's getters.
        if (CLBSharedPreferencesManager.getInstance().getUserCredentials(getContext()) != null){
            userET.setText(CLBLiferayManager.getInstance().getUser(getContext()));
            pwdET.setText(CLBLiferayManager.getInstance().getPWD(getContext()));
            compET.setText(CLBLiferayManager.getInstance().getCOM(getContext()));
            debugIpET.setText(CLBLiferayManager.getInstance().getDebugIp(getContext()));
            // Automatic sign-in still goes through signIn's check, so an empty stored user or
            // password shows the alert instead of a request.
            signIn();
        }

    }

    private void signIn(){
        // Only user and password must be non-empty; company and debug address may be sent as empty
        // strings.
        if (userET.getText().length() > 0 && pwdET.getText().length() > 0 ){
            // The button stays disabled until one of the receivers below reports a failure or
            // success, or the screen stops. This prevents a second login request while one is
            // pending.
            signInBTN.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // Credentials are stored in the manager first because login receives only the context
            // and the remember flag.
            CLBLiferayManager.getInstance().setUserCredentials(userET.getText().toString(),pwdET.getText().toString(), compET.getText().toString(), debugIpET.getText().toString());
            CLBLiferayManager.getInstance().login(getContext(), rememberPwdSW.isChecked());
            showScreenMessage("Connectando", R.color.colorPrimaryDark);
        } else {
            CLBAlerts.showSimpleAlert(getContext(), "Información", "Introducir usuario , contraseña y compañía");
        }

    }

    private void showScreenMessage(String msg, int colorID){
        messageTV.setVisibility(View.VISIBLE);
        messageTV.setText(msg);
        // getActivity must be non-null here, so this is only valid while the fragment is attached.
        messageTV.setTextColor(ContextCompat.getColor(getActivity(), colorID));
    }

    private void registerNotifications(){
        // These action strings must match the ones the manager broadcasts, or no reply reaches the
        // form and the button stays disabled.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverLogin, new IntentFilter("LiferayNotificationLogin"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverUserInfoOK, new IntentFilter("LiferayGetUserInfoOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverUserInfoError, new IntentFilter("LiferayGetUserInfoError"));
    }

    private void unregisterNotifications(){
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverLogin);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverUserInfoOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverUserInfoError);
    }

    private BroadcastReceiver mMessageReceiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Code 0 means success. A missing error object counts as failure and shows a generic
            // message.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayNotificationLoginKey");
            if (error != null && error.getCode() == 0){
                // Success starts only the second request: the spinner stays visible and the button
                // stays disabled until a user-info receiver answers.
                CLBLiferayManager.getInstance().getMobileUserInfo(getContext());
            } else {
                progressBar.setVisibility(View.GONE);
                signInBTN.setEnabled(true);
                CLBAlerts.showSimpleAlert(getContext(), "Información", error != null ? error.getMessage() : "Error al hacer login.");
                showScreenMessage("Error al hacer login.", R.color.colorCancel);
            }

        }
    };

    private BroadcastReceiver mMessageReceiverUserInfoError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            signInBTN.setEnabled(true);
            // The error is read from an extra whose key equals the action name.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayGetUserInfoError");
            CLBAlerts.showSimpleAlert(getContext(), "Información", error.getMessage());
            showScreenMessage("Error al hacer login.", R.color.colorCancel);
        }
    };

    private BroadcastReceiver mMessageReceiverUserInfoOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            // The button is re-enabled before leaving, so the form is usable if the user comes
            // back to this screen.
            signInBTN.setEnabled(true);
            showScreenMessage("Login correcto", R.color.colorPrimaryDark);
            Intent mainIntent = new Intent(getContext(), MainListActivity.class);
            startActivity(mainIntent);
        }
    };
}
