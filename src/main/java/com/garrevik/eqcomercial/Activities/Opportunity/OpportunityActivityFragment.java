/*
 * Shows a form for creating a sales opportunity or for editing or viewing an existing one, keeps
 * the amount totals up to date as figures are typed, checks the input and sends the result through
 * CLBLiferayManager. newInstance packs the opportunity and the lookup lists into the arguments,
 * onCreate reads them and picks the mode, and onCreateView binds the views, sets up listeners and
 * dropdowns and then fills the form from the opportunity. The dropdown listeners write the chosen
 * ids into fields, and getOpportunity reads those fields back when the form is saved. The outcome
 * of a save comes back as local broadcasts, which this fragment listens for between onStart and
 * onStop: a success reloads the opportunity and asks whether to keep editing, and a failure shows
 * the error and unlocks the buttons.
 */
package com.garrevik.eqcomercial.Activities.Opportunity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrevik.eqcomercial.Activities.Opportunity.Documents.DocumentsActivity;
import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Model.CLBCampaign;
import com.garrevik.eqcomercial.Model.CLBCliente;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.Model.CLBOpportunity;
import com.garrevik.eqcomercial.Model.CLBPartner;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.Model.CLBSoftware;
import com.garrevik.eqcomercial.Model.CLBUserInfo;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;
import com.garrevik.eqcomercial.Utils.CLBDateUtils;
import com.garrevik.eqcomercial.Utils.CLBStatus;
import com.garrevik.eqcomercial.Utils.HideKeyboard;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OpportunityActivityFragment extends Fragment {

    /**
     * Bundle keys for the arguments that newInstance writes and onCreate reads back.
     */
    public static final String ARG_OPPORTUNITY = "arg_opportunity";
    public static final String ARG_USERS = "arg_users";
    public static final String ARG_PRODUCTO = "arg_producto";
    public static final String ARG_CAMPAIGN = "arg_campaign";

    //datos
    private MaterialBetterSpinner comercialSP, clientET, nbbiSPN, weeklyCloseSPN, rentingSPN, nextActionSPN, familiaET, percentageET, productoET, campaign, softAct, partner;
    /**
     * Plain text fields. The close date, next action date and creation date fields are filled from
     * the date pickers.
     */
    private EditText softET, serviceET, othersET, cloudET, mantleET, suscOLMonET, suscOLAnnET, nextActionDateET, contactET, remarkET, totalET, totalRecET, producto, campaignDetail, soft2ET, numsolET;
    private EditText contactMailET, contactPhoneET, fechaCreación;
    private EditText closeDateET;
    //buttons
    private ImageButton callPhoneIB, sendMailIB;
    private Button cancelBTN, doBTN;

    /**
     * Replaced in onCreate by the manager's current user, so the instance created here is only an
     * initial value.
     */
    private CLBUserInfo mUserInfo = new CLBUserInfo();

    //listas
    private ArrayList<CLBUserInfo> users;
    /**
     * Product families, each with its own list of categories. The family and product dropdowns are
     * built in this list's order, so a dropdown position is also an index into this list.
     */
    private ArrayList<CLBProducto> productos;
    /**
     * Campaign, client, software and partner lists, each shown in its dropdown in list order, so a
     * picked position indexes straight into the list.
     */
    private ArrayList<CLBCampaign> campaigns;
    private ArrayList<CLBCliente> clientes;
    private ArrayList<CLBSoftware> softwares;
    private ArrayList<CLBPartner> partners;

    /**
     * Null when creating. After a successful save it is replaced by the reloaded opportunity, so
     * later saves use the pipe id of the reloaded one.
     */
    private CLBOpportunity opportunity;

    private ProgressBar progressBar;

    /**
     * Overwritten in onCreate: true when an opportunity was passed in, false when creating. Also
     * set to true after a save once the user chooses to keep editing.
     */
    private boolean isEditing = true;
    /**
     * True for an existing opportunity whose status is neither EDITANDO nor SEGUIMIENTO. In that
     * case the form is read-only.
     */
    private boolean isDetail = false;

    /**
     * Ids chosen in the dropdowns, or filled in by fillForm. Zero means nothing was picked, and
     * getOpportunity sends them as they are.
     */
    private long famPKID, prodPKID, camPKID,softPKID, partPKID;
    /**
     * famPos is the productos index of the last picked family, and the product listener uses it to
     * find that family's categories. clientePKID is the id of the picked client, or 0 if no client
     * was picked.
     */
    private int famPos, clientePKID;

    /**
     * Focus state of the annual subscription field, and a snapshot of its text taken at each focus
     * change. totalRecChangedTW uses both to tell a hand edit of that field from a value written
     * by setSuscOlAnn.
     */
    private boolean isSuscOLAnnOnFocus = false;
    private String suscOLAnnValue = "";

    /**
     * Only for framework use. Create the fragment through newInstance, because onCreate reads
     * getArguments() without a null check.
     */
    public OpportunityActivityFragment() {
    }

    /**
     * Stores all four values as Serializable arguments. A null opportunity puts the fragment in
     * create mode, and a non-null one puts it in edit or detail mode depending on its status.
     */
    public static OpportunityActivityFragment newInstance(CLBOpportunity opportunity, ArrayList<CLBUserInfo> users, ArrayList<CLBProducto> producto, ArrayList<CLBCampaign> campaigns) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPPORTUNITY, opportunity);
        args.putSerializable(ARG_USERS, users);
        args.putSerializable(ARG_PRODUCTO, producto);
        args.putSerializable(ARG_CAMPAIGN, campaigns);
        OpportunityActivityFragment fragment = new OpportunityActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receivers are registered only while the fragment is started. A save result broadcast while
     * it is stopped is not delivered here.
     */
    @Override
    public void onStart() {
        registerNotifications();
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterNotifications();
        super.onStop();
    }

    /**
     * The order of these steps matters. initSpinner must run before fillForm, because fillForm
     * calls the family listener that initSpinner installs. The text watchers are attached before
     * fillForm, so filling the amount fields recomputes the totals. fillForm then writes the
     * stored totals after the amounts, and those stored values overwrite the computed ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opportunity, container, false);
        initView(view);
        initOnClickListeners();
        initSpinner();
        initOnFocusListeners();
        initAddTextChangedListener();
        initOnTouchListener();

        // In edit mode checkDates runs right away, so past or missing dates on a stored
        // opportunity raise alerts as soon as the form opens. In create mode only the progress
        // stage is preset. getOpportunity later sends its first two characters, "0 " with the
        // space.
        if (isEditing) {
            fillForm();
            setButtons();
            if (isDetail) disableForm();
            else checkDates();
        } else {
            percentageET.setText("0 Primera Interacción");
        }
        return view;
    }

    /**
     * Reads the passed-in lists and takes the client, software and partner lists from the manager,
     * then chooses the mode. getStatus() must be non-null for an existing opportunity, because
     * equals is called on it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setHasOptionsMenu(true);
        users = (ArrayList<CLBUserInfo>) getArguments().getSerializable(ARG_USERS);
        mUserInfo = CLBLiferayManager.getInstance().getmUserInfo();
        productos = (ArrayList<CLBProducto>) getArguments().getSerializable(ARG_PRODUCTO);
        campaigns = (ArrayList<CLBCampaign>) getArguments().getSerializable(ARG_CAMPAIGN);
        clientes = CLBLiferayManager.getInstance().getClie();
        softwares = CLBLiferayManager.getInstance().getSofts();
        partners = CLBLiferayManager.getInstance().getParts();


        opportunity = (CLBOpportunity) getArguments().getSerializable(ARG_OPPORTUNITY);
        if (opportunity != null) {
            Log.d("Opportunity", "edit");
            isEditing = true;

            if (opportunity.getStatus().equals(CLBStatus.EDITANDO) || opportunity.getStatus().equals(CLBStatus.SEGUIMIENTO)) {
                isDetail = false;
            } else {
                isDetail = true;
                // Detail mode switches to the plain hidden keyboard state instead of the
                // always-hidden one set at the start of this method.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } else {
            Log.d("Opportunity", "create");
            isEditing = false;
        }
    }

    /**
     * Inflates nothing itself. onOptionsItemSelected handles action_documents whenever the host
     * supplies that item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Documents can only be attached to an opportunity that already exists, one passed in or
     * reloaded after a save. Returns false in every case, so the selection is not marked as
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_documents) {
            Log.d("Opportunity", "Docs");
            if (opportunity == null) {
                CLBAlerts.showSimpleAlert(getContext(), "Aviso", "No se pueden adjuntar documentos hasta que no se haya creado la oportunidad.");
            } else {
                startActivity(DocumentsActivity.newIntent(getContext(), opportunity));
            }
        }
        return false;
    }


    /**
     * Only finds and binds views. The comercial field starts with the current user's full name,
     * and in edit mode fillForm overwrites it with the stored comercial.
     */
    private void initView(View v) {
        comercialSP = (MaterialBetterSpinner) v.findViewById(R.id.comercial_sp);
        comercialSP.setTextColor(getResources().getColor(R.color.colorBlack));
        if (isEditing) {
            comercialSP.setText(CLBLiferayManager.getInstance().getmUserInfo().getFirstName() + " " + CLBLiferayManager.getInstance().getmUserInfo().getLastName());
        } else if (opportunity == null) {
            comercialSP.setText(CLBLiferayManager.getInstance().getmUserInfo().getFirstName() + " " + CLBLiferayManager.getInstance().getmUserInfo().getLastName());
        } else {
            comercialSP.setText(opportunity.getComercial());

        }
        // Users who are not admins cannot change the comercial. The field is disabled and its
        // dropdown height set to 0, so the list cannot open.
        if (!CLBLiferayManager.getInstance().getmUserInfo().isAdmin() && !CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
            comercialSP.setEnabled(false);
            comercialSP.setDropDownHeight(0);
        }
        comercialSP.setTextColor(getResources().getColor(R.color.colorBlack));

        clientET = (MaterialBetterSpinner) v.findViewById(R.id.client_et);
        nbbiSPN = (MaterialBetterSpinner) v.findViewById(R.id.nbbi_sp);
        weeklyCloseSPN = (MaterialBetterSpinner) v.findViewById(R.id.weekly_close_sp);
        soft2ET = (EditText) v.findViewById(R.id.soft2ET);
        numsolET = (EditText) v.findViewById(R.id.numSolET);
        softAct = (MaterialBetterSpinner) v.findViewById(R.id.softact);
        partner = (MaterialBetterSpinner) v.findViewById(R.id.partner);
        softET = (EditText) v.findViewById(R.id.soft_et);
        mantleET = (EditText) v.findViewById(R.id.mantle_et);
        serviceET = (EditText) v.findViewById(R.id.service_et);
        cloudET = (EditText) v.findViewById(R.id.cloud_et);
        othersET = (EditText) v.findViewById(R.id.others_et);
        suscOLMonET = (EditText) v.findViewById(R.id.susc_ol_mes_et);
        suscOLAnnET = (EditText) v.findViewById(R.id.susc_ol_ann_et);
        totalET = (EditText) v.findViewById(R.id.total_et);
        totalRecET = (EditText) v.findViewById(R.id.total_rec_et);
        productoET = (MaterialBetterSpinner) v.findViewById(R.id.product_et);
        familiaET = (MaterialBetterSpinner) v.findViewById(R.id.familia_et);
        closeDateET = (EditText) v.findViewById(R.id.close_date_et);
        // TYPE_NULL keeps the keyboard from editing the date text, so these fields change only
        // through the date pickers.
        closeDateET.setInputType(InputType.TYPE_NULL);
        percentageET = (MaterialBetterSpinner) v.findViewById(R.id.percentage_et);
        rentingSPN = (MaterialBetterSpinner) v.findViewById(R.id.renting_sp);
        nextActionSPN = (MaterialBetterSpinner) v.findViewById(R.id.next_action_sp);
        nextActionDateET = (EditText) v.findViewById(R.id.next_action_date_et);
        nextActionDateET.setInputType(InputType.TYPE_NULL);
        contactET = (EditText) v.findViewById(R.id.contact_et);
        contactMailET = (EditText) v.findViewById(R.id.contact_mail_et);
        sendMailIB = (ImageButton) v.findViewById(R.id.mail_btn);
        contactPhoneET = (EditText) v.findViewById(R.id.contact_phone_et);
        callPhoneIB = (ImageButton) v.findViewById(R.id.phone_btn);
        remarkET = (EditText) v.findViewById(R.id.remark_et);

        cancelBTN = (Button) v.findViewById(R.id.button_cancel);
        doBTN = (Button) v.findViewById(R.id.button_do);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        fechaCreación = (EditText) v.findViewById(R.id.creation_date_et);
        producto = (EditText) v.findViewById(R.id.producto_et);
        campaign = (MaterialBetterSpinner) v.findViewById(R.id.campaign);
        campaignDetail = (EditText) v.findViewById(R.id.campaign_det_et);

    }

    /**
     * Makes the form read-only for detail mode. Each control is disabled and its text colour
     * forced to black so the values stay readable. Dropdowns also get zero height so their lists
     * cannot open. The family field only has its dropdown collapsed and is not disabled.
     */
    private void disableForm() {
        comercialSP.setEnabled(false);
        comercialSP.setDropDownHeight(0);
        comercialSP.setTextColor(getResources().getColor(R.color.colorBlack));
        clientET.setEnabled(false);
        clientET.setTextColor(getResources().getColor(R.color.colorBlack));
        clientET.setDropDownHeight(0);
        nbbiSPN.setEnabled(false);
        nbbiSPN.setTextColor(getResources().getColor(R.color.colorBlack));
        nbbiSPN.setDropDownHeight(0);
        weeklyCloseSPN.setEnabled(false);
        weeklyCloseSPN.setTextColor(getResources().getColor(R.color.colorBlack));
        weeklyCloseSPN.setDropDownHeight(0);
        softET.setEnabled(false);
        softET.setTextColor(getResources().getColor(R.color.colorBlack));
        mantleET.setEnabled(false);
        mantleET.setTextColor(getResources().getColor(R.color.colorBlack));
        serviceET.setEnabled(false);
        serviceET.setTextColor(getResources().getColor(R.color.colorBlack));
        cloudET.setEnabled(false);
        cloudET.setTextColor(getResources().getColor(R.color.colorBlack));
        othersET.setEnabled(false);
        othersET.setTextColor(getResources().getColor(R.color.colorBlack));
        suscOLMonET.setEnabled(false);
        suscOLMonET.setTextColor(getResources().getColor(R.color.colorBlack));
        suscOLAnnET.setEnabled(false);
        suscOLAnnET.setTextColor(getResources().getColor(R.color.colorBlack));
        totalET.setEnabled(false);
        totalET.setTextColor(getResources().getColor(R.color.colorBlack));
        totalRecET.setEnabled(false);
        totalRecET.setTextColor(getResources().getColor(R.color.colorBlack));
        productoET.setEnabled(false);
        productoET.setTextColor(getResources().getColor(R.color.colorBlack));
        closeDateET.setEnabled(false);
        closeDateET.setTextColor(getResources().getColor(R.color.colorBlack));
        percentageET.setEnabled(false);
        percentageET.setDropDownHeight(0);
        rentingSPN.setEnabled(false);
        rentingSPN.setTextColor(getResources().getColor(R.color.colorBlack));
        rentingSPN.setDropDownHeight(0);
        nextActionSPN.setEnabled(false);
        nextActionSPN.setTextColor(getResources().getColor(R.color.colorBlack));
        nextActionSPN.setDropDownHeight(0);
        familiaET.setTextColor(getResources().getColor(R.color.colorBlack));
        familiaET.setDropDownHeight(0);
        productoET.setTextColor(getResources().getColor(R.color.colorBlack));
        productoET.setDropDownHeight(0);
        nextActionDateET.setEnabled(false);
        nextActionDateET.setTextColor(getResources().getColor(R.color.colorBlack));
        contactET.setEnabled(false);
        contactET.setTextColor(getResources().getColor(R.color.colorBlack));
        contactMailET.setEnabled(false);
        contactMailET.setTextColor(getResources().getColor(R.color.colorBlack));
        contactPhoneET.setEnabled(false);
        contactPhoneET.setTextColor(getResources().getColor(R.color.colorBlack));
        remarkET.setEnabled(false);
        remarkET.setTextColor(getResources().getColor(R.color.colorBlack));
        fechaCreación.setEnabled(false);
        fechaCreación.setTextColor(getResources().getColor(R.color.colorBlack));
        producto.setEnabled(false);
        producto.setTextColor(getResources().getColor(R.color.colorBlack));
        campaign.setEnabled(false);
        campaign.setTextColor(getResources().getColor(R.color.colorBlack));
        campaignDetail.setEnabled(false);
        campaignDetail.setTextColor(getResources().getColor(R.color.colorBlack));
        soft2ET.setEnabled(false);
        soft2ET.setTextColor(getResources().getColor(R.color.colorBlack));
        numsolET.setEnabled(false);
        numsolET.setTextColor(getResources().getColor(R.color.colorBlack));

    }

    /**
     * Requires a non-null opportunity and the dropdown listeners from initSpinner. Integer.valueOf
     * throws NumberFormatException when the stored client id is empty or not a number. For
     * example, "12" becomes 12.
     */
    private void fillForm() {

        producto.setText(opportunity.getProducto());
        fechaCreación.setText(opportunity.getFechaCreacion());
        campaign.setText(opportunity.getCampaignName());
        camPKID = opportunity.getCampaignPKId();
        campaignDetail.setText(opportunity.getDetalleCampaign());

        comercialSP.setText(opportunity.getComercial());
        clientET.setText(opportunity.getCliente());
        clientePKID = Integer.valueOf(opportunity.getClientePKId());
        nbbiSPN.setText(opportunity.getNb_bi());
        weeklyCloseSPN.setText(opportunity.getCierreSemanal());
        softET.setText(opportunity.getSoft());
        mantleET.setText(opportunity.getManto());
        serviceET.setText(opportunity.getServicios());
        cloudET.setText(opportunity.getCloud());
        othersET.setText(opportunity.getOtros());
        suscOLMonET.setText(opportunity.getSuscOL_Mes());
        suscOLAnnET.setText(opportunity.getSuscOL_Anual());
        totalET.setText(opportunity.getTotal());
        totalRecET.setText(opportunity.getTotalRecurrenteAnual());
        productoET.setText(opportunity.getProducto());
        closeDateET.setText(opportunity.getFechaCierre());
        rentingSPN.setText(opportunity.getRenting());
        nextActionSPN.setText(opportunity.getProximaAccion());
        nextActionDateET.setText(opportunity.getFechaProximaAccion());
        contactET.setText(opportunity.getContacto());
        contactPhoneET.setText(opportunity.getTelefono());
        contactMailET.setText(opportunity.getEmail());
        remarkET.setText(opportunity.getComentarios());
        soft2ET.setText(opportunity.getSoftwareActual2());
        numsolET.setText(opportunity.getNumSolicitud());

        // The family and its category are matched by comparing ids as strings. A matched family is
        // set as a pick in its dropdown would set it, with famPos and its product list. famPKID
        // and prodPKID change only on a match; otherwise they stay 0 and are sent as 0.
        if(opportunity.getFamiliaPKId() > 0)
        {
            // Matches the family by comparing string ids. For example, a family id of 7 matches a
            // family whose getProductoFamiliaPKId() is "7".
            for(int i=0; i < productos.size(); i++)
            {
                if(productos.get(i).getProductoFamiliaPKId().equals(String.valueOf(opportunity.getFamiliaPKId())))
                {
                    familiaET.setText(productos.get(i).getNombre());
                    // Calling the family listener by hand with index i sets famPKID and famPos,
                    // clears prodPKID and the product text, and loads that family's categories.
                    // The product is then set after this call so the listener does not clear it.
                    // Null views are passed, which works because the listener never reads them.
                    familiaET.getOnItemClickListener().onItemClick(null, null, i, i);
                    // Searches that family's categories for the stored product id. Only a match
                    // sets the product text and prodPKID. Otherwise prodPKID stays at the 0 the
                    // listener left.
                    for(int j=0; j <  productos.get(i).getCategorias().size(); j++) {
                        if (productos.get(i).getCategorias().get(j).getProductoCategoriaPKId().equals(String.valueOf(opportunity.getProductoPKId()))) {
                            productoET.setText(productos.get(i).getCategorias().get(j).getNombre());
                            prodPKID = Long.parseLong(productos.get(i).getCategorias().get(j).getProductoCategoriaPKId());
                        }
                    }
                }
            }
        }

        // Ids are compared with ==. With no match, softPKID keeps its previous value, 0 on first
        // fill. If several entries match, the last one wins.
        for(int i=0; i < softwares.size(); i++){
            if(softwares.get(i).getsoftwareActualPKId() == opportunity.getSoftwareActualPKId()){
                softAct.setText(softwares.get(i).getNombre());
                softAct.setSelection(i);
                softPKID = softwares.get(i).getsoftwareActualPKId();
            }
        }

        // Same matching as for software. partPKID stays 0 when no partner has the stored id.
        for(int i=0; i < partners.size(); i++){
            if(partners.get(i).getpartnerPKId() == opportunity.getPartnerPKId()){
                partner.setText(partners.get(i).getNombre());
                partner.setSelection(i);
                partPKID = partners.get(i).getpartnerPKId();
            }
        }

        // Stored percentages are turned back into the labels of percentaje_items. An empty or zero
        // value gives the first stage. Any other value than 20, 50, 75 or 90 leaves the field
        // empty, and getOpportunity then keeps the stored value.
        if(opportunity.getPorcentaje().trim().isEmpty() || opportunity.getPorcentaje().trim().equals("0")) {
            percentageET.setText("0 Primera interacción");

        }else{
            String aux = "";
            // The switch reads the untrimmed value, so only the exact strings "20", "50", "75" or
            // "90" match. For example, "50" gives "50 crea oferta/demo".
            switch (opportunity.getPorcentaje()){
                case "20":
                    aux = "20 Muestra interés";
                    break;
                case "50":
                    aux = "50 crea oferta/demo";
                    break;
                case "75":
                    aux = "75 Proceso de cierre";
                    break;
                case "90":
                    aux = "90 Pendiente de firma";
                    break;
            }
            percentageET.setText(aux);
        }
    }

    /**
     * Detail mode hides the save button and relabels cancel as VOLVER. Edit mode relabels save as
     * ACTUALIZAR. Create mode keeps the labels from the layout.
     */
    private void setButtons() {
        if (isEditing) {
            if (isDetail) {
                doBTN.setVisibility(View.INVISIBLE);
                cancelBTN.setText("VOLVER");
            } else {
                doBTN.setText("ACTUALIZAR");
            }
        }
    }

    /**
     * Called while a save is in flight, so the form cannot be sent twice or left by the cancel
     * button. enableButtons undoes this on a save error, or when the user chooses to keep editing.
     */
    public void disableButtons() {
        cancelBTN.setEnabled(false);
        doBTN.setEnabled(false);
        sendMailIB.setEnabled(false);
        callPhoneIB.setEnabled(false);
    }

    public void enableButtons() {
        cancelBTN.setEnabled(true);
        doBTN.setEnabled(true);
        sendMailIB.setEnabled(true);
        callPhoneIB.setEnabled(true);
    }

    /**
     * Cancel delegates to the activity's back handling.
     */
    private void initOnClickListeners() {
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Saving only sends the request. The result comes back through the
        // LiferayCreateUpdateOpportunity broadcasts, and the buttons stay locked with the progress
        // bar showing until one of those receivers runs.
        doBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInfo()) {
                    disableButtons();
                    progressBar.setVisibility(View.VISIBLE);
                    CLBOpportunity newOpp = getOpportunity();
                    CLBLiferayManager.getInstance().createUpdateOpportunity(getContext(), newOpp);
                }
            }
        });
        closeDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDateET.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                // The picker opens on the value held in its calendar, not on the text in the
                // field. That is today until a date is picked, even when the field shows a stored
                // date.
                new DatePickerDialog(getContext(), closeDateDP, closeDateCalendar
                        .get(Calendar.YEAR), closeDateCalendar.get(Calendar.MONTH),
                        closeDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        fechaCreación.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fechaCreación.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), creacionDateDP, creacionDateCalendar
                        .get(Calendar.YEAR), creacionDateCalendar.get(Calendar.MONTH),
                        creacionDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        nextActionDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActionDateET.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), nextActionDateDP, nextActionDateCalendar
                        .get(Calendar.YEAR), nextActionDateCalendar.get(Calendar.MONTH),
                        nextActionDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Opens an app chooser for a mailto address taken from the contact mail field as typed.
        sendMailIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.fromParts("mailto", contactMailET.getText().toString(), null));
                startActivity(Intent.createChooser(intent, "Enviar email"));
            }
        });
        // ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
        callPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contactPhoneET.getText()));
                startActivity(intent);
            }
        });
    }


    /**
     * Also opens the pickers when a date field gains focus, which covers a tap that only moves
     * focus into the field. The click listeners cover taps while the field already has focus.
     */
    private void initOnFocusListeners() {
        closeDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    closeDateET.setError(null);
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    new DatePickerDialog(getContext(), closeDateDP, closeDateCalendar
                            .get(Calendar.YEAR), closeDateCalendar.get(Calendar.MONTH),
                            closeDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        fechaCreación.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fechaCreación.setError(null);
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    new DatePickerDialog(getContext(), creacionDateDP, creacionDateCalendar
                            .get(Calendar.YEAR), creacionDateCalendar.get(Calendar.MONTH),
                            creacionDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        nextActionDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nextActionDateET.setError(null);
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    new DatePickerDialog(getContext(), nextActionDateDP, nextActionDateCalendar
                            .get(Calendar.YEAR), nextActionDateCalendar.get(Calendar.MONTH),
                            nextActionDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        // Records focus on both gain and loss, along with the text at that moment.
        // totalRecChangedTW compares against this snapshot.
        suscOLAnnET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isSuscOLAnnOnFocus = hasFocus;
                suscOLAnnValue = suscOLAnnET.getText().toString();
            }
        });
    }


    /**
     * Sets up every dropdown adapter. The family, client, campaign, software and partner lists are
     * built in the order of their source lists, and the click listeners rely on that order to turn
     * a position into an id.
     */
    private void initSpinner() {
        nbbiSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        nbbiSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        nbbiSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayAdapter<String> nbbiSPNAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.nbbi_items));
        nbbiSPN.setAdapter(nbbiSPNAdapter);

        weeklyCloseSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        weeklyCloseSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        weeklyCloseSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayAdapter<String> weeklyCloseSPNAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.weekly_close_items));
        weeklyCloseSPN.setAdapter(weeklyCloseSPNAdapter);

        rentingSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        rentingSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        rentingSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayAdapter<String> rentingSPNAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.renting_items));
        rentingSPN.setAdapter(rentingSPNAdapter);

        nextActionSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        nextActionSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        nextActionSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayAdapter<String> nextActionSPNAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.next_action_items));
        nextActionSPN.setAdapter(nextActionSPNAdapter);

        comercialSP.setHintTextColor(getResources().getColor(R.color.colorGrey));
        comercialSP.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        comercialSP.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        // Labels come from CLBUserInfo.toString(). getUserFromSpinner matches the field text
        // against the same toString() to find the picked user.
        ArrayAdapter<CLBUserInfo> userInfoArrayAdapter = new ArrayAdapter<CLBUserInfo>(getContext(),
                android.R.layout.simple_dropdown_item_1line, users);
        comercialSP.setAdapter(userInfoArrayAdapter);

        percentageET.setHintTextColor(getResources().getColor(R.color.colorGrey));
        percentageET.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        percentageET.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayAdapter<String> percentageAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.percentaje_items));
        percentageET.setAdapter(percentageAdapter);

        familiaET.setHintTextColor(getResources().getColor(R.color.colorGrey));
        familiaET.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        familiaET.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayList<String> familiaNames = new ArrayList<String>();
        for (int i = 0; i < productos.size(); i++) {
            familiaNames.add(productos.get(i).getNombre());
        }
        ArrayAdapter<String> FamiliaNameAdpter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, familiaNames);
        familiaET.setAdapter(FamiliaNameAdpter);
        // familiaNames was built in productos order, so position indexes productos directly.
        // Picking a family rebuilds the product list from that family's categories and clears the
        // product picked before.
        familiaET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                ArrayList<String> productoNames = new ArrayList<String>();
                for (int i = 0; i < productos.get(position).getCategorias().size(); i++) {
                    productoNames.add(productos.get(position).getCategorias().get(i).getNombre());
                }

                    // Long.parseLong throws NumberFormatException if the family id is not numeric.
                    famPKID = Long.parseLong(productos.get(position).getProductoFamiliaPKId());
                    famPos = position;
                    prodPKID = 0;
                    productoET.setText("");
                ArrayAdapter<String> ProductNameAdpter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_dropdown_item_1line, productoNames);
                productoET.setAdapter(ProductNameAdpter);

            }
        });

        productoET.setHintTextColor(getResources().getColor(R.color.colorGrey));
        productoET.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        productoET.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        // A single empty placeholder entry until a family is picked and its categories replace the
        // adapter.
        ArrayList<String> productoNames = new ArrayList<String>();
        productoNames.add("");
        ArrayAdapter<String> ProductNameAdpter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, productoNames);
        productoET.setAdapter(ProductNameAdpter);
        productoET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // position indexes the categories of the family at famPos, in the order the
                // product adapter was built. Before a family is picked, the single empty entry
                // picks no product.
                prodPKID = famPKID == 0 ? 0 : Long.parseLong(productos.get(famPos).getCategorias().get(position).getProductoCategoriaPKId());
                String selectedItem = adapterView.getItemAtPosition(position).toString();
                // Shows the picked label as a long toast. The same echo follows each pick in the
                // dropdowns below.
                Toast.makeText(getContext(), selectedItem, Toast.LENGTH_LONG).show();
            }
        });

        clientET.setHintTextColor(getResources().getColor(R.color.colorGrey));
        clientET.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        clientET.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayList<String> clienteNames = new ArrayList<String>();
        for (int i = 0; i < clientes.size(); i++) {
            clienteNames.add(clientes.get(i).getNombre());
        }
        ArrayAdapter<String> ClienteNameAdapt = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, clienteNames);
        clientET.setAdapter(ClienteNameAdapt);
        clientET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The client list has no empty entry, so once a client is picked it cannot be
                // cleared back to 0 from the dropdown. Integer.parseInt throws if the id is not
                // numeric.
                clientePKID = Integer.parseInt(clientes.get(position).getClientePKId());

                String selectedItem = adapterView.getItemAtPosition(position).toString();
                Toast.makeText(getContext(), selectedItem, Toast.LENGTH_LONG).show();
            }
        });

        campaign.setHintTextColor(getResources().getColor(R.color.colorGrey));
        campaign.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        campaign.setPrimaryColor(getResources().getColor(R.color.colorPrimary));
        ArrayList<String> campaignNames = new ArrayList<String>();
        for (int i = 0; i < campaigns.size(); i++) {
            campaignNames.add(campaigns.get(i).getName());
        }
        // The trailing empty entry sits after the last campaign, so its position equals
        // campaigns.size(). The listener maps that position to 0.
        campaignNames.add("");
        ArrayAdapter<String> CampaignNameAdpter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, campaignNames);
        campaign.setAdapter(CampaignNameAdpter);
        campaign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The campaign id is read from getproductoFamiliaPKId() as named. The trailing
                // empty entry picks no campaign.
                camPKID = position < campaigns.size() ? campaigns.get(position).getproductoFamiliaPKId() : 0;

                String selectedItem = adapterView.getItemAtPosition(position).toString();
                Toast.makeText(getContext(), selectedItem, Toast.LENGTH_LONG).show();
            }
        });

        // Unlike the dropdowns above, the software and partner dropdowns keep the library's
        // default colours.
        ArrayList<String> softNames = new ArrayList<String>();
        for (int i = 0; i < softwares.size(); i++) {
            softNames.add(softwares.get(i).getNombre());
        }
        softNames.add("");
        ArrayAdapter<String> SoftNameAdpter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, softNames);
        softAct.setAdapter(SoftNameAdpter);
        softAct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The trailing empty entry picks no software.
                softPKID = position < softwares.size() ? softwares.get(position).getsoftwareActualPKId() : 0;

                String selectedItem = adapterView.getItemAtPosition(position).toString();
                Toast.makeText(getContext(), selectedItem, Toast.LENGTH_LONG).show();
            }
        });

        ArrayList<String> partNames = new ArrayList<String>();
        for (int i = 0; i < partners.size(); i++) {
            partNames.add(partners.get(i).getNombre());
        }
        partNames.add("");
        ArrayAdapter<String> PartNameAdpter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, partNames);
        partner.setAdapter(PartNameAdpter);
        partner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The trailing empty entry picks no partner.
                partPKID = position < partners.size() ? partners.get(position).getpartnerPKId() : 0;

                String selectedItem = adapterView.getItemAtPosition(position).toString();
                Toast.makeText(getContext(), selectedItem, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Software, services and others add up into the total. Maintenance, cloud and the annual
     * subscription add up into the recurring total. The monthly subscription first rewrites the
     * annual figure and then recomputes the recurring total.
     */
    private void initAddTextChangedListener() {
        softET.addTextChangedListener(totalChangedTW);
        serviceET.addTextChangedListener(totalChangedTW);
        othersET.addTextChangedListener(totalChangedTW);

        mantleET.addTextChangedListener(totalRecChangedTW);
        cloudET.addTextChangedListener(totalRecChangedTW);
        suscOLMonET.addTextChangedListener(suscOlMonChangedTW);
        suscOLAnnET.addTextChangedListener(totalRecChangedTW);
    }

    /**
     * Stops the scrolling parent from taking touch events while the remark field is being touched,
     * so its text can scroll, and releases it on ACTION_UP. Returning false lets the field still
     * handle the touch itself.
     */
    private void initOnTouchListener() {
        remarkET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.remark_et) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a new opportunity from the form and the picked ids, without changing the stored one.
     * When editing, it keeps the pipe and company ids and takes the user id from the comercial
     * pick. getUserFromSpinner returns null when the text matches no user, and
     * userInfo.getUserId() then throws. When creating, the pipe id is 0 and the user and company
     * come from the current user.
     */
    public CLBOpportunity getOpportunity() {
        CLBOpportunity op = new CLBOpportunity();
        CLBUserInfo userInfo = null;
        if (isEditing) {
            userInfo = getUserFromSpinner();
            op.setPipePKId(opportunity.getPipePKId());
            op.setUserId(userInfo.getUserId());
            op.setCompanyId(opportunity.getCompanyId());
        } else {
            op.setPipePKId(0);
            op.setUserId(CLBLiferayManager.getInstance().getmUserInfo().getUserId());
            op.setCompanyId(CLBLiferayManager.getInstance().getmUserInfo().getCompanyId());
        }

        op.setComercial(comercialSP.getText().toString());
        op.setCliente(clientET.getText().toString());
        op.setNb_bi(nbbiSPN.getText().toString());
        op.setCierreSemanal(weeklyCloseSPN.getText().toString());
        op.setSoft(softET.getText().toString());
        op.setManto(mantleET.getText().toString());
        op.setServicios(serviceET.getText().toString());
        op.setCloud(cloudET.getText().toString());
        op.setOtros(othersET.getText().toString());
        op.setSuscOL_Mes(suscOLMonET.getText().toString());
        op.setSuscOL_Anual(suscOLAnnET.getText().toString());
        op.setTotal(totalET.getText().toString());
        op.setTotalRecurrenteAnual(totalRecET.getText().toString());
        op.setProducto(productoET.getText().toString());
        op.setFechaCierre(closeDateET.getText().toString());
        // Keeps the first two characters of the stage label. For example, "75 Proceso de cierre"
        // gives "75" and "0 Primera interacción" gives "0 " with the space. An empty field falls
        // back to the stored percentage.
        if (!percentageET.getText().toString().equalsIgnoreCase("")) {
            op.setPorcentaje(percentageET.getText().toString().substring(0, 2));
        } else {
            op.setPorcentaje(opportunity.getPorcentaje());
        }
        op.setRenting(rentingSPN.getText().toString());
        op.setProximaAccion(nextActionSPN.getText().toString());
        op.setFechaProximaAccion(nextActionDateET.getText().toString());
        op.setContacto(contactET.getText().toString());
        op.setTelefono(contactPhoneET.getText().toString());
        op.setEmail(contactMailET.getText().toString());
        op.setComentarios(remarkET.getText().toString());
        op.setFamiliaPKId(famPKID);
        op.setProductoPKId(prodPKID);
        op.setFechaCreacion(fechaCreación.getText().toString());
        op.setCampaignName(campaign.getText().toString());
        // This second setProducto call replaces the value set from the product dropdown, so the
        // text of the producto field is what gets sent.
        op.setProducto(producto.getText().toString());
        op.setDetalleCampaign(campaignDetail.getText().toString());
        op.setCampaignPKId(camPKID);
        op.setSoftwareActualPKId(softPKID);
        op.setPartnerPKId(partPKID);
        op.setSoftwareActual2(soft2ET.getText().toString());
        op.setNumSolicitud(numsolET.getText().toString());
        // Sent as a string. It is "0" when no client was picked and none was loaded.
        op.setClientePKId(String.valueOf(clientePKID));

        return op;
    }

    /**
     * Each picker keeps its own calendar. The listener copies the picked day into it and rewrites
     * the field. monthOfYear is zero-based like Calendar.MONTH, so no conversion is needed.
     */
    Calendar closeDateCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener closeDateDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            closeDateCalendar.set(Calendar.YEAR, year);
            closeDateCalendar.set(Calendar.MONTH, monthOfYear);
            closeDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateCloseDateLabel();
        }
    };

    Calendar creacionDateCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener creacionDateDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            creacionDateCalendar.set(Calendar.YEAR, year);
            creacionDateCalendar.set(Calendar.MONTH, monthOfYear);
            creacionDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateCreacionDateLabel();
        }
    };

    Calendar nextActionDateCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener nextActionDateDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            nextActionDateCalendar.set(Calendar.YEAR, year);
            nextActionDateCalendar.set(Calendar.MONTH, monthOfYear);
            nextActionDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateNextActionDateLabel();
        }
    };

    /**
     * Formats as day/month/year with two-digit day and month and a four-digit year. Locale.US
     * keeps the digits ASCII whatever the device locale. Any error on the field is cleared once a
     * date is picked.
     */
    private void updateCloseDateLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        closeDateET.setText(sdf.format(closeDateCalendar.getTime()));
        closeDateET.setError(null);
    }

    private void updateCreacionDateLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fechaCreación.setText(sdf.format(creacionDateCalendar.getTime()));
        fechaCreación.setError(null);
    }

    private void updateNextActionDateLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        nextActionDateET.setText(sdf.format(nextActionDateCalendar.getTime()));
        nextActionDateET.setError(null);
    }


    //Text changed listeners
    private TextWatcher totalChangedTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Recomputes the total after any change to software, services or others, including changes
        // made by fillForm.
        @Override
        public void afterTextChanged(Editable s) {
            setTotal();
        }
    };
    private TextWatcher totalRecChangedTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing the annual subscription by hand clears the monthly one
            if(!suscOLAnnValue.equals(suscOLAnnET.getText().toString())) {
                if (isSuscOLAnnOnFocus) {
                    suscOLMonET.setText("");
                }
            }
            setTotalRec();
        }
    };
    private TextWatcher suscOlMonChangedTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty monthly field recomputes nothing. When a hand edit of the annual field
            // clears the monthly one, the typed annual value is therefore not overwritten with 0.
            if(!suscOLMonET.getText().toString().isEmpty()) {
                setSuscOlAnn();
                setTotalRec();
            }
        }
    };

    /**
     * Empty fields count as 0, and Float.valueOf throws NumberFormatException on text that is not
     * a number, such as "1,5". For example, software 100, services 50 and others empty give
     * "150.0".
     */
    private void setTotal() {
        float soft = 0, service = 0, others = 0;
        //total normal
        if (!softET.getText().toString().isEmpty()) {
            soft = Float.valueOf(softET.getText().toString());
        }
        if (!serviceET.getText().toString().isEmpty()) {
            service = Float.valueOf(serviceET.getText().toString());
        }
        if (!othersET.getText().toString().isEmpty()) {
            others = Float.valueOf(othersET.getText().toString());
        }
        //total
        float total = soft + service + others;
        totalET.setText(String.valueOf(total));
    }

    /**
     * Maintenance and the annual subscription are added as they are, and cloud is treated as
     * monthly and multiplied by 12. For example, maintenance 100, cloud 10 and annual 240 give 100
     * + 120 + 240 = "460.0".
     */
    private void setTotalRec()
    {
        float totalRec = 0, mantle = 0, cloud = 0, suscOLAnn = 0;
        //totalRecurrente anual
        if (!mantleET.getText().toString().isEmpty()) {
            mantle = Float.valueOf(mantleET.getText().toString());
        }
        if (!cloudET.getText().toString().isEmpty()) {
            cloud = Float.valueOf(cloudET.getText().toString());
            cloud = cloud * 12;
        }
        if (!suscOLAnnET.getText().toString().isEmpty()) {
            suscOLAnn = Float.valueOf(suscOLAnnET.getText().toString());
        }
        totalRec = mantle + cloud + suscOLAnn;
        totalRecET.setText(String.valueOf(totalRec));
    }

    /**
     * Annual equals monthly times 12. For example, 20 gives "240.0". Writing the annual field
     * fires totalRecChangedTW, so the recurring total is recomputed here and again right after in
     * suscOlMonChangedTW.
     */
    private void setSuscOlAnn()
    {
        float suscOLAnn = 0;
        if (!suscOLMonET.getText().toString().isEmpty()) {
            suscOLAnn = Float.valueOf(suscOLMonET.getText().toString());
            suscOLAnn *= 12;
        }
        suscOLAnnET.setText(String.valueOf(suscOLAnn));
    }

    /**
     * Runs after a successful save. The progress bar stays visible while the saved opportunity is
     * reloaded by its pipe id. The id defaults to 0 if the extra is missing. The reload answer
     * arrives in mMessageReceiverGetOpportunityOK or mMessageReceiverGetOpportunityError.
     */
    public BroadcastReceiver mMessageReceiverCreateUpdateOpportunidadOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isEditing) {
                Toast.makeText(getContext(), "Opportunidad editada correctamente.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "Opportunidad creada correctamente.", Toast.LENGTH_LONG).show();
            }
            long pipeId = intent.getLongExtra("LiferayCreateUpdateOpportunity", 0);

            CLBLiferayManager.getInstance().getOpportunity(getContext(), pipeId);
        }
    };

    /**
     * Registered for the product family and category broadcast, but takes no action on it.
     */
    public BroadcastReceiver mMessageReceiverGetProductoOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Both branches show the same message, so the mode makes no difference here.
     */
    public BroadcastReceiver mMessageReceiverGetProductoError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isEditing) {
                Toast.makeText(getContext(), "Error al recuperar las categorias", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "Error al recuperar las categorias", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Restores the form so the user can correct the data and retry. The error extra must be a
     * non-null CLBError, because its message is read without a check.
     */
    public BroadcastReceiver mMessageReceiverCreateUpdateOpportunidadError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            enableButtons();
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayCreateUpdateOpportunity");

            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };

    /**
     * The action strings must match the ones the broadcasting side uses, or these receivers never
     * run. Each receiver registered here is unregistered in unregisterNotifications.
     */
    public void registerNotifications() {
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverCreateUpdateOpportunidadOk,
                new IntentFilter("LiferayCreateUpdateOpportunityOK"));

        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverCreateUpdateOpportunidadError,
                new IntentFilter("LiferayCreateUpdateOpportunityError"));

        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetOpportunityOK,
                new IntentFilter("LiferayGetOpportunityOK"));

        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetOpportunityError,
                new IntentFilter("LiferayGetOpportunityError"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetProductoOk,
                new IntentFilter("LiferayGetProdFamAndProdCatByCompanyIdOk"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetProductoError,
                new IntentFilter("LiferayGetProdFamAndProdCatByCompanyIdError"));
    }

    /**
     * Unregisters the same six receivers that registerNotifications adds, keeping the two methods
     * paired across onStart and onStop.
     */
    public void unregisterNotifications() {
        // Unregister since the fragment is stopped.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverCreateUpdateOpportunidadOk);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverCreateUpdateOpportunidadError);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetOpportunityOK);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetOpportunityError);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetProductoOk);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetProductoError);
    }

    /**
     * Compares dates against today's midnight, so today itself is allowed. Both dates are required
     * and neither may be in the past. The close date may not be earlier than the next action date.
     * For example, a close date on the 10th and a next action on the 12th fail, and the error is
     * placed on the next action field. Every rule is checked, so several alerts can appear at
     * once.
     */
    private boolean checkDates() {
        boolean isOk = true;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Date nowDate = now.getTime();
        if (!closeDateET.getText().toString().isEmpty()) {
            // CLBDateUtils.stringToDate must return a non-null date for the text in the field,
            // because before is called on the result.
            Date aux = CLBDateUtils.stringToDate(closeDateET.getText().toString());
            if (aux.before(nowDate)) {
                CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha de cierre no puede ser anterior a la fecha actual.");
                closeDateET.setError("Fecha erronea");
                isOk = false;
            }
            if (!nextActionDateET.getText().toString().isEmpty()) {
                Date nextActionDate = CLBDateUtils.stringToDate(nextActionDateET.getText().toString());
                if (aux.before(nextActionDate)) {
                    CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha de cierre no puede ser anterior a la fecha de próxima acción.");
                    nextActionDateET.setError("Fecha erronea");
                    isOk = false;
                }
            }
        } else {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha de cierre se tiene que rellenar.");
            closeDateET.setError("Fecha erronea");
            isOk = false;
        }
        if (!nextActionDateET.getText().toString().isEmpty()) {
            Date aux = CLBDateUtils.stringToDate(nextActionDateET.getText().toString());
            if (aux.before(nowDate)) {
                CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha de próxima acción no puede ser anterior a la fecha actual.");
                nextActionDateET.setError("Fecha erronea");
                isOk = false;
            }
        } else {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha de próxima acción se tiene que rellenar.");
            nextActionDateET.setError("Fecha erronea");
            isOk = false;
        }

        return isOk;
    }

    /**
     * Treats the form as empty only when every listed field is empty. Campaign, creation date,
     * software, partner, request number and totals are not listed, so filling them alone still
     * counts as empty. A form that is not empty must also pass checkDates.
     */
    private boolean checkInfo() {
        boolean ret = true;
        if (clientET.getText().toString().isEmpty()
                && nbbiSPN.getText().toString().isEmpty()
                && weeklyCloseSPN.getText().toString().isEmpty()
                && softET.getText().toString().isEmpty()
                && mantleET.getText().toString().isEmpty()
                && serviceET.getText().toString().isEmpty()
                && cloudET.getText().toString().isEmpty()
                && othersET.getText().toString().isEmpty()
                && suscOLMonET.getText().toString().isEmpty()
                && suscOLAnnET.getText().toString().isEmpty()
                && productoET.getText().toString().isEmpty()
                && closeDateET.getText().toString().isEmpty()
                && percentageET.getText().toString().isEmpty()
                && rentingSPN.getText().toString().isEmpty()
                && nextActionSPN.getText().toString().isEmpty()
                && nextActionDateET.getText().toString().isEmpty()
                && contactET.getText().toString().isEmpty()
                && contactMailET.getText().toString().isEmpty()
                && contactPhoneET.getText().toString().isEmpty()
                && remarkET.getText().toString().isEmpty()) {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La oportunitat está vacía, rellene algún campo antes de continuar.");
            ret = false;
        } else {
            if (!checkDates()) {
                return false;
            }
        }
        return ret;
    }

    /**
     * Matches the comercial text against each user's toString(). Returns the first match, or null
     * when none matches.
     */
    private CLBUserInfo getUserFromSpinner() {
        String comercial = comercialSP.getText().toString();
        for (CLBUserInfo userInfo : users) {
            if (userInfo.toString().equals(comercial)) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * Replaces the fragment's opportunity with the reloaded one but does not refill the form.
     * Choosing yes unlocks the buttons and switches to edit mode, so the next save updates the
     * record under the reloaded pipe id. Choosing no closes the activity.
     */
    private BroadcastReceiver mMessageReceiverGetOpportunityOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            opportunity = (CLBOpportunity) intent.getSerializableExtra("LiferayGetOpportunity");
            CLBAlerts.showYesNoAlertWithListener(getContext(), "Editar", "¿Desea seguir editando la oportunidad?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.GONE);
                    enableButtons();
                    doBTN.setText("ACTUALIZAR");
                    isEditing = true;
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        }
    };

    private BroadcastReceiver mMessageReceiverGetOpportunityError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the progress bar and shows the reload error.
            progressBar.setVisibility(View.GONE);
            // The error for a reload comes in the "LiferayGetOpportunity" extra and must be non-null.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayGetOpportunity");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };

}
