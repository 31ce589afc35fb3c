/*
 * Sends one command to a remote JSON web service through the session given to the constructor,
 * passing a product family id. The method puts that id in a parameter object, keys the object by
 * the command path, invokes it, and returns the array found at index 0 of the response.
 */
package com.garrevik.eqcomercial.v62.productocategoria;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductocategoriaService extends BaseService {
    public ProductocategoriaService(Session session) {
        super(session);
    }

    public JSONArray findBy_productoFamiliaPkId(long productoFamiliaPKId)
        throws Exception {
        JSONObject parametros = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("productoFamiliaPKId", productoFamiliaPKId);

            parametros.put("/pipe-core-services-portlet.productocategoria/find-by_producto-familia-pk-id",
                _params);
        } catch (JSONException je) {
            throw new Exception(je);
        }

        JSONArray returnValue = null;

        JSONArray returnArray = session.invoke(parametros);

        // A null response is returned as null rather than as an empty array, so callers must check
        // for null before reading the result.
        if (returnArray == null) {
            return null;
        }

        returnValue = returnArray.getJSONArray(0);

        return returnValue;
    }
}
