/*
 * Sends two commands to a remote JSON web service over the session passed to the constructor, and
 * each command takes a locale string alongside an id. fetchSoftwareActual returns the single JSON
 * object found at index 0 of the response, while findBy_companyId_Activo returns the JSON array at
 * that index. Both return null when the session returns null.
 */
package com.garrevik.eqcomercial.v62.softwareactual;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareactualService extends BaseService {
    public SoftwareactualService(Session session) {
        super(session);
    }

    public JSONObject fetchSoftwareActual(long softwareActualPKId,
        String localeT) throws Exception {
        JSONObject parametros = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("softwareActualPKId", softwareActualPKId);
            // localeT is passed through checkNull before it is stored, the same handling that
            // findBy_companyId_Activo uses.
            _params.put("localeT", checkNull(localeT));

            parametros.put("/pipe-core-services-portlet.softwareactual/fetch-software-actual",
                _params);
        } catch (JSONException je) {
            throw new Exception(je);
        }

        JSONObject returnValue = null;

        JSONArray returnArray = session.invoke(parametros);

        if (returnArray == null) {
            return null;
        }

        // Unlike the finder methods, this reads index 0 as an object, and org.json throws
        // JSONException if that element is not a JSONObject.
        returnValue = returnArray.getJSONObject(0);

        return returnValue;
    }

    public JSONArray findBy_companyId_Activo(long companyId, String localeT)
        throws Exception {
        JSONObject parametros = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            _params.put("localeT", checkNull(localeT));

            parametros.put("/pipe-core-services-portlet.softwareactual/find-by_company-id_-activo",
                _params);
        } catch (JSONException je) {
            throw new Exception(je);
        }

        JSONArray returnValue = null;

        JSONArray returnArray = session.invoke(parametros);

        // A null from invoke is returned unchanged, so callers must handle null separately from an
        // empty array.
        if (returnArray == null) {
            return null;
        }

        returnValue = returnArray.getJSONArray(0);

        return returnValue;
    }
}
