/*
 * Wraps eight remote user commands behind a Liferay Mobile session, taking user ids, email and
 * host names, or password strings as input. Every method follows one path: build a parameters
 * object, nest it under its command path, send it with session.invoke, then unpack element 0 as an
 * array, object or Boolean, or return null when invoke returns no array. Because the return types
 * are objects or wrappers, callers must handle that null before using or unboxing the result.
 */
package com.garrevik.eqcomercial.v62.middlewarecommon;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiddlewarecommonService extends BaseService {

    public MiddlewarecommonService(Session session) {
        super(session);
    }

    /**
     * Returns the array found in element 0 of the response; companyId is the only parameter and,
     * being a primitive, is always present in the request as a number.
     */
    public JSONArray getGarrevikCompanyUsers(long companyId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/get-garrevik-company-users", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getJSONArray(0);
    }
    /**
     * Looks a user up by numeric id; the overload below sends the same command path with
     * emailAddress and virtualHostname instead, so only the parameter names tell the two requests
     * apart.
     */
    public JSONObject getMobileUserInfo(long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/get-mobile-user-info", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getJSONObject(0);
    }

    /**
     * Both strings pass through checkNull; the result is read as a JSON object from element 0,
     * exactly like the id-based overload.
     */
    public JSONObject getMobileUserInfo(String emailAddress,
        String virtualHostname) throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("emailAddress", checkNull(emailAddress));
            _params.put("virtualHostname", checkNull(virtualHostname));

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/get-mobile-user-info", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getJSONObject(0);
    }
    /**
     * Returns a Boolean rather than boolean so a missing response can surface as null; unboxing it
     * directly throws NullPointerException in that case. getBoolean also accepts the strings
     * "true" and "false" as element 0.
     */
    public Boolean isUsuarioAdministrador(long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/is-usuario-administrador", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getBoolean(0);
    }
    /**
     * Same request shape as the administrator check, differing only in the command path; the same
     * null rule applies to its result.
     */
    public Boolean isUsuarioBasico(long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/is-usuario-basico", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getBoolean(0);
    }
    /**
     * Sends userId alone and reads element 0 as a Boolean, like the two checks above.
     */
    public Boolean isUsuarioValidador(long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/is-usuario-validador", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getBoolean(0);
    }
    /**
     * Takes virtualHostname first, the reverse of the email-based getMobileUserInfo overload; the
     * JSON keys are named, so the order matters only to Java callers.
     */
    public Boolean sendMobilePassword(String virtualHostname, String emailAddress)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("virtualHostname", checkNull(virtualHostname));
            _params.put("emailAddress", checkNull(emailAddress));

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/send-mobile-password", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getBoolean(0);
    }
    /**
     * password1 and password2 are sent as two separate strings; passwordReset is a primitive and
     * goes in as a JSON boolean. Element 0 must be a JSON object or getJSONObject throws.
     */
    public JSONObject updateUserPassword(long userId, String password1,
        String password2, boolean passwordReset) throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);
            _params.put("password1", checkNull(password1));
            _params.put("password2", checkNull(password2));
            _params.put("passwordReset", passwordReset);

            _jsonObject.put("/pipe-core-services-portlet.middlewarecommon/update-user-password", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getJSONObject(0);
    }
}
