/*
 * Wraps the remote pipe commands: a long record write, four status-path calls returning a Long, a
 * 32-parameter filter, list and single fetches, Base64 file calls, Boolean checks and three
 * parameterless void commands. Every method builds a parameters object, nests it under its command
 * path, and sends it through the Liferay Mobile session passed to the constructor. Methods with a
 * result read element 0 of the returned array as an object, array, Long or Boolean and return null
 * when invoke returns no array; the void methods drop the response. Primitive longs go into the
 * request as numbers, while each String argument is first passed through checkNull.
 */
package com.garrevik.eqcomercial.v62.pipe;

import com.liferay.mobile.android.service.BaseService;
import com.liferay.mobile.android.service.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipeService extends BaseService {

    public PipeService(Session session) {
        super(session);
    }

    /**
     * The file content travels inside the JSON body as the image string, alongside mimeType and
     * filename, all in one request, so request size grows with the encoded file. The record is
     * named by pipeId and the reply is read as a JSON object.
     */
    public JSONObject addFile_Base64(long companyId, long userId,
        long pipeId, String image, String localeT, String mimeType,
        String filename) throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            _params.put("userId", userId);
            _params.put("pipeId", pipeId);
            // Strings are passed through checkNull while the three ids go in directly; each key
            // name must match the server's parameter name exactly.
            _params.put("image", checkNull(image));
            _params.put("localeT", checkNull(localeT));
            _params.put("mimeType", checkNull(mimeType));
            _params.put("filename", checkNull(filename));

            _jsonObject.put("/pipe-core-services-portlet.pipe/add-file_-base64", _params);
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
     * Sends pipePKId and userId and returns element 0 read as a Long; getLong also converts a
     * numeric string, but a missing response gives null, which throws on unboxing to long.
     */
    public Long cambiarPipeStatus_A_Editando(long pipePKId, long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipePKId", pipePKId);
            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.pipe/cambiar-pipe-status_-a_-editando", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getLong(0);
    }

    /**
     * Same shape as the other status calls; only the command path differs, so the target status is
     * chosen entirely by the path string.
     */
    public Long cambiarPipeStatus_A_Ganado(long pipePKId, long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipePKId", pipePKId);
            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.pipe/cambiar-pipe-status_-a_-ganado", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getLong(0);
    }
    /**
     * Sends pipePKId and userId to the perdido path; as with the others, unboxing its result needs
     * a null check.
     */
    public Long cambiarPipeStatus_A_Perdido(long pipePKId, long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipePKId", pipePKId);
            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.pipe/cambiar-pipe-status_-a_-perdido", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getLong(0);
    }
    /**
     * The method name's _A_Seguimiento appears in the path as _-a_-seguimiento, each uppercase
     * letter turned into a hyphen plus its lowercase form.
     */
    public Long cambiarPipeStatus_A_Seguimiento(long pipePKId, long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipePKId", pipePKId);
            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.pipe/cambiar-pipe-status_-a_-seguimiento", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        return _returnArray.getLong(0);
    }

    /**
     * Every one of the 35 arguments is put into the request on each call, so updating a single
     * field still needs all others supplied; element 0 of the reply is returned as a Long. Dates,
     * amounts and percentages are passed as Strings, so their format is whatever the caller
     * builds.
     */
    public Long createOrUpdate(long pipePKId, long companyId, long userId,
        String cliente, String nb_bi, String cierreSemanal, String soft,
        String servicios, String otros, String manto, String cloud,
        String suscOL_Mes, String suscOL_Anual, String producto,
        long productoFamilia, long productoCategoria, String fechaCierre,
        String porcentaje, String renting, String proximaAccion,
        String fechaProximaAccion, String comentarios, String telefono,
        String email, String contacto, String numSolicitud,
        String detalleCampaign, long campaignPKId, long clientePKId,
        String fechaCreacion, String numUsuarios, String horaProximaAccion,
        long partnerPKId, long softwareActualPKId, String softwareActual2)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            // Nine ids and numeric codes are primitive longs put in directly; the other 26 values
            // are Strings wrapped in checkNull. Adding a field means a new parameter here and a
            // matching key.
            _params.put("pipePKId", pipePKId);
            _params.put("companyId", companyId);
            _params.put("userId", userId);
            _params.put("cliente", checkNull(cliente));
            _params.put("nb_bi", checkNull(nb_bi));
            _params.put("cierreSemanal", checkNull(cierreSemanal));
            _params.put("soft", checkNull(soft));
            _params.put("servicios", checkNull(servicios));
            _params.put("otros", checkNull(otros));
            _params.put("manto", checkNull(manto));
            _params.put("cloud", checkNull(cloud));
            _params.put("suscOL_Mes", checkNull(suscOL_Mes));
            _params.put("suscOL_Anual", checkNull(suscOL_Anual));
            _params.put("producto", checkNull(producto));
            // productoFamilia and productoCategoria are sent without a PKId suffix, unlike the
            // filterBy keys productoFamiliaPKIdFilter and productoCategoriaPKIdFilter.
            _params.put("productoFamilia", productoFamilia);
            _params.put("productoCategoria", productoCategoria);
            _params.put("fechaCierre", checkNull(fechaCierre));
            _params.put("porcentaje", checkNull(porcentaje));
            _params.put("renting", checkNull(renting));
            _params.put("proximaAccion", checkNull(proximaAccion));
            _params.put("fechaProximaAccion", checkNull(fechaProximaAccion));
            _params.put("comentarios", checkNull(comentarios));
            _params.put("telefono", checkNull(telefono));
            _params.put("email", checkNull(email));
            _params.put("contacto", checkNull(contacto));
            _params.put("numSolicitud", checkNull(numSolicitud));
            _params.put("detalleCampaign", checkNull(detalleCampaign));
            _params.put("campaignPKId", campaignPKId);
            _params.put("clientePKId", clientePKId);
            _params.put("fechaCreacion", checkNull(fechaCreacion));
            _params.put("numUsuarios", checkNull(numUsuarios));
            _params.put("horaProximaAccion", checkNull(horaProximaAccion));
            // The software reference is split in two: softwareActualPKId as a number and
            // softwareActual2 as a String.
            _params.put("partnerPKId", partnerPKId);
            _params.put("softwareActualPKId", softwareActualPKId);
            _params.put("softwareActual2", checkNull(softwareActual2));

            _jsonObject.put("/pipe-core-services-portlet.pipe/create-or-update", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        // getLong reads element 0 as a long, converting a numeric string if needed, and the result
        // is boxed; a null return means invoke produced no array.
        return _returnArray.getLong(0);
    }
    /**
     * Identifies the file only by fileEntryId, with no user id, unlike the download call below;
     * the reply is read as a JSON object.
     */
    public JSONObject deleteFile_Base64(long fileEntryId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("fileEntryId", fileEntryId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.pipe/delete-file_-base64", _params);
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
     * Sends fileEntryId together with userId and localeT; element 0 must be a JSON object or
     * getJSONObject throws.
     */
    public JSONObject descargarFile_Base64(long fileEntryId, long userId,
        String localeT) throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("fileEntryId", fileEntryId);
            _params.put("userId", userId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.pipe/descargar-file_-base64", _params);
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
     * The key is pipeId here, while the status calls use pipePKId; each key must match its own
     * command's parameter name on the server.
     */
    public JSONObject fetchPipe(long pipeId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipeId", pipeId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.pipe/fetch-pipe", _params);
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
     * Sends all 31 filter values plus localeT on every call and returns element 0 as an array. Six
     * criteria come as Desde/Hasta String pairs, each half under its own key. The nine long
     * filters are primitives, so they are always present as numbers and can never be left out of
     * the request.
     */
    public JSONArray filterBy(long pipePKIdFilter, long companyIdFilter,
        long userIdFilter, String clienteFilter, String nb_biFilter,
        String cierreSemanalFilter, String totalDesdeFilter,
        String totalHastaFilter, String totalRecurrenteAnualDesdeFilter,
        String totalRecurrenteAnualHastaFilter, String productoFilter,
        long productoFamiliaPKIdFilter, long productoCategoriaPKIdFilter,
        String fechaCierreDesdeFilter, String fechaCierreHastaFilter,
        String porcentajeDesdeFilter, String porcentajeHastaFilter,
        String rentingFilter, String proximaAccionFilter,
        String fechaProximaAccionDesdeFilter,
        String fechaProximaAccionHastaFilter, String statusFilter,
        String numSolicitudFilter, String detalleCampaignFilter,
        long campaignPKIdFilter, long clientePKIdFilter,
        String fechaCreacionDesdeFilter, String fechaCreacionHastaFilter,
        long partnerPKIdFilter, long softwareActualFilter,
        String softwareActual2Filter, String localeT) throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipePKIdFilter", pipePKIdFilter);
            _params.put("companyIdFilter", companyIdFilter);
            _params.put("userIdFilter", userIdFilter);
            _params.put("clienteFilter", checkNull(clienteFilter));
            _params.put("nb_biFilter", checkNull(nb_biFilter));
            _params.put("cierreSemanalFilter", checkNull(cierreSemanalFilter));
            _params.put("totalDesdeFilter", checkNull(totalDesdeFilter));
            _params.put("totalHastaFilter", checkNull(totalHastaFilter));
            _params.put("totalRecurrenteAnualDesdeFilter",
                checkNull(totalRecurrenteAnualDesdeFilter));
            _params.put("totalRecurrenteAnualHastaFilter",
                checkNull(totalRecurrenteAnualHastaFilter));
            _params.put("productoFilter", checkNull(productoFilter));
            // These two keys carry a PKId suffix that createOrUpdate's productoFamilia and
            // productoCategoria keys lack, while softwareActualFilter below has none and
            // createOrUpdate uses softwareActualPKId.
            _params.put("productoFamiliaPKIdFilter", productoFamiliaPKIdFilter);
            _params.put("productoCategoriaPKIdFilter",
                productoCategoriaPKIdFilter);
            _params.put("fechaCierreDesdeFilter",
                checkNull(fechaCierreDesdeFilter));
            _params.put("fechaCierreHastaFilter",
                checkNull(fechaCierreHastaFilter));
            _params.put("porcentajeDesdeFilter",
                checkNull(porcentajeDesdeFilter));
            _params.put("porcentajeHastaFilter",
                checkNull(porcentajeHastaFilter));
            _params.put("rentingFilter", checkNull(rentingFilter));
            _params.put("proximaAccionFilter", checkNull(proximaAccionFilter));
            _params.put("fechaProximaAccionDesdeFilter",
                checkNull(fechaProximaAccionDesdeFilter));
            _params.put("fechaProximaAccionHastaFilter",
                checkNull(fechaProximaAccionHastaFilter));
            // statusFilter is a String here, whereas status changes in this class are made only
            // through the per-status command paths.
            _params.put("statusFilter", checkNull(statusFilter));
            _params.put("numSolicitudFilter", checkNull(numSolicitudFilter));
            _params.put("detalleCampaignFilter",
                checkNull(detalleCampaignFilter));
            _params.put("campaignPKIdFilter", campaignPKIdFilter);
            _params.put("clientePKIdFilter", clientePKIdFilter);
            _params.put("fechaCreacionDesdeFilter",
                checkNull(fechaCreacionDesdeFilter));
            _params.put("fechaCreacionHastaFilter",
                checkNull(fechaCreacionHastaFilter));
            _params.put("partnerPKIdFilter", partnerPKIdFilter);
            _params.put("softwareActualFilter", softwareActualFilter);
            _params.put("softwareActual2Filter", checkNull(softwareActual2Filter));
            // localeT is the one non-filter parameter and is wrapped in checkNull like the String
            // filters.
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.pipe/filter-by", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        JSONArray _returnArray = session.invoke(_jsonObject);

        if (_returnArray == null) {
            return null;
        }

        // Element 0 is expected to be an array; any other type makes getJSONArray throw a
        // JSONException that is not wrapped.
        return _returnArray.getJSONArray(0);
    }
    /**
     * Lists records by userId alone; findBy_companyId below does the same by companyId, and both
     * read element 0 as an array.
     */
    public JSONArray findBy(long userId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.pipe/find-by", _params);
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
     * The path ends in find-by_company-id with no _-activo suffix, unlike the company lookups in
     * the campaign, cliente and partner services.
     */
    public JSONArray findBy_companyId(long companyId, String localeT)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("companyId", companyId);
            _params.put("localeT", checkNull(localeT));

            _jsonObject.put("/pipe-core-services-portlet.pipe/find-by_company-id", _params);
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
     * Sends an empty parameters object to the init-dates path; the entry must still be present
     * because the command is named by the key, not the value.
     */
    public void initDates()
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _jsonObject.put("/pipe-core-services-portlet.pipe/init-dates", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        // The response is discarded, so a caller learns of failure only through an exception
        // thrown by invoke.
        session.invoke(_jsonObject);
    }
    /**
     * userId is the sole parameter; the Boolean result is null when invoke returns no array, so
     * unboxing must be guarded.
     */
    public Boolean puedeFiltrarPorComercial(long userId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("userId", userId);

            _jsonObject.put("/pipe-core-services-portlet.pipe/puede-filtrar-por-comercial", _params);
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
     * The parameter and its JSON key are both spelled pipeKPId, and the key is sent exactly as
     * written.
     */
    public Boolean puedeGenerarOferta(long pipeKPId)
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _params.put("pipeKPId", pipeKPId);

            _jsonObject.put("/pipe-core-services-portlet.pipe/puede-generar-oferta", _params);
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
     * Takes no arguments and returns nothing; like initDates it sends an empty parameters object
     * and ignores the reply.
     */
    public void updateCantidadesSinDecimales()
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _jsonObject.put("/pipe-core-services-portlet.pipe/update-cantidades-sin-decimales", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        session.invoke(_jsonObject);
    }
    /**
     * A third no-argument command built the same way; only the command path distinguishes it from
     * the other two void calls.
     */
    public void updateDatesSinSegundos()
        throws Exception {

        JSONObject _jsonObject = new JSONObject();

        try {
            JSONObject _params = new JSONObject();

            _jsonObject.put("/pipe-core-services-portlet.pipe/update-dates-sin-segundos", _params);
        }
        catch (JSONException _jsone) {
            throw new Exception(_jsone);
        }

        session.invoke(_jsonObject);
    }
}
