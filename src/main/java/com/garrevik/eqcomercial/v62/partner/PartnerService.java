/*
 * Forwards partner queries to the remote service over a Liferay Mobile session. Each call wraps
 * its arguments in a parameters object keyed by a command path, hands it to session.invoke, and
 * unpacks the first element of the returned array, or returns null when none arrives.
 */
package com.garrevik.eqcomercial.v62.partner;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerService extends BaseService {

    public PartnerService(Session session) {
        super(session);
    }

    /**
     * partnerPKId is stored as a number and localeT through checkNull; element 0 is read as an
     * object, so a non-object reply raises JSONException.
     */
    public JSONObject fetchPartner(long partnerPKId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("partnerPKId", partnerPKId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.partner/fetch-partner", _params);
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
     * The hyphenated path must match the server's naming exactly; element 0 is read as an array of
     * results.
     */
    public JSONArray findBy_companyId_Activo(long companyId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.partner/find-by_company-id_-activo", _params);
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
}
