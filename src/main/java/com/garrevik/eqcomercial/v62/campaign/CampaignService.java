/*
 * Turns Java calls into remote JSON commands for campaign data, sent over a Liferay Mobile
 * session. Each method builds a one-entry object keyed by the command path, with the named
 * parameters as its value, passes it to session.invoke and reads element 0 of the returned array.
 */
package com.garrevik.eqcomercial.v62.campaign;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignService extends BaseService {

    public CampaignService(Session session) {
        super(session);
    }

    /**
     * Null from invoke yields null; a non-object element 0 makes getJSONObject throw a
     * JSONException that escapes unwrapped, unlike the one caught while the request is built.
     */
    public JSONObject fetchCampaign(long campaignPKId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("campaignPKId", campaignPKId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.campaign/fetch-campaign", _params);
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
     * The path spells the method name in hyphenated form, e.g. companyId becomes company-id and
     * _Activo becomes _-activo, so renaming the server method needs this string changed.
     */
    public JSONArray findBy_companyId_Activo(long companyId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.campaign/find-by_company-id_-activo", _params);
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
