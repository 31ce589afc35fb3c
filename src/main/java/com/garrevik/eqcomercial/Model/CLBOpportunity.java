/*
 * Model of one sales opportunity, built either through setters or from a JSON object, plus a set
 * of ready-made Comparators for sorting lists of opportunities. The JSON constructor lets Gson
 * fill a temporary instance, reading only @Expose fields, and then copies every field across.
 * Amounts, percentages and dates are kept as strings. The comparators therefore parse them on each
 * comparison and fall back to a default when a value is empty or unparsable. setClienteFromPkid
 * fills the client name from the client list held by the CLBLiferayManager singleton, so that list
 * has to be loaded before the call.
 */
package com.garrevik.eqcomercial.Model;

import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Utils.CLBDateUtils;
import com.garrevik.eqcomercial.Utils.CLBStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class CLBOpportunity implements Serializable {
    /**
     * Sorts A to Z by client name, ignoring case by upper-casing both sides, so "ana" and "Ana"
     * compare equal. compareTo orders by UTF-16 code, so accented capitals sort after 'Z'.
     * upper-casing uses the default locale.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_CLIENT = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            return p1.getCliente().toUpperCase().compareTo(p2.getCliente().toUpperCase());
        }
    };

    /**
     * Sorts by percentage, highest first, because the arguments to Float.compare are swapped.
     * Example: "75" against "" gives v1=75 and v2=0, Float.compare(0,75) is negative, so the 75%
     * opportunity comes first.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_PERCENTAGE = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            // An empty string counts as 0. Any other text that isn't a number makes Float.valueOf
            // throw NumberFormatException out of compare.
            float v1 = (!p1.getPorcentaje().isEmpty()) ? Float.valueOf(p1.getPorcentaje()) : 0;
            float v2 = (!p2.getPorcentaje().isEmpty()) ? Float.valueOf(p2.getPorcentaje()) : 0;
            return Float.compare(v2, v1);
        }
    };

    /**
     * Same rules as the percentage comparator, applied to the total: descending, and empty counts
     * as 0.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_TOTAL = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            float v1 = (!p1.getTotal().isEmpty()) ? Float.valueOf(p1.getTotal()) : 0;
            float v2 = (!p2.getTotal().isEmpty()) ? Float.valueOf(p2.getTotal()) : 0;
            return Float.compare(v2, v1);
        }
    };

    /**
     * Descending by annual recurring total, with empty counted as 0, exactly as in
     * COMPARE_BY_TOTAL.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_TOTAL_REC = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            float v1 = (!p1.getTotalRecurrenteAnual().isEmpty()) ? Float.valueOf(p1.getTotalRecurrenteAnual()) : 0;
            float v2 = (!p2.getTotalRecurrenteAnual().isEmpty()) ? Float.valueOf(p2.getTotalRecurrenteAnual()) : 0;
            return Float.compare(v2, v1);
        }
    };

    /**
     * Ascending by close date. A missing or unparsable date counts as the moment of comparison, so
     * it sorts after past dates and before future ones.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_CLOSE_DATE = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            Date v1;
            try {
                // A new SimpleDateFormat is built on every call because the class is not
                // thread-safe. It is lenient by default, so an out-of-range day rolls into the
                // next month and does not fail.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                v1 = format.parse(p1.getFechaCierre());
            } catch (Exception e) {
                // Any exception, including the NullPointerException thrown when the date is null,
                // falls back to now. Two such values taken a few milliseconds apart can compare
                // unequal.
                v1 = new Date();
            }

            Date v2;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                v2 = format.parse(p2.getFechaCierre());
            } catch (Exception e) {
                v2 = new Date();
            }
            return (v1.compareTo(v2));
        }
    };

    /**
     * Ascending by next-action date. An unparsable or missing date becomes the epoch, so those
     * opportunities sort before all dated ones.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_NEXT_ACTION_DATE = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            Date v1;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                v1 = format.parse(p1.getFechaProximaAccion());
            } catch (Exception e) {
                v1 = new Date();
                // Setting time 0 pins the fallback to the epoch. Unlike the close-date comparator,
                // this keeps two undated entries equal to each other.
                v1.setTime(0);
            }

            Date v2;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                v2 = format.parse(p2.getFechaProximaAccion());
            } catch (Exception e) {
                v2 = new Date();
                v2.setTime(0);
            }
            return (v1.compareTo(v2));
        }
    };

    /**
     * Puts flagged opportunities first and leaves all others tied. With a stable sort such as
     * Collections.sort, the existing order is kept within each group.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_WARNING = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            // Today is taken at local midnight, so a date equal to today is not "before" it and
            // does not raise the flag.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date today = calendar.getTime();
            boolean v1;
            // Only opportunities whose status equals CLBStatus.EDITANDO, ignoring case, can be
            // flagged. Any other status is unflagged whatever its dates.
            if (p1.getStatus().toUpperCase().equals(CLBStatus.EDITANDO.toUpperCase())) {
                if (!p1.getFechaCierre().isEmpty())
                    v1 = CLBDateUtils.stringToDate(p1.getFechaCierre()).before(today);
                else v1 = true;
                // This check can only turn the flag on. Example: a close date in the future gives
                // false, but an empty next-action date then sets it to true.
                if (p1.getFechaProximaAccion().isEmpty() || CLBDateUtils.stringToDate(p1.getFechaProximaAccion()).before(today))
                    v1 = true;
            } else v1 = false;

            boolean v2;
            if (p2.getStatus().toUpperCase().equals(CLBStatus.EDITANDO.toUpperCase())) {
                if (!p2.getFechaCierre().isEmpty())
                    v2 = CLBDateUtils.stringToDate(p2.getFechaCierre()).before(today);
                else v2 = true;
                if (p2.getFechaProximaAccion().isEmpty() || CLBDateUtils.stringToDate(p2.getFechaProximaAccion()).before(today))
                    v2 = true;
            } else v2 = false;

            // The return value is -1 when only p1 is flagged, 1 when only p2 is, and 0 when both
            // or neither are.
            if(v1 == true && v2 == false){
                return -1;
            } else if (v1 == false && v2 == true){
                return 1;
            }
            return 0;
        }
    };

    /**
     * Descending by next-action date, so the latest dates come first. Arguments are swapped in the
     * final compareTo. Unparsable dates count as now.
     */
    public static Comparator<CLBOpportunity> COMPARE_BY_DEFAULT = new Comparator<CLBOpportunity>() {
        @Override
        public int compare(CLBOpportunity p1, CLBOpportunity p2) {
            Date v1;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                v1 = format.parse(p1.getFechaProximaAccion());
            } catch (Exception e) {
                v1 = new Date();
            }

            Date v2;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                v2 = format.parse(p2.getFechaProximaAccion());
            } catch (Exception e) {
                v2 = new Date();
            }
            return (v2.compareTo(v1));
        }
    };

    @Expose
    private long pipePKId = 0;

    @Expose
    private long companyId = 0;

    @Expose
    private long userId = 0;

    /**
     * Read and written through getFamiliaPKId and setFamiliaPKId. The JSON key is the field name,
     * not the accessor name.
     */
    @Expose
    private long productoFamiliaPKId = 0l;

    /**
     * Read and written through getProductoPKId and setProductoPKId, which leave
     * productoFamiliaPKId untouched.
     */
    @Expose
    private long productoCategoriaPKId = 0l;

    @Expose
    private String comercial = "";

    @Expose
    private String cliente = "";

    @Expose
    private String nb_bi = "";

    @Expose
    private String cierreSemanal = "";

    @Expose
    private String soft = "";

    @Expose
    private String servicios = "";

    @Expose
    private String otros = "";

    /**
     * Amount fields default to "", but their setters store "0" for empty input. Values that come
     * in through the JSON constructor skip the setters and can stay empty, which is why the
     * comparators test isEmpty.
     */
    @Expose
    private String total = "";

    @Expose
    private String manto = "";

    @Expose
    private String cloud = "";

    @Expose
    private String suscOL_Mes = "";

    @Expose
    private String suscOL_Anual = "";

    @Expose
    private String totalRecurrenteAnual = "";

    @Expose
    private String producto = "";

    @Expose
    private String fechaCierre = "";

    @Expose
    private String porcentaje = "";

    @Expose
    private String renting = "";

    @Expose
    private String proximaAccion = "";

    @Expose
    private String fechaProximaAccion = "";

    @Expose
    private String status = "";

    @Expose
    private String comentarios = "";

    @Expose
    private String telefono = "";

    @Expose
    private String email = "";

    @Expose
    private String contacto = "";

    @Expose
    private String numSolicitud = "";

    /**
     * A string, unlike the other long PKId fields. setClienteFromPkid compares it, ignoring case,
     * against each client's PKId.
     */
    @Expose
    private String clientePKId = "";

    @Expose
    private String detalleCampaign = "";

    @Expose
    private String campaignName = "";

    @Expose
    private long campaignPKId = 0;

    @Expose
    private String fechaCreacion = "";

    @Expose
    private String numUsuarios = "";

    @Expose
    private String horaProximaAccion = "";

    @Expose
    private long partnerPKId = 0l;

    @Expose
    private long softwareActualPKId = 0l;

    @Expose
    private String softwareActual2 = "";

    /**
     * Starts as an empty list, but a JSON null for "documents" replaces it with null.
     */
    @Expose
    private ArrayList<CLBDocument> documents = new ArrayList<CLBDocument>();

    public long getCampaignPKId() {
        return campaignPKId;
    }

    public void setCampaignPKId(long campaignPKId) {
        this.campaignPKId = campaignPKId;
    }

    /**
     * Gson also uses this no-argument constructor, so any key missing from the JSON keeps the
     * field's initial "" or 0.
     */
    public CLBOpportunity() {}

    /**
     * disableHtmlEscaping and serializeNulls only affect writing JSON, so parsing here is governed
     * only by the Expose filter. A malformed value for a long field makes fromJson throw.
     */
    public CLBOpportunity(JSONObject params) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        CLBOpportunity opportunity = gson.fromJson(params.toString(), CLBOpportunity.class);
        // Every field is copied from the parsed temporary. A new field has to be added to this
        // list as well, or it stays at its default. The documents list is taken over by reference,
        // which is harmless because the temporary is then dropped.
        this.pipePKId = opportunity.pipePKId;
        this.companyId = opportunity.companyId;
        this.userId = opportunity.userId;
        this.comercial = opportunity.comercial;
        this.cliente = opportunity.cliente;
        this.nb_bi = opportunity.nb_bi;
        this.cierreSemanal = opportunity.cierreSemanal;
        this.soft = opportunity.soft;
        this.servicios = opportunity.servicios;
        this.otros = opportunity.otros;
        this.total = opportunity.total;
        this.manto = opportunity.manto;
        this.cloud = opportunity.cloud;
        this.suscOL_Mes = opportunity.suscOL_Mes;
        this.suscOL_Anual = opportunity.suscOL_Anual;
        this.productoFamiliaPKId = opportunity.productoFamiliaPKId;
        this.productoCategoriaPKId = opportunity.productoCategoriaPKId;
        this.totalRecurrenteAnual = opportunity.totalRecurrenteAnual;
        this.producto = opportunity.producto;
        this.fechaCierre = opportunity.fechaCierre;
        this.porcentaje = opportunity.porcentaje;
        this.renting = opportunity.renting;
        this.proximaAccion = opportunity.proximaAccion;
        this.fechaProximaAccion = opportunity.fechaProximaAccion;
        this.status = opportunity.status;
        this.comentarios = opportunity.comentarios;
        this.telefono = opportunity.telefono;
        this.email = opportunity.email;
        this.contacto = opportunity.contacto;
        this.documents = opportunity.documents;
        this.detalleCampaign = opportunity.detalleCampaign;
        this.campaignName = opportunity.campaignName;
        this.campaignPKId = opportunity.campaignPKId;
        this.fechaCreacion = opportunity.fechaCreacion;
        this.numUsuarios = opportunity.numUsuarios;
        this.horaProximaAccion = opportunity.horaProximaAccion;
        this.partnerPKId = opportunity.partnerPKId;
        this.softwareActualPKId = opportunity.softwareActualPKId;
        this.softwareActual2 = opportunity.softwareActual2;
        this.numSolicitud = opportunity.numSolicitud;
        this.clientePKId = opportunity.clientePKId;
    }

    public long getPipePKId() {
        return pipePKId;
    }

    public void setPipePKId(long pipePKId) {
        this.pipePKId = pipePKId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getComercial() {
        return comercial;
    }

    public void setComercial(String comercial) {
        this.comercial = comercial;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNb_bi() {
        return nb_bi;
    }

    public void setNb_bi(String nb_bi) {
        this.nb_bi = nb_bi;
    }

    public String getCierreSemanal() {
        return cierreSemanal;
    }

    public void setCierreSemanal(String cierreSemanal) {
        this.cierreSemanal = cierreSemanal;
    }

    public String getSoft() {
        return soft;
    }

    public void setSoft(String soft) {
        // Empty input is stored as "0" so numeric parsing later sees a number. A null argument
        // throws NullPointerException at isEmpty, and the other amount setters behave the same.
        if(soft.isEmpty()){
            this.soft = "0";
        } else {
            this.soft = soft;
        }
    }

    public String getServicios() {
        return servicios;
    }

    public void setServicios(String servicios) {
        if(servicios.isEmpty()){
            this.servicios = "0";
        } else {
            this.servicios = servicios;
        }
    }

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        if(otros.isEmpty()){
            this.otros = "0";
        } else {
            this.otros = otros;
        }
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        if(total.isEmpty()){
            this.total = "0";
        } else {
            this.total = total;
        }
    }

    public String getManto() {
        return manto;
    }

    public void setManto(String manto) {
        if(manto.isEmpty()){
            this.manto = "0";
        } else {
            this.manto = manto;
        }
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        if(cloud.isEmpty()){
            this.cloud = "0";
        } else {
            this.cloud = cloud;
        }
    }

    public String getSuscOL_Mes() {
        return suscOL_Mes;
    }

    public void setSuscOL_Mes(String suscOL_Mes) {
        if(suscOL_Mes.isEmpty()){
            this.suscOL_Mes = "0";
        } else {
            this.suscOL_Mes = suscOL_Mes;
        }
    }

    public String getSuscOL_Anual() {
        return suscOL_Anual;
    }

    public void setSuscOL_Anual(String suscOL_Anual) {
        if(suscOL_Anual.isEmpty()){
            this.suscOL_Anual = "0";
        } else {
            this.suscOL_Anual = suscOL_Anual;
        }
    }

    public String getTotalRecurrenteAnual() {
        return totalRecurrenteAnual;
    }

    public void setTotalRecurrenteAnual(String totalRecurrenteAnual) {
        // Same empty-to-"0" rule as the other amount setters, which keeps COMPARE_BY_TOTAL_REC
        // from falling back on the empty case.
        if(totalRecurrenteAnual.isEmpty()){
            this.totalRecurrenteAnual = "0";
        } else {
            this.totalRecurrenteAnual = totalRecurrenteAnual;
        }
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getFechaCierre() {
        return fechaCierre;
    }

    public void setFechaCierre(String fechaCierre) {
        this.fechaCierre = fechaCierre;
    }

    public String getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(String porcentaje) {
        this.porcentaje = porcentaje;
    }

    public String getRenting() {
        return renting;
    }

    public void setRenting(String renting) {
        this.renting = renting;
    }

    public String getProximaAccion() {
        return proximaAccion;
    }

    public void setProximaAccion(String proximaAccion) {
        this.proximaAccion = proximaAccion;
    }

    public String getFechaProximaAccion() {
        return fechaProximaAccion;
    }

    public void setFechaProximaAccion(String fechaProximaAccion) {
        this.fechaProximaAccion = fechaProximaAccion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public ArrayList<CLBDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<CLBDocument> documents) {
        this.documents = documents;
    }

    public long getFamiliaPKId() {
        return productoFamiliaPKId;
    }

    public void setFamiliaPKId(long familiaPKId) {
        this.productoFamiliaPKId = familiaPKId;
    }

    public long getProductoPKId() {
        return productoCategoriaPKId;
    }

    public void setProductoPKId(long productoPKId) {
        this.productoCategoriaPKId = productoPKId;
    }

    public String getDetalleCampaign() {
        return detalleCampaign;
    }

    public void setDetalleCampaign(String detalleCampaign) {
        this.detalleCampaign = detalleCampaign;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public long getPartnerPKId() {
        return partnerPKId;
    }

    public void setPartnerPKId(long partnerPKId) {
        this.partnerPKId = partnerPKId;
    }

    public long getSoftwareActualPKId() {
        return softwareActualPKId;
    }

    public void setSoftwareActualPKId(long softwareActualPKId) {
        this.softwareActualPKId = softwareActualPKId;
    }

    public String getNumUsuarios() {
        return numUsuarios;
    }

    public void setNumUsuarios(String numUsuarios) {
        this.numUsuarios = numUsuarios;
    }

    public String getHoraProximaAccion() {
        return horaProximaAccion;
    }

    public void setHoraProximaAccion(String horaProximaAccion) {
        this.horaProximaAccion = horaProximaAccion;
    }

    public String getSoftwareActual2() {
        return softwareActual2;
    }

    public void setSoftwareActual2(String softwareActual2) {
        this.softwareActual2 = softwareActual2;
    }

    public String getNumSolicitud() {
        return numSolicitud;
    }

    public void setNumSolicitud(String numSolicitud) {
        this.numSolicitud = numSolicitud;
    }

    public String getClientePKId() {
        return clientePKId;
    }

    public void setClientePKId(String clientePKId) {
        this.clientePKId = clientePKId;
    }

    /**
     * Scans the whole client list without stopping. If several clients share the PKId, the last
     * match's name wins. With no match, cliente keeps its current value, and a null clientePKId
     * never matches because equalsIgnoreCase(null) is false.
     */
    public void setClienteFromPkid() {
        ArrayList<CLBCliente> clie = CLBLiferayManager.getInstance().getClie();
        for(int i = 0 ; i < clie.size() ; ++i) {
            if(clie.get(i).getClientePKId().equalsIgnoreCase(clientePKId)) {
                cliente = clie.get(i).getNombre();
            }
        }
    }
}
