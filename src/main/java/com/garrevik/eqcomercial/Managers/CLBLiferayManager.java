/*
 * Wraps the app's calls to a Liferay server behind one shared manager. Each public request method
 * builds a fresh authenticated Session from the in-memory credentials, attaches a typed callback
 * and fires one remote service call. The outcome reaches the rest of the app as a
 * LocalBroadcastManager Intent rather than as a return value. Connection turns the company name,
 * or a debug address, into the server URL: an empty debug IP selects the HTTPS company host, and
 * any other value selects plain HTTP to that address. setUserCredentials must come first, then
 * login, then getMobileUserInfo, because most requests read the user and company ids that
 * getMobileUserInfo stores in mUserInfo. A successful user-info load also starts the product,
 * campaign, software and partner loads, whose results are cached in fields that the getProds-style
 * getters return.
 */
package com.garrevik.eqcomercial.Managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrevik.eqcomercial.Model.CLBCampaign;
import com.garrevik.eqcomercial.Model.CLBCliente;
import com.garrevik.eqcomercial.Model.CLBDocument;
import com.garrevik.eqcomercial.Model.CLBDocumentBase64;
import com.garrevik.eqcomercial.Model.CLBDocumentResponse;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.Model.CLBOpportunity;
import com.garrevik.eqcomercial.Model.CLBOpportunityFilter;
import com.garrevik.eqcomercial.Model.CLBPartner;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.Model.CLBSoftware;
import com.garrevik.eqcomercial.Model.CLBUserCredentials;
import com.garrevik.eqcomercial.Model.CLBUserInfo;
import com.garrevik.eqcomercial.v62.campaign.CampaignService;
import com.garrevik.eqcomercial.v62.cliente.ClienteService;
import com.garrevik.eqcomercial.v62.middlewarecommon.MiddlewarecommonService;
import com.garrevik.eqcomercial.v62.partner.PartnerService;
import com.garrevik.eqcomercial.v62.pipe.PipeService;
import com.garrevik.eqcomercial.v62.productofamilia.ProductofamiliaService;
import com.garrevik.eqcomercial.v62.softwareactual.SoftwareactualService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.liferay.mobile.android.auth.SignIn;
import com.liferay.mobile.android.auth.basic.BasicAuthentication;
import com.liferay.mobile.android.callback.typed.JSONArrayCallback;
import com.liferay.mobile.android.callback.typed.JSONObjectCallback;
import com.liferay.mobile.android.callback.typed.LongCallback;
import com.liferay.mobile.android.service.Session;
import com.liferay.mobile.android.service.SessionImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the credentials, the last loaded user record and the cached catalogue lists for the whole
 * process, reached through sInstance. In each request method, the OK and error broadcasts share
 * one extra key and differ only in action. Receivers therefore decide by action first and only
 * then read the extra as a list, a Long, a String or a CLBError.
 */
public class CLBLiferayManager {

    /**
     * Static helpers that build server addresses from a company name. ip and port are mutable
     * statics, so assigning them changes the URL of every request built afterwards in the process.
     */
    public static class Connection {
        /**
         * Appended directly after the company name with no separator, so it has to begin with a
         * dot to form a subdomain. Company "acme" gives host "acme.pipeline.example".
         */
        public static String ip = ".pipeline.example";
        /**
         * Port used for every company except the one special-cased in generatUrl(String).
         */
        public static int port = 443;

        public static String generatUrl(String company) {
            if (company.equalsIgnoreCase("demo-pipe")) {
                return "https://" + company + ip + ":" + String.valueOf(9443);
            } else {
                return "https://" + company + ip + ":" + String.valueOf(port);
            }
        }

        // A debug server is reached directly over plain HTTP
        public static String generatUrl(String company, String debugIP) {
            return "http://" + debugIP;
        }

        /**
         * Host name without scheme or port, passed to the middleware user-info call as its base
         * URL argument. Company "acme" gives "acme.pipeline.example".
         */
        public static String generatBaseUrl(String company) {
            return company + ip;
        }

        /**
         * Debug variant of the base host. A non-empty debugIP yields the company name joined to
         * "localhost" with no separator, so "acme" gives "acmelocalhost". An empty one yields the
         * company name followed by ".middleware.pipeline.example". debugIP must not be null, since
         * length() is called on it.
         */
        public static String generatBaseUrl(String company, String debugIP) {
            if (debugIP.length() > 0)
                return company + "localhost";
            else
                return company + ".middleware.pipeline.example";
        }

    }

    /**
     * Applied to each Session through setConnectionTimeout, which takes milliseconds, so each
     * connection attempt gives up after 30 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 30000;

    /**
     * Eager, process-wide instance created when the class loads. getMobileUserInfoOnSuccess also
     * goes through it to start the catalogue loads, so all cached lists end up on this one object.
     */
    private static final CLBLiferayManager sInstance = new CLBLiferayManager();

    public static CLBLiferayManager getInstance() {
        return sInstance;
    }

    /**
     * Credentials read at the start of every request method. setUserCredentials replaces the whole
     * object, and login persists it only when saveCredentials is true and the sign-in succeeds.
     */
    private CLBUserCredentials mUserCredentials = new CLBUserCredentials();

    /**
     * Written only by devolverPart, which parses with plain Gson; getParts reads part, not this
     * list.
     */
    ArrayList<CLBPartner> partnersAr;
    /**
     * Replaces the in-memory credentials only: nothing is sent or saved until login runs. An empty
     * debugIp routes every later request to the company's HTTPS host, and any other value routes
     * it to plain HTTP at that address.
     */
    public void setUserCredentials(String email,
                                   String password,
                                   String company,
                                   String debugIp) {

        mUserCredentials =
                new CLBUserCredentials(email, password, company, debugIp);
    }

    /**
     * Reads from CLBSharedPreferencesManager rather than from mUserCredentials, so the value comes
     * from the preference store. login writes that store only after a successful sign-in with
     * saveCredentials true, so it can differ from the credentials currently in use.
     */
    public String getUser (Context ctx){
        return CLBSharedPreferencesManager.getInstance().getUserCredentials(ctx).getEmail();
    }

    /**
     * Same preference-store source as getUser, so it can differ from the password currently held
     * in mUserCredentials.
     */
    public String getPWD (Context ctx){
        return CLBSharedPreferencesManager.getInstance().getUserCredentials(ctx).getPassword();
    }

    /**
     * Same source as getUser; the company name returned here is the one Connection would turn into
     * a host.
     */
    public String getCOM(Context ctx){
        return CLBSharedPreferencesManager.getInstance().getUserCredentials(ctx).getCompany();
    }

    /**
     * Same source as getUser; an empty result here corresponds to the production URL path in the
     * request methods.
     */
    public String getDebugIp (Context ctx){
        return CLBSharedPreferencesManager.getInstance().getUserCredentials(ctx).getDebugIp();
    }


    /**
     * Last user record received from the server; it starts as an empty CLBUserInfo, so ids read
     * before getMobileUserInfo succeeds come from that empty object. getMobileUserInfoOnSuccess
     * replaces it, and so does the success path of changePassword.
     */
    private CLBUserInfo mUserInfo = new CLBUserInfo();
    private CLBProducto mProducto = new CLBProducto();
    /**
     * Catalogue caches written by the success callbacks of getClientes, getProductoFamilia,
     * getCampaign and getSoftActual and returned by getClie, getProds, getCamps and getSofts. Each
     * is null until its first successful load and is replaced as a whole on every later success.
     */
    ArrayList<CLBCliente> clients;
    ArrayList<CLBProducto> pros;
    ArrayList<CLBCampaign> camp;
    ArrayList<CLBSoftware> soft;

    /**
     * Partner cache written by getPart's success callback and read by getParts, separate from
     * partnersAr.
     */
    ArrayList<CLBPartner> part;

    /**
     * Signs in with the current mUserCredentials on a background thread and broadcasts
     * "LiferayNotificationLogin" with a CLBError under "LiferayNotificationLoginKey". Success
     * carries code 0 and an empty message, and failure carries code -1. The two branches differ
     * only in the URL, which is chosen by whether debugIp is empty.
     */
    public void login(final Context ctx, final boolean saveCredentials) {
        // Copied into finals so the Runnable and callbacks can read them; a later
        // setUserCredentials call does not change this attempt's values. onSuccess, however, saves
        // the field mUserCredentials as it stands when the answer arrives.
        final String userEmail = mUserCredentials.getEmail();
        final String passwd = mUserCredentials.getPassword();
        final String company = mUserCredentials.getCompany();
        final String debugIp = mUserCredentials.getDebugIp();
        // An empty debugIp means the production host. A null one throws here before any request
        // starts, just as it does in the other request methods.
        if (debugIp.equals("")) {
            // AsyncTask.execute runs the Runnable on AsyncTask's shared serial executor. This
            // keeps the network sign-in off the calling thread, and it also means concurrent
            // logins queue behind each other.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // BasicAuthentication sends the email and password with the request, and a new
                    // session is built per attempt, so nothing is reused between logins.
                    Session session = new SessionImpl(
                            CLBLiferayManager.Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, passwd));

                    // Without this the session would use its default timeout instead of the 30
                    // seconds the other requests use.
                    session.setConnectionTimeout(CONNECTION_TIMEOUT);

                    // SignIn.signIn checks the credentials against the server and reports only
                    // through this callback; nothing is returned to login's caller.
                    SignIn.signIn(session, new JSONObjectCallback() {
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            Log.d("/login", "Failed sign-in, user details");

                            CLBError error = new CLBError();
                            error.setCode(-1);

                            // A failure whose localized message is exactly
                            // "java.lang.SecurityException" is shown as the fixed text "Login
                            // error"; any other failure forwards its own message. If
                            // getLocalizedMessage returns null, equals throws here and no
                            // broadcast is sent.
                            if (e.getLocalizedMessage().equals("java.lang.SecurityException")) {
                                error.setMessage("Login error");
                            } else {
                                error.setMessage(e.getLocalizedMessage());
                            }

                            // Success and failure share this one action and key, so a receiver
                            // registers once and checks the CLBError code: 0 for success, -1 for
                            // failure.
                            Intent notification = new Intent("LiferayNotificationLogin");
                            notification.putExtra("LiferayNotificationLoginKey",
                                    error);

                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObj) {

                            Log.d("/login", "Successful sign-in, user details: " + jsonObj);

                            // Credentials are persisted only after the server accepts them, so a
                            // rejected login never overwrites the stored set.
                            if (saveCredentials) {
                                CLBSharedPreferencesManager.getInstance().saveUserCredentials(ctx, mUserCredentials);
                            }

                            // Success reuses the CLBError type with code 0, so receivers read one
                            // type for both outcomes.
                            CLBError ok = new CLBError();
                            ok.setCode(0);
                            ok.setMessage("");

                            Intent notification = new Intent("LiferayNotificationLogin");
                            notification.putExtra("LiferayNotificationLoginKey",
                                    ok);

                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

                        }
                    });
                }
            });
        } else {
            // Debug branch: the same sequence as above, except that the session URL is the
            // plain-HTTP debug address from generatUrl(company, debugIp).
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    Session session = new SessionImpl(
                            CLBLiferayManager.Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, passwd));

                    session.setConnectionTimeout(CONNECTION_TIMEOUT);

                    SignIn.signIn(session, new JSONObjectCallback() {
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            Log.d("/login", "Failed sign-in, user details");

                            CLBError error = new CLBError();
                            error.setCode(-1);

                            // Same SecurityException-to-"Login error" mapping as the production
                            // branch, so the text a user sees does not depend on which server
                            // answered.
                            if (e.getLocalizedMessage().equals("java.lang.SecurityException")) {
                                error.setMessage("Login error");
                            } else {
                                error.setMessage(e.getLocalizedMessage());
                            }

                            Intent notification = new Intent("LiferayNotificationLogin");
                            notification.putExtra("LiferayNotificationLoginKey",
                                    error);

                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObj) {

                            Log.d("/login", "Successful sign-in, user details: " + jsonObj);

                            // As in the production branch, only a successful debug sign-in can
                            // save credentials, and those include the non-empty debugIp.
                            if (saveCredentials) {
                                CLBSharedPreferencesManager.getInstance().saveUserCredentials(ctx, mUserCredentials);
                            }

                            CLBError ok = new CLBError();
                            ok.setCode(0);
                            ok.setMessage("");

                            Intent notification = new Intent("LiferayNotificationLogin");
                            notification.putExtra("LiferayNotificationLoginKey",
                                    ok);

                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the live field, so a reference held by the caller keeps pointing at the old record
     * after getMobileUserInfoOnSuccess or changePassword replaces it.
     */
    public CLBUserInfo getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Requests the logged-in user's profile from the middleware service. Because a callback is set
     * on the session, the service call returns at once, and the outcome later reaches
     * getMobileUserInfoOnSuccess or getMobileUserInfoOnFailure. Nothing is broadcast from this
     * method itself.
     */
    public void getMobileUserInfo (final Context ctx) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            // Both URL branches delegate to the same two handlers, so production and debug
            // requests update state and broadcast identically.
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    getMobileUserInfoOnFailure(ctx, e);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    getMobileUserInfoOnSuccess(ctx, result);

                }
            });

            // The service only wraps the session; the session's URL decides where the request
            // goes, and its callback decides who hears the answer.
            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Sends the stored email as the user to look up and generatBaseUrl(company) as the
                // base host, so "acme" sends "acme.pipeline.example".
                service.getMobileUserInfo(userEmail, Connection.generatBaseUrl(company));
            } catch (Exception e) {
                // Only errors raised while sending reach here. They are logged and not broadcast,
                // so listeners waiting for "LiferayGetUserInfoOK" or "LiferayGetUserInfoError"
                // receive nothing in this case.
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug session: same handlers as above, but the request targets generatUrl(company,
            // debugIp).
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    getMobileUserInfoOnFailure(ctx, e);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    getMobileUserInfoOnSuccess(ctx, result);
                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // The debug request sends generatBaseUrl(company, debugIp) as the base host, which
                // is not the production host sent above, e.g. "acmelocalhost" or
                // "acme.middleware.pipeline.example".
                service.getMobileUserInfo(userEmail, Connection.generatBaseUrl(company, debugIp));

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Same request as getMobileUserInfo(Context), except that testID replaces the logged-in email
     * as the user to look up. Authentication still uses the stored email and password. Results go
     * through the same shared handlers, so a successful lookup also replaces mUserInfo and
     * triggers the four catalogue loads for that user's company.
     */
    public void getMobileUserInfo (final Context ctx, String testID) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    getMobileUserInfoOnFailure(ctx, e);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    getMobileUserInfoOnSuccess(ctx, result);

                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // testID is sent where the other overload sends the user's email; the base host
                // argument is built the same way.
                service.getMobileUserInfo(testID, Connection.generatBaseUrl(company));
            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug path of the testID lookup, identical apart from the session URL and base host.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    getMobileUserInfoOnFailure(ctx, e);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    getMobileUserInfoOnSuccess(ctx, result);
                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Pairs testID with the debug base host from generatBaseUrl(company, debugIp).
                service.getMobileUserInfo(testID, Connection.generatBaseUrl(company, debugIp));

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Shared failure handler for both getMobileUserInfo overloads. It broadcasts
     * "LiferayGetUserInfoError" with a code -1 CLBError under the extra key of the same name, and
     * it leaves mUserInfo unchanged, so earlier ids stay in use.
     */
    public void getMobileUserInfoOnFailure(Context ctx, Exception e) {
        e.printStackTrace();
        Log.d("/obtenerProductos", "Failed obtenerProductos");

        CLBError error = new CLBError();
        error.setCode(-1);
        error.setMessage(e.getLocalizedMessage());

        Intent notification = new Intent("LiferayGetUserInfoError");
        notification.putExtra("LiferayGetUserInfoError",
                error);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
    }

    /**
     * Shared success handler: replaces mUserInfo, starts the four company catalogue loads and then
     * broadcasts "LiferayGetUserInfoOK". Its extra key is "LiferayGetUserInfoOk", ending in "Ok"
     * while the action ends in "OK", and both strings are matched exactly.
     */
    public void getMobileUserInfoOnSuccess(Context ctx, JSONObject result) {
        // Replaced before the catalogue loads start, because those loads read mUserCredentials and
        // their company id comes from this new record.
        mUserInfo = new CLBUserInfo(result);

        Intent notification = new Intent("LiferayGetUserInfoOK");
        notification.putExtra("LiferayGetUserInfoOk",
                "ok");

        // The catalogue loaders take an int, so the long company id is narrowed: 20155 stays
        // 20155, but a value beyond the int range keeps only its low 32 bits.
        int companyId = (int) mUserInfo.getCompanyId();

        // The four loads run independently and each broadcasts its own OK or error action. The
        // order of these calls does not fix the order in which they finish.
        CLBLiferayManager.getInstance().getProductoFamilia(ctx, companyId);
        CLBLiferayManager.getInstance().getCampaign(ctx, companyId);
        CLBLiferayManager.getInstance().getSoftActual(ctx, companyId);
        CLBLiferayManager.getInstance().getPart(ctx, companyId);

        // Sent right after the four loads are started, not after they complete, so a receiver of
        // this action cannot assume getProds, getCamps, getSofts or getParts are filled yet.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
    }

    /**
     * Asks the middleware to change the current user's password from oldPwd to newPwd. It
     * authenticates with the stored password and identifies the user through
     * mUserInfo.getUserId(), so getMobileUserInfo must have succeeded first. mUserCredentials is
     * not updated with newPwd here, so later requests still authenticate with the old password
     * until setUserCredentials is called.
     */
    public void changePassword(final Context ctx, String oldPwd, String newPwd)
    {
        final String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        final String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayChangePasswordError");
                    notification.putExtra("LiferayChangePassword",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // The server's answer is parsed as a user record and replaces mUserInfo, so
                    // later requests use the ids it carries.
                    mUserInfo = new CLBUserInfo(result);

                    Intent notification = new Intent("LiferayChangePasswordOK");
                    // The OK and error actions share the key "LiferayChangePassword": on OK it
                    // holds the String "ok", and on error it holds a CLBError.
                    notification.putExtra("LiferayChangePassword",
                            "ok");

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);


            // Execute asynchronous request to the Liferay instance
            try {
                // The user id is read when the request is built, so it belongs to whatever record
                // mUserInfo holds at this moment.
                service.updateUserPassword(mUserInfo.getUserId(), oldPwd, newPwd, true);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug path of the password change, with the same handlers and the same dependence on
            // mUserInfo's user id.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail,pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayChangePasswordError");
                    notification.putExtra("LiferayChangePassword",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    mUserInfo = new CLBUserInfo(result);

                    Intent notification = new Intent("LiferayChangePasswordOK");
                    notification.putExtra("LiferayChangePassword",
                            "ok");

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // As in the production branch, send-time errors are only logged, so neither
                // password broadcast fires.
                service.updateUserPassword(mUserInfo.getUserId(), oldPwd, newPwd, true);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Loads the logged-in user's opportunities through PipeService.findBy and broadcasts the
     * parsed list under "LiferayGetOpportunitiesOK". On failure a CLBError is broadcast under
     * "LiferayOpportunitiesError". Both use the extra key "LiferayGetOpportunities", so receivers
     * must register both actions, which differ in more than their suffix.
     */
    public void getOpportunities(final Context ctx) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        // Locale.toString joins language and country with an underscore, such as "es_ES", or gives
        // only the language, such as "en"; here it is sent as findBy's second argument.
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            // JSONArrayCallback matches the array the service answers with, and its onSuccess
            // receives the parsed JSONArray.
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunitiesError");
                    notification.putExtra("LiferayGetOpportunities",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBOpportunity> opportunities;

                    // The anonymous TypeToken subclass keeps the generic element type at run time,
                    // so Gson builds CLBOpportunity objects instead of maps.
                    Type type = new TypeToken<ArrayList<CLBOpportunity>>() {
                    }.getType();
                    // Plain Gson fills every field whose name matches a JSON key, unlike the
                    // @Expose-only parser used for the catalogues. An empty array gives an empty
                    // list, which is still broadcast as OK.
                    opportunities = new Gson().fromJson(result.toString(), type);
                    // setClienteFromPkid runs on each item after parsing. Only this method does
                    // so; the filterBy-based loads broadcast their lists without this step.
                    for (int i = 0; i < opportunities.size(); i++) {
                        opportunities.get(i).setClienteFromPkid();
                    }

                    Intent notification = new Intent("LiferayGetOpportunitiesOK");
                    // ArrayList is Serializable, so the list goes into the Intent through the
                    // Serializable overload of putExtra, and receivers read it with
                    // getSerializableExtra.
                    notification.putExtra("LiferayGetOpportunities",
                            opportunities);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.findBy(mUserInfo.getUserId(), lang);

            } catch (Exception e) {
                // Send-time errors are printed only, so neither opportunities action is broadcast
                // for them.
                e.printStackTrace();
            }
        } else {
            // Debug path of findBy: same parsing and setClienteFromPkid step, with the session
            // aimed at the debug URL.
            Session session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunitiesError");
                    notification.putExtra("LiferayGetOpportunities",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBOpportunity> opportunities;

                    Type type = new TypeToken<ArrayList<CLBOpportunity>>() {
                    }.getType();
                    opportunities = new Gson().fromJson(result.toString(), type);
                    // Kept in step with the production branch so that opportunities from either
                    // server carry the same derived client data.
                    for (int i = 0; i < opportunities.size(); i++) {
                        opportunities.get(i).setClienteFromPkid();
                    }

                    Intent notification = new Intent("LiferayGetOpportunitiesOK");
                    notification.putExtra("LiferayGetOpportunities",
                            opportunities);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Reads mUserInfo's user id at send time, just as the production branch does.
                service.findBy(mUserInfo.getUserId(), lang);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every opportunity of the user's company by calling filterBy with only the company id
     * set and every other criterion left at 0 or an empty string. Results use the same actions and
     * key as getOpportunities, so one receiver serves both, but the items here skip
     * setClienteFromPkid.
     */
    public void getAllOpportunities(final Context ctx) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunitiesError");
                    notification.putExtra("LiferayGetOpportunities",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBOpportunity> opportunities;

                    Type type = new TypeToken<ArrayList<CLBOpportunity>>() {
                    }.getType();
                    // No setClienteFromPkid pass follows, so these items hold only what Gson
                    // copied from the JSON.
                    opportunities = new Gson().fromJson(result.toString(), type);

                    Intent notification = new Intent("LiferayGetOpportunitiesOK");
                    notification.putExtra("LiferayGetOpportunities",
                            opportunities);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // The company id is the second positional argument; every other filterBy parameter
                // is passed as 0 or "", which is how this call differs from the filtered variant
                // below.
                service.filterBy(0, mUserInfo.getCompanyId(), 0, "", "", "", "", "", "",
                        "", "", 0, 0, "", "", "", "", "", "", "", "",
                        "", "", "", 0, 0, "", "", 0, 0, "", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debug path of the company-wide load, with the same all-default filterBy arguments.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunitiesError");
                    notification.putExtra("LiferayGetOpportunities",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBOpportunity> opportunities;

                    Type type = new TypeToken<ArrayList<CLBOpportunity>>() {
                    }.getType();
                    opportunities = new Gson().fromJson(result.toString(), type);

                    Intent notification = new Intent("LiferayGetOpportunitiesOK");
                    notification.putExtra("LiferayGetOpportunities",
                            opportunities);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Mirrors the production filterBy call argument for argument, so both servers
                // receive the same criteria.
                service.filterBy(0, mUserInfo.getCompanyId(), 0, "", "", "", "", "", "",
                        "", "", 0, 0, "", "", "", "", "", "", "", "",
                        "", "", "", 0, 0, "", "", 0, 0, "", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like getAllOpportunities but fills filterBy from a CLBOpportunityFilter. It limits the
     * search to the current user unless mUserInfo says the user is an admin. Results share
     * getOpportunities' actions and key and skip setClienteFromPkid.
     */
    public void getAllOpportunitiesFiltered(final Context ctx, CLBOpportunityFilter filter) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunitiesError");
                    notification.putExtra("LiferayGetOpportunities",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBOpportunity> opportunities;

                    Type type = new TypeToken<ArrayList<CLBOpportunity>>() {
                    }.getType();
                    opportunities = new Gson().fromJson(result.toString(), type);

                    Intent notification = new Intent("LiferayGetOpportunitiesOK");
                    notification.putExtra("LiferayGetOpportunities",
                            opportunities);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Admins send user id 0 and everyone else sends their own id: a non-admin with id
                // 301 sends 301, while an admin with that id sends 0.
                long userId = 0;
                if (!mUserInfo.isAdmin()) {
                    userId = mUserInfo.getUserId();
                }
                // The filter getters follow filterBy's positional order, with "0" fixed in the
                // fourth slot and "" or 0 after the next-action dates. Many neighbouring
                // parameters share a type, so adding a criterion means checking every later
                // position against the service signature.
                service.filterBy(0, mUserInfo.getCompanyId(), userId, "0", filter.getNbbi(), filter.getWeeklyClose(),
                        filter.getMinTotal(), filter.getMaxTotal(), filter.getMinTotalRec(), filter.getMaxTotalRec(), "", filter.getFamiliaPKID(),
                        filter.getProductoPKID(), filter.getFromCloseDate(), filter.getToCloseDate(), filter.getMinPercentage(), filter.getMaxPercentage(), filter.getRenting(), filter.getNextAction(),
                        filter.getFromNextActionDate(), filter.getToNextActionDate(), "", "", "", 0, 0, "", "", 0, 0, "", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debug path of the filtered load, with the same admin rule and argument order.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunitiesError");
                    notification.putExtra("LiferayGetOpportunities",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBOpportunity> opportunities;

                    Type type = new TypeToken<ArrayList<CLBOpportunity>>() {
                    }.getType();
                    opportunities = new Gson().fromJson(result.toString(), type);

                    Intent notification = new Intent("LiferayGetOpportunitiesOK");
                    notification.putExtra("LiferayGetOpportunities",
                            opportunities);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Recomputed here rather than shared with the production branch, so both branches
                // must be kept in step when the admin rule changes.
                long userId = 0;
                if (!mUserInfo.isAdmin()) {
                    userId = mUserInfo.getUserId();
                }
                service.filterBy(0, mUserInfo.getCompanyId(), userId, "0", filter.getNbbi(), filter.getWeeklyClose(),
                        filter.getMinTotal(), filter.getMaxTotal(), filter.getMinTotalRec(), filter.getMaxTotalRec(), "", filter.getFamiliaPKID(),
                        filter.getProductoPKID(), filter.getFromCloseDate(), filter.getToCloseDate(), filter.getMinPercentage(), filter.getMaxPercentage(), filter.getRenting(), filter.getNextAction(),
                        filter.getFromNextActionDate(), filter.getToNextActionDate(), "", "", "", 0, 0, "", "", 0, 0, "", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one create-or-update request carrying every field of the opportunity, and the server's
     * answer is read as a Long. A positive value is broadcast as success; anything else, including
     * a send-time error, ends in "LiferayCreateUpdateOpportunityError".
     */
    public void createUpdateOpportunity(final Context ctx, CLBOpportunity opportunity) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            // LongCallback expects the service to answer with a single number, the id of the saved
            // opportunity.
            session.setCallback(new LongCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayCreateUpdateOpportunityError");
                    notification.putExtra("LiferayCreateUpdateOpportunity",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(Long mLong) {
                    // Only a positive id counts as success. Zero or a negative value is turned
                    // into the same error action as a failed request, with a fixed Spanish message
                    // instead of a server message.
                    if (mLong > 0) {
                        Intent notification = new Intent("LiferayCreateUpdateOpportunityOK");
                        // On success the extra holds the Long id, and on error it holds a CLBError
                        // under the same key, so receivers must check the action before casting.
                        notification.putExtra("LiferayCreateUpdateOpportunity",
                                mLong);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    } else {
                        CLBError error = new CLBError();
                        error.setCode(-1);
                        error.setMessage("Error al crear/editar la oportunidad.");

                        Intent notification = new Intent("LiferayCreateUpdateOpportunityError");
                        notification.putExtra("LiferayCreateUpdateOpportunity",
                                error);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    }
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Arguments follow createOrUpdate's positional order. getClientePKId is a String
                // converted to long while this list is built, whereas the other ids are passed as
                // their getters return them.
                service.createOrUpdate(opportunity.getPipePKId(), opportunity.getCompanyId(), opportunity.getUserId(), opportunity.getCliente(),
                        opportunity.getNb_bi(), opportunity.getCierreSemanal(), opportunity.getSoft(), opportunity.getServicios(), opportunity.getOtros(),
                        opportunity.getManto(), opportunity.getCloud(), opportunity.getSuscOL_Mes(), opportunity.getSuscOL_Anual(),
                        opportunity.getProducto(), opportunity.getFamiliaPKId(), opportunity.getProductoPKId(), opportunity.getFechaCierre(),
                        opportunity.getPorcentaje(), opportunity.getRenting(), opportunity.getProximaAccion(), opportunity.getFechaProximaAccion(),
                        opportunity.getComentarios(), opportunity.getTelefono(), opportunity.getEmail(), opportunity.getContacto(), opportunity.getNumSolicitud(), opportunity.getDetalleCampaign(),
                        opportunity.getCampaignPKId(), Long.parseLong(opportunity.getClientePKId()), opportunity.getFechaCreacion(), opportunity.getNumUsuarios(),
                        "", opportunity.getPartnerPKId(), opportunity.getSoftwareActualPKId(), opportunity.getSoftwareActual2());

            } catch (Exception e) {
                e.printStackTrace();
                // A request that can't be sent, such as one with a client id that is not a number,
                // reports its error as a failed one does.
                session.getCallback().doFailure(e);
            }
        } else {
            // Debug path of the save, with the same positive-id rule and the same doFailure
            // routing for send-time errors.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new LongCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayCreateUpdateOpportunityError");
                    notification.putExtra("LiferayCreateUpdateOpportunity",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(Long mLong) {
                    // Same success threshold as the production branch: any id of 0 or less is
                    // reported as an error.
                    if (mLong > 0) {
                        Intent notification = new Intent("LiferayCreateUpdateOpportunityOK");
                        notification.putExtra("LiferayCreateUpdateOpportunity",
                                mLong);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    } else {
                        CLBError error = new CLBError();
                        error.setCode(-1);
                        error.setMessage("Error al crear/editar la oportunidad.");

                        Intent notification = new Intent("LiferayCreateUpdateOpportunityError");
                        notification.putExtra("LiferayCreateUpdateOpportunity",
                                error);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    }
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Identical argument list to the production call, including the in-place
                // conversion of the client id.
                service.createOrUpdate(opportunity.getPipePKId(), opportunity.getCompanyId(), opportunity.getUserId(), opportunity.getCliente(),
                        opportunity.getNb_bi(), opportunity.getCierreSemanal(), opportunity.getSoft(), opportunity.getServicios(), opportunity.getOtros(),
                        opportunity.getManto(), opportunity.getCloud(), opportunity.getSuscOL_Mes(), opportunity.getSuscOL_Anual(),
                        opportunity.getProducto(), opportunity.getFamiliaPKId(), opportunity.getProductoPKId(), opportunity.getFechaCierre(),
                        opportunity.getPorcentaje(), opportunity.getRenting(), opportunity.getProximaAccion(), opportunity.getFechaProximaAccion(),
                        opportunity.getComentarios(), opportunity.getTelefono(), opportunity.getEmail(), opportunity.getContacto(), opportunity.getNumSolicitud(), opportunity.getDetalleCampaign(),
                        opportunity.getCampaignPKId(), Long.parseLong(opportunity.getClientePKId()), opportunity.getFechaCreacion(), opportunity.getNumUsuarios(),
                        "", opportunity.getPartnerPKId(), opportunity.getSoftwareActualPKId(), opportunity.getSoftwareActual2());

            } catch (Exception e) {
                e.printStackTrace();
                // A request that can't be sent, such as one with a client id that is not a number,
                // reports its error as a failed one does.
                session.getCallback().doFailure(e);
            }
        }
    }

    /**
     * Asks the pipe service to mark opportunity pipeId as won on behalf of mUserInfo's user. When
     * the returned Long is positive, it is broadcast under "LiferayOpportunityWonOK". A failed
     * request, or a result of 0 or less, broadcasts "LiferayOpportunityWonError" with a CLBError.
     */
    public void setOpportunityWon(final Context ctx, long pipeId) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new LongCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunityWonError");
                    notification.putExtra("LiferayOpportunityWon",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(Long mLong) {
                    // The returned number is treated as a status: positive means the change was
                    // applied, and anything else produces the fixed error message below.
                    if (mLong > 0) {
                        Intent notification = new Intent("LiferayOpportunityWonOK");
                        notification.putExtra("LiferayOpportunityWon",
                                mLong);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    } else {
                        CLBError error = new CLBError();
                        error.setCode(-1);
                        error.setMessage("Error al cambiar el estado de la oportunidad a Ganado.");

                        Intent notification = new Intent("LiferayOpportunityWonError");
                        notification.putExtra("LiferayOpportunityWon",
                                error);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    }
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Send-time errors are only printed here and no broadcast follows.
                // createUpdateOpportunity differs on this point, because it routes such errors to
                // doFailure.
                service.cambiarPipeStatus_A_Ganado(pipeId, mUserInfo.getUserId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debug path of the won change, with the same success threshold and broadcasts.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new LongCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunityWonError");
                    notification.putExtra("LiferayOpportunityWon",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(Long mLong) {
                    if (mLong > 0) {
                        Intent notification = new Intent("LiferayOpportunityWonOK");
                        notification.putExtra("LiferayOpportunityWon",
                                mLong);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    } else {
                        CLBError error = new CLBError();
                        error.setCode(-1);
                        error.setMessage("Error al cambiar el estado de la oportunidad a Ganado.");

                        Intent notification = new Intent("LiferayOpportunityWonError");
                        notification.putExtra("LiferayOpportunityWon",
                                error);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    }
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Uses the current mUserInfo user id, so a change made after another user's info
                // was loaded is recorded for that user.
                service.cambiarPipeStatus_A_Ganado(pipeId, mUserInfo.getUserId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of setOpportunityWon for the lost state, with its own action names and Spanish
     * message. It follows the same positive-result rule, and it likewise silences send-time
     * errors.
     */
    public void setOpportunityLost(final Context ctx, long pipeId) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new LongCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunityLostError");
                    notification.putExtra("LiferayOpportunityLost",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(Long mLong) {
                    // A result of 0 or less is reported as failure, just as in setOpportunityWon.
                    if (mLong > 0) {
                        Intent notification = new Intent("LiferayOpportunityLostOK");
                        notification.putExtra("LiferayOpportunityLost",
                                mLong);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    } else {
                        CLBError error = new CLBError();
                        error.setCode(-1);
                        error.setMessage("Error al cambiar el estado de la oportunidad a Perdido.");

                        Intent notification = new Intent("LiferayOpportunityLostError");
                        notification.putExtra("LiferayOpportunityLost",
                                error);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    }
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.cambiarPipeStatus_A_Perdido(pipeId, mUserInfo.getUserId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debug path of the lost change, with the same threshold and broadcasts as the
            // production branch.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new LongCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayOpportunityLostError");
                    notification.putExtra("LiferayOpportunityLost",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(Long mLong) {
                    if (mLong > 0) {
                        Intent notification = new Intent("LiferayOpportunityLostOK");
                        notification.putExtra("LiferayOpportunityLost",
                                mLong);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    } else {
                        CLBError error = new CLBError();
                        error.setCode(-1);
                        error.setMessage("Error al cambiar el estado de la oportunidad a Perdido.");

                        Intent notification = new Intent("LiferayOpportunityLostError");
                        notification.putExtra("LiferayOpportunityLost",
                                error);

                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                    }
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Takes pipeId from the caller and the user id from mUserInfo at send time.
                service.cambiarPipeStatus_A_Perdido(pipeId, mUserInfo.getUserId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the users of mUserInfo's company and broadcasts them as CLBUserInfo objects parsed
     * by plain Gson, so these objects come from JSON field names rather than from the
     * CLBUserInfo(JSONObject) constructor used for the logged-in user.
     */
    public void getAllUsers(final Context ctx) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayGetAllUsersError");
                    notification.putExtra("LiferayGetAllUsers",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBUserInfo> users;

                    Type type = new TypeToken<ArrayList<CLBUserInfo>>() {
                    }.getType();
                    // Gson copies each JSON key onto the CLBUserInfo field of the same name; an
                    // empty array still produces an OK broadcast with an empty list.
                    users = new Gson().fromJson(result.toString(), type);

                    Intent notification = new Intent("LiferayGetAllUsersOK");
                    notification.putExtra("LiferayGetAllUsers",
                            users);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // The company id comes from mUserInfo, so the list is for the logged-in user's
                // company, or for the empty record's id before user info loads.
                service.getGarrevikCompanyUsers(mUserInfo.getCompanyId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Debug path of the user list, with the same parsing and broadcasts.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONArrayCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayGetAllUsersError");
                    notification.putExtra("LiferayGetAllUsers",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONArray result) {
                    ArrayList<CLBUserInfo> users;

                    Type type = new TypeToken<ArrayList<CLBUserInfo>>() {
                    }.getType();
                    // Parsed the same way as in the production branch, so receivers get the same
                    // element type from either server.
                    users = new Gson().fromJson(result.toString(), type);

                    Intent notification = new Intent("LiferayGetAllUsersOK");
                    notification.putExtra("LiferayGetAllUsers",
                            users);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            MiddlewarecommonService service = new MiddlewarecommonService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.getGarrevikCompanyUsers(mUserInfo.getCompanyId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads a file already encoded as Base64 text and attaches it to opportunity pipeId. The
     * company id, user id, locale, MIME type and file name are sent alongside. The reply is
     * wrapped in CLBDocumentResponse and broadcast under "LiferayAddFileOK"; failures go to
     * "LiferayAddFileError", and both use the key "LiferayAddFile".
     */
    public void addFileBase64(final Context ctx, long pipeId, String base64,
                              String mimeType, String fileName) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayAddFileError");
                    notification.putExtra("LiferayAddFile",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // The reply object is built from the raw JSONObject by CLBDocumentResponse's
                    // own constructor rather than by Gson.
                    CLBDocumentResponse data = new CLBDocumentResponse(result);

                    Intent notification = new Intent("LiferayAddFileOK");
                    notification.putExtra("LiferayAddFile",
                            data);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // The whole encoded content is passed in this one call; nothing here splits it or
                // checks its size.
                service.addFile_Base64(mUserInfo.getCompanyId(), mUserInfo.getUserId(), pipeId, base64, lang, mimeType, fileName);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug path of the upload, with the same argument order and broadcasts.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayAddFileError");
                    notification.putExtra("LiferayAddFile",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    CLBDocumentResponse data = new CLBDocumentResponse(result);

                    Intent notification = new Intent("LiferayAddFileOK");
                    notification.putExtra("LiferayAddFile",
                            data);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Takes the company and user ids from mUserInfo, so user info must be loaded
                // before uploading.
                service.addFile_Base64(mUserInfo.getCompanyId(), mUserInfo.getUserId(), pipeId, base64, lang, mimeType, fileName);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Downloads one stored file as Base64 text. The CLBDocument passed in is attached to the reply
     * before broadcasting, so a receiver knows which document the content belongs to without
     * matching ids itself.
     */
    public void downloadFileBase64(final Context ctx, long fileEntryId,
                                   final CLBDocument document) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl( Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayDownloadFileError");
                    notification.putExtra("LiferayDownloadFile",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // CLBDocumentBase64 is built from the raw reply, and the document is then set
                    // on it.
                    CLBDocumentBase64 data = new CLBDocumentBase64(result);
                    // document is final so this callback can capture it; the same object the
                    // caller passed is placed in the broadcast.
                    data.setDocument(document);
                    Intent notification = new Intent("LiferayDownloadFileOK");
                    notification.putExtra("LiferayDownloadFile",
                            data);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // The locale string is sent along with the file entry id and the user id.
                service.descargarFile_Base64(fileEntryId, mUserInfo.getUserId(), lang);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug path of the download, with the same document attachment and broadcasts.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayDownloadFileError");
                    notification.putExtra("LiferayDownloadFile",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    CLBDocumentBase64 data = new CLBDocumentBase64(result);
                    // The document is attached before the Intent is built, so the broadcast
                    // payload already carries it.
                    data.setDocument(document);

                    Intent notification = new Intent("LiferayDownloadFileOK");
                    notification.putExtra("LiferayDownloadFile",
                            data);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.descargarFile_Base64(fileEntryId, mUserInfo.getUserId(), lang);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Deletes a stored file by its entry id and broadcasts the server reply as a
     * CLBDocumentResponse under "LiferayDeleteOK". Unlike upload and download, it sends no user
     * id, only the id and the locale.
     */
    public void deleteFile(final Context ctx, long fileEntryId) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl( Connection.generatUrl(company),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayDeleteError");
                    notification.putExtra("LiferayDelete",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // Wrapped in the same response type as an upload reply, so receivers can share
                    // parsing code for both.
                    CLBDocumentResponse data = new CLBDocumentResponse(result);

                    Intent notification = new Intent("LiferayDeleteOK");
                    notification.putExtra("LiferayDelete",
                            data);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.deleteFile_Base64(fileEntryId, lang);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug path of the delete, with the same arguments and broadcasts.
            Session session =
                    new SessionImpl(Connection.generatUrl(company, debugIp),
                            new BasicAuthentication(userEmail, pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayDeleteError");
                    notification.putExtra("LiferayDelete",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    CLBDocumentResponse data = new CLBDocumentResponse(result);

                    Intent notification = new Intent("LiferayDeleteOK");
                    notification.putExtra("LiferayDelete",
                            data);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.deleteFile_Base64(fileEntryId, lang);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Fetches one opportunity by pipeId and builds it with the CLBOpportunity(JSONObject)
     * constructor instead of Gson. It is then broadcast under "LiferayGetOpportunityOK", or as a
     * CLBError under "LiferayGetOpportunityError", both keyed "LiferayGetOpportunity".
     */
    public void getOpportunity(final Context ctx, long pipeId) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        if (debugIp.equals("")) {
            Session session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayGetOpportunityError");
                    notification.putExtra("LiferayGetOpportunity",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // Built by the model's JSON constructor, which need not set the same fields as
                    // the Gson parsing used for opportunity lists.
                    CLBOpportunity opportunity =
                            new CLBOpportunity(result);

                    Intent notification = new Intent("LiferayGetOpportunityOK");
                    notification.putExtra("LiferayGetOpportunity",
                            opportunity);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                service.fetchPipe(pipeId, lang);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        } else {
            // Debug path of the single fetch, with the same parsing and broadcasts.
            Session session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail,pwd));
            session.setConnectionTimeout(CONNECTION_TIMEOUT);
            session.setCallback(new JSONObjectCallback() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.d("/obtenerProductos", "Failed obtenerProductos");

                    CLBError error = new CLBError();
                    error.setCode(-1);
                    error.setMessage(e.getLocalizedMessage());

                    Intent notification = new Intent("LiferayGetOpportunityError");
                    notification.putExtra("LiferayGetOpportunity",
                            error);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    CLBOpportunity opportunity =
                            new CLBOpportunity(result);

                    Intent notification = new Intent("LiferayGetOpportunityOK");
                    notification.putExtra("LiferayGetOpportunity",
                            opportunity);

                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
            });

            PipeService service = new PipeService(session);

            // Execute asynchronous request to the Liferay instance
            try {
                // Sends pipeId with the locale string; no user id is included.
                service.fetchPipe(pipeId, lang);

            } catch (Exception e) {
                Log.d("Error", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Loads the product families and categories of company mCompanyId. The reply arrives later
     * through the callback, which stores the list in pros and broadcasts it. The value returned is
     * whatever pros held when the request was sent, which is null before the first success.
     */
    public ArrayList<CLBProducto> getProductoFamilia (final Context ctx, int mCompanyId) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        // The session is chosen once per URL case and then configured, so the callback and service
        // call below serve both production and debug.
        Session session;
        if (debugIp.equals("")) {
            session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
        } else {
            session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail,pwd));
        }
        session.setConnectionTimeout(CONNECTION_TIMEOUT);
        session.setCallback(new JSONArrayCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.d("/obtenerProductos", "Failed obtenerProductos");

                CLBError error = new CLBError();
                error.setCode(-1);
                error.setMessage(e.getLocalizedMessage());

                // Both the error and OK broadcasts use the key
                // "LiferayGetProdFamAndProdCatByCompanyId", so receivers decide the payload type
                // by action.
                Intent notification = new Intent("LiferayGetProdFamAndProdCatByCompanyIdError");
                notification.putExtra("LiferayGetProdFamAndProdCatByCompanyId",
                        error);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
            }

            @Override
            public void onSuccess(JSONArray result) {
                Type type = new TypeToken<ArrayList<CLBProducto>>(){}.getType();
                // excludeFieldsWithoutExposeAnnotation makes Gson fill only fields marked @Expose.
                // serializeNulls and disableHtmlEscaping only affect writing JSON, not this read.
                Gson gson=new GsonBuilder().disableHtmlEscaping().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                ArrayList<CLBProducto> prCat = gson.fromJson(result.toString(), type);
                // Cached before broadcasting, so a receiver of the OK action can call getProds and
                // get this same list.
                pros=prCat;

                // The OK action ends in "Ok", not "OK"; receivers must register this exact string,
                // and the error action ends in "Error".
                Intent notification = new Intent("LiferayGetProdFamAndProdCatByCompanyIdOk");
                notification.putExtra("LiferayGetProdFamAndProdCatByCompanyId",
                        prCat);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

            }
        });

        ProductofamiliaService service = new ProductofamiliaService(session);

        // Execute asynchronous request to the Liferay instance
        try {
            service.getProdFamAndProdCatBy_companyId(mCompanyId, "");
        } catch (Exception e) {
            Log.d("Error", e.getLocalizedMessage());
        }
        // Returns the cache rather than this request's result, so callers that need fresh data
        // must wait for the broadcast.
        return pros;
    }
    /**
     * Loads the active clients of the company in mUserInfo, so it depends on getMobileUserInfo
     * having succeeded. Unlike the other catalogue loaders, it takes no company id argument and
     * keeps the id as a long. The callback caches the list in clients, and the method returns the
     * previous cache value.
     */
    public ArrayList<CLBCliente> getClientes (final Context ctx) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        // Read before the request is built; a later change to mUserInfo does not affect this
        // request.
        long companyId = mUserInfo.getCompanyId();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        Session session;
        if (debugIp.equals("")) {
            session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
        } else {
            session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail,pwd));
        }
        session.setConnectionTimeout(CONNECTION_TIMEOUT);
        session.setCallback(new JSONArrayCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.d("/obtenerProductos", "Failed CLIENTES");

                CLBError error = new CLBError();
                error.setCode(-1);
                error.setMessage(e.getLocalizedMessage());

                Intent notification = new Intent("LiferayGetClientesError");
                notification.putExtra("LiferayGetClientes",
                        error);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
            }

            @Override
            public void onSuccess(JSONArray result) {
                Type type = new TypeToken<ArrayList<CLBCliente>>(){}.getType();
                Gson gson=new GsonBuilder().disableHtmlEscaping().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                // Only @Expose fields of CLBCliente are filled, just as for the other catalogue
                // lists.
                ArrayList<CLBCliente> clientes = gson.fromJson(result.toString(), type);

                // Stored before the broadcast, so getClie already returns this list when receivers
                // handle "LiferayGetClientesOk".
                clients = clientes;
                Intent notification = new Intent("LiferayGetClientesOk");
                notification.putExtra("LiferayGetClientes",
                        clientes);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

            }
        });

        ClienteService service = new ClienteService(session);

        // Execute asynchronous request to the Liferay instance
        try {
            service.findBy_companyId_Activo(companyId , "");
        } catch (Exception e) {
            Log.d("Error", e.getLocalizedMessage());
        }
        // Returns clients as it was before this request answers, which is null if no earlier load
        // succeeded.
        return clients;
    }

    /**
     * Parses a product array with plain Gson into producto, a field separate from pros, so
     * getProds does not see this result.
     */
    public void devolverProductos(JSONArray result) {
        Type type = new TypeToken<ArrayList<CLBProducto>>(){}.getType();
        producto = new Gson().fromJson(result.toString(), type);
    }

    /**
     * Returns the list cached by getProductoFamilia's callback: the same object that was
     * broadcast, and null before the first success.
     */
    public ArrayList<CLBProducto> getProds(){
        return this.pros;
    }

    /**
     * Returns the getClientes cache, which is null until a client load succeeds.
     */
    public ArrayList<CLBCliente> getClie(){
        return this.clients;
    }

    /**
     * Returns the getCampaign cache, filled by the campaign load that getMobileUserInfoOnSuccess
     * starts.
     */
    public ArrayList<CLBCampaign> getCamps(){
        return this.camp;
    }

    /**
     * Returns the getSoftActual cache, likewise started after user info loads.
     */
    public ArrayList<CLBSoftware> getSofts(){
        return this.soft;
    }

    /**
     * Returns the getPart cache, which is not the partnersAr list filled by devolverPart.
     */
    public ArrayList<CLBPartner> getParts(){
        return this.part;
    }

    /**
     * Target of devolverProductos; getProds reads pros instead.
     */
    ArrayList<CLBProducto> producto;
    ArrayList<CLBProducto> productos;

    /**
     * Loads the active partners of company mCompanyId, caches them in part and broadcasts them
     * under "LiferayGetPartnersByCompanyIdOk". It returns part as it stood before this request
     * answered.
     */
    public ArrayList<CLBPartner> getPart (final Context ctx, int mCompanyId){
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        Session session;
        if (debugIp.equals("")) {
            session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
        } else {
            session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail,pwd));
        }
        session.setConnectionTimeout(CONNECTION_TIMEOUT);
        session.setCallback(new JSONArrayCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.d("/obtenerSoftware", "Failed obtenerSoftware");

                CLBError error = new CLBError();
                error.setCode(-1);
                error.setMessage(e.getLocalizedMessage());

                // The error extra uses the same key as the OK list, so the payload type depends on
                // which action arrived.
                Intent notification = new Intent("LiferayGetPartnersByCompanyIdError");
                notification.putExtra("LiferayGetPartnersByCompanyId",
                        error);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
            }

            @Override
            public void onSuccess(JSONArray result) {
                Type type = new TypeToken<ArrayList<CLBPartner>>(){}.getType();
                Gson gson=new GsonBuilder().disableHtmlEscaping().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                // Only @Expose fields of CLBPartner are filled by this parser.
                ArrayList<CLBPartner> partners = gson.fromJson(result.toString(), type);

                part=partners;
                Intent notification = new Intent("LiferayGetPartnersByCompanyIdOk");
                notification.putExtra("LiferayGetPartnersByCompanyId",
                        partners);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

            }
        });

        PartnerService service = new PartnerService(session);

        // Execute asynchronous request to the Liferay instance
        try {
            service.findBy_companyId_Activo(mCompanyId, "");
        } catch (Exception e) {
            Log.d("Error", e.getLocalizedMessage());
        }
        // As with the other catalogue loaders, the freshly loaded partners reach callers only
        // through the broadcast or a later getParts call.
        return part;
    }

    /**
     * Loads the active current-software entries of company mCompanyId into soft and broadcasts
     * them. It returns the cache as it stood when the request was sent.
     */
    public ArrayList<CLBSoftware> getSoftActual (final Context ctx, int mCompanyId){
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        Session session;
        if (debugIp.equals("")) {
            session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
        } else {
            session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail,pwd));
        }
        session.setConnectionTimeout(CONNECTION_TIMEOUT);
        session.setCallback(new JSONArrayCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.d("/obtenerSoftware", "Failed obtenerSoftware");

                CLBError error = new CLBError();
                error.setCode(-1);
                error.setMessage(e.getLocalizedMessage());

                Intent notification = new Intent("LiferayGetSoftwareActualByCompanyIdError");
                // The error uses the key "LiferayGetSoftwareActualByCompanyId", the same key that
                // carries the list on success.
                notification.putExtra("LiferayGetSoftwareActualByCompanyId", error);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
            }

            @Override
            public void onSuccess(JSONArray result) {
                Type type = new TypeToken<ArrayList<CLBSoftware>>(){}.getType();
                Gson gson=new GsonBuilder().disableHtmlEscaping().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                ArrayList<CLBSoftware> softwares = gson.fromJson(result.toString(), type);

                // Cached before broadcasting, so getSofts matches the payload when the OK action
                // arrives.
                soft=softwares;
                Intent notification = new Intent("LiferayGetSoftwareActualByCompanyIdOk");
                notification.putExtra("LiferayGetSoftwareActualByCompanyId", softwares);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

            }
        });


        SoftwareactualService service = new SoftwareactualService(session);

        // Execute asynchronous request to the Liferay instance
        try {
            service.findBy_companyId_Activo(mCompanyId, "");
        } catch (Exception e) {
            Log.d("Error", e.getLocalizedMessage());
        }
        return soft;
    }

    /**
     * Loads the active campaigns of company mCompanyId into camp and broadcasts them, returning
     * the earlier cache value, as the other catalogue loaders do.
     */
    public ArrayList<CLBCampaign> getCampaign (final Context ctx, int mCompanyId) {
        String userEmail = mUserCredentials.getEmail();
        String pwd = mUserCredentials.getPassword();
        String company = mUserCredentials.getCompany();
        String debugIp = mUserCredentials.getDebugIp();
        String lang = Locale.getDefault().toString();
        Session session;
        if (debugIp.equals("")) {
            session =
                    new SessionImpl(Connection.generatUrl(company),
                            new BasicAuthentication(userEmail,pwd));
        } else {
            session =
                    new SessionImpl(Connection.generatUrl(company,debugIp),
                            new BasicAuthentication(userEmail,pwd));
        }
        session.setConnectionTimeout(CONNECTION_TIMEOUT);
        session.setCallback(new JSONArrayCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.d("/obtenerCampaigns", "Failed obtenerCampaigns");

                CLBError error = new CLBError();
                error.setCode(-1);
                error.setMessage(e.getLocalizedMessage());

                // The action strings read "LiferayGetCampaignatByCompanyIdError" and
                // "LiferayGetCampaignatByCompanyIdOk", while the key reads
                // "LiferayGetCampaignByCompanyId"; receivers must match each one exactly as
                // written here.
                Intent notification = new Intent("LiferayGetCampaignatByCompanyIdError");
                notification.putExtra("LiferayGetCampaignByCompanyId", error);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
            }

            @Override
            public void onSuccess(JSONArray result) {
                Type type = new TypeToken<ArrayList<CLBCampaign>>(){}.getType();
                Gson gson=new GsonBuilder().disableHtmlEscaping().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                ArrayList<CLBCampaign> campaigns = gson.fromJson(result.toString(), type);

                // Stored before the broadcast, so getCamps returns this list inside the OK
                // receiver.
                camp=campaigns;
                Intent notification = new Intent("LiferayGetCampaignatByCompanyIdOk");
                notification.putExtra("LiferayGetCampaignByCompanyId", campaigns);

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);

            }
        });

        CampaignService service = new CampaignService(session);
        // Execute asynchronous request to the Liferay instance
        try {
            service.findBy_companyId_Activo(mCompanyId, "");
        } catch (Exception e) {
            Log.d("Error", e.getLocalizedMessage());
        }
        // Returns the cache before this request completes, so the first call after startup returns
        // null.
        return camp;
    }

    /**
     * Target of devolverCampaigns; getCamps reads camp instead.
     */
    ArrayList<CLBCampaign> campaigns;
    public void devolverCampaigns(JSONArray result) {
        Type type = new TypeToken<ArrayList<CLBCampaign>>(){}.getType();
        campaigns = new Gson().fromJson(result.toString(), type);
    }
    /**
     * Target of devolverSofts; getSofts reads soft instead.
     */
    ArrayList<CLBSoftware> softwaresar;
    /**
     * Plain-Gson parse of a software array, kept apart from the soft cache filled by
     * getSoftActual.
     */
    public void devolverSofts(JSONArray result) {
        Type type = new TypeToken<ArrayList<CLBSoftware>>(){}.getType();
        softwaresar = new Gson().fromJson(result.toString(), type);
    }
    /**
     * Plain-Gson parse of a partner array into partnersAr, kept apart from the part cache that
     * getParts returns.
     */
    public void devolverPart(JSONArray result) {
        Type type = new TypeToken<ArrayList<CLBPartner>>(){}.getType();
        partnersAr = new Gson().fromJson(result.toString(), type);
    }
}
