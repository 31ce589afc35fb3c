/*
 * Wraps three commands of a remote JSON web service, each sent through the session handed to the
 * constructor. Every method follows the same steps: it puts its arguments in a parameter object,
 * keys that object by the command path, invokes it, and returns the array at index 0 of the
 * response, or null when the session returns null. A JSONException raised while building the
 * request surfaces as a generic Exception that wraps it. The methods share only the session and
 * can be called in any order.
 */
package com.garrevik.eqcomercial.v62.productofamilia;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductofamiliaService extends BaseService {
    public ProductofamiliaService(Session session) {
        super(session);
    }

    public JSONArray findBy_companyId(long companyId) throws Exception {
        JSONObject parametros = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);

            parametros.put("/pipe-core-services-portlet.productofamilia/find-by_company-id",
                _params);
        } catch (JSONException je) {
            // Wrapping the JSONException keeps the declared throws clause as plain Exception, and
            // the original error stays reachable through getCause.
            throw new Exception(je);
        }

        JSONArray returnValue = null;

        JSONArray returnArray = session.invoke(parametros);

        if (returnArray == null) {
            return null;
        }

        // Throws JSONException if the response has no array at index 0.
        returnValue = returnArray.getJSONArray(0);

        return returnValue;
    }

    public JSONArray getProdFamAndProdCatBy_companyId(long companyId,
        String localeT) throws Exception {
        JSONObject parametros = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            // localeT is passed through checkNull from BaseService before it is stored, rather
            // than being put into the parameters directly.
            _params.put("localeT", checkNull(localeT));

            parametros.put("/pipe-core-services-portlet.productofamilia/get-prod-fam-and-prod-cat-by_company-id",
                _params);
        } catch (JSONException je) {
            throw new Exception(je);
        }

        JSONArray returnValue = null;

        JSONArray returnArray = session.invoke(parametros);

        // A null from invoke is passed straight back, so callers must handle null as well as an
        // empty array.
        if (returnArray == null) {
            return null;
        }

        returnValue = returnArray.getJSONArray(0);

        return returnValue;
    }

    public JSONArray getProductoFamilias() throws Exception {
        JSONObject parametros = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            // This command takes no arguments, so it is keyed with an empty parameter object.
            parametros.put("/pipe-core-services-portlet.productofamilia/get-producto-familias",
                _params);
        } catch (JSONException je) {
            throw new Exception(je);
        }

        JSONArray returnValue = null;

        JSONArray returnArray = session.invoke(parametros);

        if (returnArray == null) {
            return null;
        }

        returnValue = returnArray.getJSONArray(0);

        return returnValue;
    }
}
