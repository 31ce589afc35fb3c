/*
 * Sends client lookups to the remote service as JSON commands through a Liferay Mobile session.
 * Both methods pack their arguments into a parameters object under the command path, call
 * session.invoke, and return null when no array comes back or else the first element of the
 * result.
 */
package com.garrevik.eqcomercial.v62.cliente;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteService extends BaseService {

    public ClienteService(Session session) {
        super(session);
    }

    /**
     * localeT passes through the inherited checkNull before being stored, as every String
     * parameter in these services does; clientePKId, a primitive, is put directly.
     */
    public JSONObject fetchCliente(long clientePKId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("clientePKId", clientePKId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.cliente/fetch-cliente", _params);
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
     * Expects element 0 of the response to be an array; getJSONArray throws a JSONException if the
     * server returns anything else there.
     */
    public JSONArray findBy_companyId_Activo(long companyId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.cliente/find-by_company-id_-activo", _params);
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
