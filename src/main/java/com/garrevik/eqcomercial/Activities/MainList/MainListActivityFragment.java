/*
 * Shows sales opportunities in a RecyclerView and lets the user search, filter, sort, reverse and
 * mark them won or lost. Data is loaded through the manager singleton and comes back as local
 * broadcasts, which this fragment receives only between onStart and onStop. Each resume first
 * requests the users; the users receiver (success or error) then requests the opportunities,
 * either filtered or by role. The opportunities receiver stores the full list and calls
 * updateUserInterface. That method builds the visible list from the search text and the spinners,
 * sorts and optionally reverses it, and hands it to the adapter.
 */
package com.garrevik.eqcomercial.Activities.MainList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.eqcomercial.Activities.FilterMenu.FilterMenu;
import com.garrevik.eqcomercial.Activities.Opportunity.OpportunityActivity;
import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Managers.CLBSharedPreferencesManager;
import com.garrevik.eqcomercial.Model.CLBCampaign;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.Model.CLBOpportunity;
import com.garrevik.eqcomercial.Model.CLBOpportunityFilter;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.Model.CLBUserInfo;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;
import com.garrevik.eqcomercial.Utils.CLBDateUtils;
import com.garrevik.eqcomercial.Utils.CLBStatus;
import com.garrevik.eqcomercial.Utils.SwipeHelper;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainListActivityFragment extends Fragment{

    private FloatingActionButton addOpportunity;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private recAdapter adapter;
    /**
     * Full list from the last opportunities broadcast; every filter pass reads from it, and
     * onResume replaces it with an empty list before reloading.
     */
    private ArrayList<CLBOpportunity> opportunities;
    /**
     * Visible subset that row positions index into; updateUserInterface replaces this field with a
     * new list and passes it to the adapter through setOpportunities.
     */
    private ArrayList<CLBOpportunity> filteredOpportunities;
    /**
     * Current search query, matched against the client name ignoring case; an empty string matches
     * every opportunity.
     */
    private String searchText = "";
    private MaterialBetterSpinner statusSPN;
    private MaterialBetterSpinner employeesSPN;
    private MaterialBetterSpinner orderBySPN;
    private ImageButton filterBTN;
    private ImageButton reverseBTN;
    /**
     * Employee spinner entries: the placeholder "Empleado" first, then "first last" for each user
     * in usersInfo order, so entry i+1 belongs to usersInfo item i.
     */
    private ArrayList<String> users;
    /**
     * Null until a users broadcast succeeds; passed as-is to OpportunityActivity.
     */
    private ArrayList<CLBUserInfo> usersInfo;
    private CLBUserInfo mUserInfo = new CLBUserInfo();
    /**
     * Set by the reverse button and reset to false whenever the order-by spinner changes;
     * updateUserInterface reverses after sorting while it is true.
     */
    private Boolean reverseOrder = false;
    /**
     * Request code that onActivityResult matches to recognise the FilterMenu result.
     */
    private static final int FILTER_REQUEST = 1;
    /**
     * Filter that decides which opportunities query runs: if hasFilters() is true, the filtered
     * query runs instead of the role-based one.
     */
    private CLBOpportunityFilter oppFilter;

    private ProgressBar progressBar;

    /**
     * Inicializa las notificaciones al volver a la activity
     */
    @Override
    public void onStart() {
        // Registration happens here, so broadcasts sent while the fragment is stopped are not
        // received; the loads started in onResume can be received because onStart always comes
        // before it.
        registerNotifications();
        super.onStart();
    }

    /*
    Desregistra las notificaciones del broadcast cuando la activity pasa a segundo plano
     */
    @Override
    public void onStop() {
        // Removes every receiver added in registerNotifications, keeping registration balanced
        // across start and stop.
        unregisterNotifications();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // initView must run before the other init calls because they use the views it looks up;
        // the saved filter is read first so it is ready for the first query.
        View view = inflater.inflate(R.layout.fragment_main_list, container, false);
        oppFilter = CLBSharedPreferencesManager.getInstance().getOpportunityFilter(getContext());
        initView(view);
        initOnClickListeners();
        initSwipe();
        initSpinners();

        // Watchers are attached after initView has set the status text to "Editando", so that
        // initial text does not trigger a filter pass.
        initAddTextChangedListener();
        // The employee spinner is for admins only; INVISIBLE hides it but keeps its layout space.
        if (CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
            employeesSPN.setVisibility(View.VISIBLE);
        } else {
            employeesSPN.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume empties both lists, shows the progress bar and restarts the load chain
        // (users, then opportunities). The adapter still holds the previous visible list, so old
        // rows stay on screen until the next updateUserInterface.
        opportunities = new ArrayList<>();
        filteredOpportunities = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        CLBLiferayManager.getInstance().getAllUsers(getContext());
        // The users-error receiver hides this spinner; checking again here shows it to admins on
        // the next resume.
        if (CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
            employeesSPN.setVisibility(View.VISIBLE);
        } else {
            employeesSPN.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Users are also requested in onResume, so on a first start two user loads are started and
        // the users receiver runs once for each broadcast it gets.
        super.onCreate(savedInstanceState);
        // Carga los clientes
        CLBLiferayManager.getInstance().getClientes(getContext());
        // Inicializa los arrays
        opportunities = new ArrayList<>();
        filteredOpportunities = new ArrayList<>();
        CLBLiferayManager.getInstance().getAllUsers(getContext());
    }

    /**
     * Inicializar los componentes del fragmento
     * @param view
     */
    public void initView(View view){
        // The adapter starts on the empty list created in onCreate; rows appear once a broadcast
        // reaches updateUserInterface.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new recAdapter(filteredOpportunities);
        recyclerView.setAdapter(adapter);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        // Needs searchView assigned on the line above, since it installs the query listener on it.
        initSearch();
        addOpportunity = (FloatingActionButton) view.findViewById(R.id.addBenefit);
        statusSPN = (MaterialBetterSpinner) view.findViewById(R.id.status_sp);
        // Default status filter: only opportunities whose status equals "Editando" (ignoring case)
        // pass addOpportunity until the user picks another value.
        statusSPN.setText("Editando");
        employeesSPN = (MaterialBetterSpinner) view.findViewById(R.id.employee_sp);
        orderBySPN = (MaterialBetterSpinner) view.findViewById(R.id.order_by_sp);
        reverseBTN = (ImageButton) view.findViewById(R.id.reverse_btn);
        filterBTN = (ImageButton) view.findViewById(R.id.filter_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * Inicializar el listener de los botones de la activity
     */
    public void initOnClickListeners(){
        addOpportunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null opportunity opens the screen to create a new one; usersInfo, products and
                // campaigns are still null if no users broadcast has succeeded yet.
                Intent intent = OpportunityActivity.newIntent(getContext(), null,  usersInfo, products, campaigns);
                startActivity(intent);
            }
        });

        reverseBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the visible list in place and flips the flag, so later filter passes
                // keep the inverted order. Example: sorted by Cliente A,B,C becomes C,B,A; a later
                // search re-sorts to A,B,C and then reverses again to C,B,A.
                reverseOrder = !reverseOrder;
                Collections.reverse(filteredOpportunities);
                if(adapter == null){
                    adapter = new recAdapter(filteredOpportunities);
                    recyclerView.setAdapter(adapter);
                }
                else{
                    // The adapter is handed the list again because onResume may have replaced
                    // filteredOpportunities with a list the adapter does not hold yet.
                    adapter.setOpportunities(filteredOpportunities);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        filterBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current filter and the product list; the chosen filter comes back in
                // onActivityResult under FILTER_REQUEST.
                Intent intent = FilterMenu.newIntent(getContext(), oppFilter, products);
                startActivityForResult(intent, FILTER_REQUEST);
            }
        });
    }

    /**
     * Obtener el objeto de la oportunidad por su posición en la lista
     * @param position
     * @return objeto de oportunidad
     */
    private CLBOpportunity getOpportunity(int position){
        // Positions refer to filteredOpportunities, which matches the rows only while the adapter
        // holds that same list.
        return filteredOpportunities.get(position);
    }

    /**
     * Al deslizar una oportunidad en edición se muestra un menu con las posibilidades de la oportunidad
     */
    public void initSwipe(){
        // Builds the swipe buttons for each swiped row. Only rows whose status equals
        // CLBStatus.EDITANDO get them; this is an exact, case-sensitive check, unlike the
        // upper-cased checks used elsewhere. Any other row gets no buttons.
        SwipeHelper swipeHelper = new SwipeHelper(getActivity(), recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // The position is captured now and read again in the confirm callbacks, so the id
                // sent is that of whatever opportunity sits at this index of filteredOpportunities
                // when the user confirms.
                int position = viewHolder.getLayoutPosition();

                if(getOpportunity(position).getStatus().equals(CLBStatus.EDITANDO)){
                    underlayButtons.add(new UnderlayButton("Ganado",0, getResources().getColor(R.color.colorTotal), new UnderlayButtonClickListener() {
                        @Override
                        public void onClick(int pos) {
                            Log.d("Swipe", "Ganado");
                            CLBAlerts.showYesNoAlertWithListener(getContext(), "Ganado", "\u00BFDesea cambiar el estado de la oportunidad a Ganado?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The progress bar stays visible until the Won error receiver
                                    // hides it, or until the reload started by the Won OK receiver
                                    // ends in updateUserInterface.
                                    progressBar.setVisibility(View.VISIBLE);
                                    // The result comes back as a LiferayOpportunityWonOK or
                                    // LiferayOpportunityWonError broadcast.
                                    CLBLiferayManager.getInstance().setOpportunityWon(getContext(), getOpportunity(position).getPipePKId());
                                }
                            });
                        }
                    }));

                    underlayButtons.add(new UnderlayButton("Perdido",0, getResources().getColor(R.color.colorCancel), new UnderlayButtonClickListener() {
                        @Override
                        public void onClick(int pos) {
                            Log.d("Swipe", "Perdido");
                            CLBAlerts.showYesNoAlertWithListener(getContext(), "Perdido", "\u00BFDesea cambiar el estado de la oportunidad a Perdido?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Same progress handling as Ganado, ended by the Lost
                                    // receivers.
                                    progressBar.setVisibility(View.VISIBLE);
                                    // The result comes back as a LiferayOpportunityLostOK or
                                    // LiferayOpportunityLostError broadcast.
                                    CLBLiferayManager.getInstance().setOpportunityLost(getContext(), getOpportunity(position).getPipePKId());
                                }
                            });
                        }
                    }));

                }
            }
        };
    }

    /**
     * Inicializar el cuadro de busqueda
     */
    private void initSearch(){
        // Submit and change both store the text and run a full filter pass, so the list narrows
        // with every keystroke; returning true marks the query as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = query;
                if(adapter != null){
                    adapter.reload();
                    return true;
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = newText;
                if(adapter != null){
                    adapter.reload();
                    return true;
                }
                return true;
            }
        });

    }

    private void initSpinners(){
        // Spinner de Estado
        statusSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        statusSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        statusSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        // Local name hides the adapter field; this ArrayAdapter only feeds the spinner dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.status_items));
        statusSPN.setAdapter(adapter);

        // Spinner de ordenar por
        orderBySPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        orderBySPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        orderBySPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayAdapter<String> orderByAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.order_by_items));
        orderBySPN.setAdapter(orderByAdapter);
    }

    /**
     * Called from the users receiver once the names list is built, so the dropdown shows the
     * "Empleado" placeholder followed by the names.
     */
    private void setEmployeesSPN() {
        employeesSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        employeesSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        employeesSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, users);
        employeesSPN.setAdapter(adapter);
    }

    private void setProductosSPN() {
        employeesSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        employeesSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        employeesSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, users);
        employeesSPN.setAdapter(adapter);
    }


    /**
     * Inicializar eventos en el selector de opciones
     */
    private void initAddTextChangedListener(){
        // Status and employee share one watcher that only refilters; order-by has its own watcher,
        // which also resets the reverse flag.
        statusSPN.addTextChangedListener(spinnerFilterTW);
        employeesSPN.addTextChangedListener(spinnerFilterTW);
        orderBySPN.addTextChangedListener(orderByTW);
    }

    /**
     * Listener de los selectores de estado y empleado
     */
    private TextWatcher spinnerFilterTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Picking the "Empleado" placeholder clears the text, which means "no employee
            // filter". setText fires this watcher again, so updateUserInterface runs once inside
            // that nested call with the empty text and once more here.
            if(employeesSPN.getText().toString().equals("Empleado")){
                employeesSPN.setText("");
            }
            updateUserInterface();
        }
    };

    /**
     * Listener del selector de ordenar por
     */
    private TextWatcher orderByTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // "Sin ordenar" is cleared to empty, which hits the default branch of
            // opportunityOrderBy and keeps the order in which the opportunities were loaded.
            if(orderBySPN.getText().toString().equals("Sin ordenar")){
                orderBySPN.setText("");
            }
            // A new ordering always starts unreversed.
            reverseOrder = false;

            updateUserInterface();
        }
    };



    /**
     * Actualizar el recyclerview con la lista de lista de oportunidades
     */
    private void updateUserInterface(){
        // Filter, then sort, then reverse: reversing after the sort gives descending order.
        boolean hasOpportunities = false;
        if(opportunities != null && opportunities.size() > 0)
            hasOpportunities = true;

        // A new list is built on each pass, so sorting and reversing never reorder the full list
        // in opportunities.
        filteredOpportunities = new ArrayList<>();
        if(hasOpportunities) {
            for (CLBOpportunity opportunity : opportunities) {
                if(addOpportunity(opportunity)){
                    filteredOpportunities.add(opportunity);
                }
            }
        }
        else{
            // With a null or empty full list, the visible list becomes that same object instead of
            // a copy.
            filteredOpportunities = opportunities;
        }

        opportunityOrderBy();

        if(reverseOrder){
            Collections.reverse(filteredOpportunities);
        }

        if(adapter == null){
            adapter = new recAdapter(filteredOpportunities);
            recyclerView.setAdapter(adapter);
        }
        else{
            adapter.setOpportunities(filteredOpportunities);
            adapter.notifyDataSetChanged();
        }
        // Every successful load, refilter or status change ends here, so this is where the loading
        // indicator is hidden.
        progressBar.setVisibility(View.GONE);
    }

    private boolean addOpportunity(CLBOpportunity opportunity){
        return (opportunity.getCliente().toUpperCase().contains(searchText.toUpperCase()) || searchText.isEmpty()) &&
                (opportunity.getStatus().toUpperCase().equals((statusSPN.getText().toString()).toUpperCase()) ||
                        statusSPN.getText().toString().equals("Todos")) &&
                (employeesSPN.getText().toString().isEmpty() || employeesSPN.getText().toString().contains(opportunity.getComercial()));
    }

    /**
     * Exact string match on the spinner text. Any other value, including the empty text left by
     * "Sin ordenar", keeps the filtered list in its loaded order. Collections.sort is stable, so
     * ties also keep that order.
     */
    private void opportunityOrderBy(){
        switch (orderBySPN.getText().toString()){
            case "Advertencia":
                Collections.sort(filteredOpportunities, CLBOpportunity.COMPARE_BY_WARNING);
                break;
            case "Cliente":
                Collections.sort(filteredOpportunities, CLBOpportunity.COMPARE_BY_CLIENT);
                break;
            case "Porcentaje":
                Collections.sort(filteredOpportunities, CLBOpportunity.COMPARE_BY_PERCENTAGE);
                break;
            case "Total":
                Collections.sort(filteredOpportunities, CLBOpportunity.COMPARE_BY_TOTAL);
                break;
            case "Total rec.":
                Collections.sort(filteredOpportunities, CLBOpportunity.COMPARE_BY_TOTAL_REC);
                break;
            case "Fecha pr\u00f3xima acci\u00f3n":
                Collections.sort(filteredOpportunities, CLBOpportunity.COMPARE_BY_NEXT_ACTION_DATE);
                break;
            default:
                break;
        }
    }


    /**
     * Registra los receptores para que reciban las notificaciones
     */
    private void registerNotifications(){
        // Each action name must match what the manager broadcasts. Each receiver reads its payload
        // from a matching extra key, except the opportunities error receiver, which reads
        // "LiferayGetOpportunities".
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetOpportunitiesOk, new IntentFilter("LiferayGetOpportunitiesOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetOpportunitiesError, new IntentFilter("LiferayOpportunitiesError"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetUsersOk, new IntentFilter("LiferayGetAllUsersOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetUsersError, new IntentFilter("LiferayGetAllUsersError"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverOpportunityWonOk, new IntentFilter("LiferayOpportunityWonOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverOpportunityWonError, new IntentFilter("LiferayOpportunityWonError"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverOpportunityLostOk, new IntentFilter("LiferayOpportunityLostOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverOpportunityLostError, new IntentFilter("LiferayOpportunityLostError"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetProductoFamiliaOk, new IntentFilter("LiferayGetProdFamAndProdCatByCompanyIdOk"));

    }

    /*
    Desregistra el broadcast para que no reciba las notificaciones cuando la activity pasa a segundo plano
     */
    private void unregisterNotifications(){
        // Unregisters the same nine receivers that registerNotifications adds.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetOpportunitiesOk);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetOpportunitiesError);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetUsersOk);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetUsersError);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverOpportunityWonOk);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverOpportunityWonError);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverOpportunityLostOk);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverOpportunityLostError);


        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetProductoFamiliaOk);
    }

    /**
     * Receptores de las notificaciones
     */
    private BroadcastReceiver mMessageReceiverGetOpportunitiesOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the full list with the serialized payload, then rebuilds the visible list
            // using the current search, spinners, order and reverse flag.
            opportunities = (ArrayList<CLBOpportunity>) intent.getSerializableExtra("LiferayGetOpportunities");
            updateUserInterface();
        }
    };

    private BroadcastReceiver mMessageReceiverGetOpportunitiesError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the progress bar shown by onResume and shows the server message carried in the
            // CLBError extra.
            progressBar.setVisibility(View.GONE);
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayGetOpportunities");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };

    /**
     * Campaigns and products are filled by the users receiver and passed to OpportunityActivity
     * and FilterMenu; they stay null until a users broadcast succeeds.
     */
    private ArrayList<CLBCampaign> campaigns;
    protected ArrayList<CLBProducto> productos;
    private ArrayList<CLBProducto> products;

    private BroadcastReceiver mMessageReceiverGetUsersOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds the spinner names with the placeholder first, so selecting it can be
            // recognised and cleared by spinnerFilterTW.
            usersInfo = (ArrayList<CLBUserInfo>) intent.getSerializableExtra("LiferayGetAllUsers");
            users = new ArrayList<>();
            users.add("Empleado");
            for(CLBUserInfo userInfo : usersInfo){
                users.add(userInfo.getFirstName() + " " + userInfo.getLastName());
            }
            setEmployeesSPN();

            // Refreshes the cached user info; its company id is cast to int for the product
            // request.
            mUserInfo = CLBLiferayManager.getInstance().getmUserInfo();
            int companyId = (int) mUserInfo.getCompanyId();
            products = CLBLiferayManager.getInstance().getProductoFamilia(getContext(), companyId);

            /* Obtenemos el filtro guardado */
            if (oppFilter == null) {
                oppFilter = CLBSharedPreferencesManager.getInstance().getOpportunityFilter(getContext());
            }

            /* Si hay filtros para las oportunidades se realiza un query filtrado */
            if (oppFilter.hasFilters()) {
                CLBLiferayManager.getInstance().getAllOpportunitiesFiltered(getContext(), oppFilter);
            }

            /* Si no hay filtros se realiza el query en base al usuario, si es administrador
             * obtenemos todas las oportunidades, si no, solo las de dicho usuario. */
            else {
                if (CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
                    CLBLiferayManager.getInstance().getAllOpportunities(getContext());
                } else {
                    CLBLiferayManager.getInstance().getOpportunities(getContext());
                }
            }

            // Read from the manager right after the requests are issued, so they hold whatever the
            // manager has at this moment.
            campaigns = CLBLiferayManager.getInstance().getCamps();

            // Overwrites the value assigned from getProductoFamilia above, so this value is the
            // one passed on.
            products = CLBLiferayManager.getInstance().getProds();
        }
    };

    private BroadcastReceiver mMessageReceiverGetProductoFamiliaOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private BroadcastReceiver mMessageReceiverGetUsersError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Si no pudimos obtener a los usuarios
            employeesSPN.setVisibility(View.INVISIBLE);

            /* Obtenemos el filtro guardado */
            if (oppFilter == null) {
                oppFilter = CLBSharedPreferencesManager.getInstance().getOpportunityFilter(getContext());
            }

            /* Si hay filtros para las oportunidades se realiza un query filtrado */
            if (oppFilter.hasFilters()) {
                CLBLiferayManager.getInstance().getAllOpportunitiesFiltered(getContext(), oppFilter);
            }

            /* Si no hay filtros se realiza el query en base al usuario, si es administrador
             * obtenemos todas las oportunidades, si no, solo las de dicho usuario. */
            else {
                if (CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
                    CLBLiferayManager.getInstance().getAllOpportunities(getContext());
                } else {
                    CLBLiferayManager.getInstance().getOpportunities(getContext());
                }
            }

            CLBError error = (CLBError) intent.getSerializableExtra("LiferayGetAllUsers");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };

    private BroadcastReceiver mMessageReceiverOpportunityWonOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same query as in the users receiver runs again so the row shows its new status.
            // Example: with the status spinner on "Editando", the won opportunity no longer passes
            // addOpportunity and drops out of the list.
            Toast.makeText(getContext(), "Oportunidad ganada correctamente.", Toast.LENGTH_SHORT).show();
            /* Obtenemos el filtro guardado */
            if (oppFilter == null) {
                oppFilter = CLBSharedPreferencesManager.getInstance().getOpportunityFilter(getContext());
            }

            /* Si hay filtros para las oportunidades se realiza un query filtrado */
            if (oppFilter.hasFilters()) {
                CLBLiferayManager.getInstance().getAllOpportunitiesFiltered(getContext(), oppFilter);
            }

            /* Si no hay filtros se realiza el query en base al usuario, si es administrador
             * obtenemos todas las oportunidades, si no, solo las de dicho usuario. */
            else {
                if (CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
                    CLBLiferayManager.getInstance().getAllOpportunities(getContext());
                } else {
                    CLBLiferayManager.getInstance().getOpportunities(getContext());
                }
            }
        }
    };

    private BroadcastReceiver mMessageReceiverOpportunityWonError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the progress bar shown when the user confirmed Ganado, then shows the server
            // message.
            progressBar.setVisibility(View.GONE);
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayOpportunityWon");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };

    private BroadcastReceiver mMessageReceiverOpportunityLostOk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lost success refreshes exactly as Won does; the progress bar is hidden once the
            // reload reaches updateUserInterface.
            Toast.makeText(getContext(), "Oportunidad perdida correctamente.", Toast.LENGTH_SHORT).show();
            /* Obtenemos el filtro guardado */
            if (oppFilter == null) {
                oppFilter = CLBSharedPreferencesManager.getInstance().getOpportunityFilter(getContext());
            }

            /* Si hay filtros para las oportunidades se realiza un query filtrado */
            if (oppFilter.hasFilters()) {
                CLBLiferayManager.getInstance().getAllOpportunitiesFiltered(getContext(), oppFilter);
            }

            /* Si no hay filtros se realiza el query en base al usuario, si es administrador
             * obtenemos todas las oportunidades, si no, solo las de dicho usuario. */
            else {
                if (CLBLiferayManager.getInstance().getmUserInfo().isAdmin()) {
                    CLBLiferayManager.getInstance().getAllOpportunities(getContext());
                } else {
                    CLBLiferayManager.getInstance().getOpportunities(getContext());
                }
            }
        }
    };

    private BroadcastReceiver mMessageReceiverOpportunityLostError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the progress bar shown when the user confirmed Perdido, then shows the server
            // message.
            progressBar.setVisibility(View.GONE);
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayOpportunityLost");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };


    /**
     * Adapter de la lista
     */
    private class recAdapter extends RecyclerView.Adapter<recHolder> {
        /**
         * The adapter's own reference to the list it shows, swapped through setOpportunities; the
         * row count and the bound rows both come from it.
         */
        private ArrayList<CLBOpportunity> opportunities;

        private recAdapter(ArrayList<CLBOpportunity> opportunities){
            this.opportunities = opportunities;
        }

        @Override
        public recHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new recHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(recHolder holder, int position) {
            holder.bind(opportunities.get(position));

        }

        @Override
        public int getItemCount() {
            return opportunities.size();
        }

        /**
         * Delegates to the fragment's full filter pass, which rebuilds the visible list and passes
         * it back to this adapter.
         */
        private void reload(){
            updateUserInterface();
        }

        public void setOpportunities(ArrayList<CLBOpportunity> opportunities){
            this.opportunities = opportunities;
        }
    }

    /**
     * Holder del adapter para la lista
     */
    private class recHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Kept from the last bind so a tap opens the opportunity this row currently shows.
         */
        private CLBOpportunity opportunity;
        private TextView clientTV;
        private TextView closeDateTV;
        private TextView stateTV;
        private TextView totalTV;
        private TextView totalRecTV;
        private ImageView warningIV;
        private RelativeLayout cellRL;

        private recHolder(LayoutInflater inflater, ViewGroup viewGroup){
            super(inflater.inflate(R.layout.opportunity_cell, viewGroup, false));
            // The whole cell is the tap target, handled by onClick below.
            itemView.setOnClickListener(this);

            clientTV = (TextView) itemView.findViewById(R.id.cliente_tv);
            closeDateTV = (TextView) itemView.findViewById(R.id.close_dae_tv);
            stateTV = (TextView) itemView.findViewById(R.id.state_tv);
            totalTV = (TextView) itemView.findViewById(R.id.total_tv);
            totalRecTV = (TextView) itemView.findViewById(R.id.total_rec_tv);
            warningIV = (ImageView) itemView.findViewById(R.id.warning_iv);
            cellRL = (RelativeLayout) itemView.findViewById(R.id.cell);
        }

        private void bind(CLBOpportunity opportunity){
            this.opportunity = opportunity;
            clientTV.setText(opportunity.getCliente());
            closeDateTV.setText(opportunity.getFechaProximaAccion());
            stateTV.setText(opportunity.getPorcentaje() + "%");
            totalTV.setText("Total: " + opportunity.getTotal());
            totalRecTV.setText("Total rec.: " + opportunity.getTotalRecurrenteAnual());

            // Won and Lost are compared ignoring case; these rows get a fixed color and never show
            // the warning icon.
            if(opportunity.getStatus().toUpperCase().equals(CLBStatus.GANADO.toUpperCase())){
                cellRL.setBackgroundColor(getResources().getColor(R.color.colorWon));
                warningIV.setVisibility(View.GONE);
            }
            else if(opportunity.getStatus().toUpperCase().equals(CLBStatus.PERDIDO.toUpperCase())){
                cellRL.setBackgroundColor(getResources().getColor(R.color.colorLost));
                warningIV.setVisibility(View.GONE);
            }
            else{
                cellRL.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                Date today;
                Date actionDate;

                // Today truncated to midnight in the default time zone; equals(today) holds only
                // for a parsed date at exactly that instant.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                today = calendar.getTime();

                // The closing date is checked first. Empty or past gives the icon and the warning
                // background; today gives the icon only; a future date hides the icon and lets the
                // next-action check run.
                if(!(opportunity.getFechaCierre().isEmpty())) {

                    actionDate = CLBDateUtils.stringToDate(opportunity.getFechaCierre());

                    if(actionDate.before(today)) {
                        warningIV.setVisibility(View.VISIBLE);
                        cellRL.setBackgroundColor(getResources().getColor(R.color.colorWarning));
                    }
                    else if (actionDate.equals(today)) {
                        warningIV.setVisibility(View.VISIBLE);
                    }
                    else {
                        warningIV.setVisibility(View.GONE);
                    }
                }
                else {
                    warningIV.setVisibility(View.VISIBLE);
                    cellRL.setBackgroundColor(getResources().getColor(R.color.colorWarning));
                }

                // The next-action date is checked only when the closing date raised no warning,
                // using the same rules. Example: a future closing date and a next action yesterday
                // give the icon and the warning background. A closing date of today with a past
                // next action shows the icon only, on white, because this check is skipped.
                if(warningIV.getVisibility() == View.GONE) {
                    if (!(opportunity.getFechaProximaAccion().isEmpty())) {
                        actionDate = CLBDateUtils.stringToDate(opportunity.getFechaProximaAccion());

                        if (actionDate.before(today)) {
                            warningIV.setVisibility(View.VISIBLE);
                            cellRL.setBackgroundColor(getResources().getColor(R.color.colorWarning));
                        } else if (actionDate.equals(today)) {
                            warningIV.setVisibility(View.VISIBLE);
                        }
                        else {
                            warningIV.setVisibility(View.GONE);
                        }
                    }
                    else {
                        warningIV.setVisibility(View.VISIBLE);
                        cellRL.setBackgroundColor(getResources().getColor(R.color.colorWarning));
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            Log.d("/ListItem", "onClick");
            // Opens the tapped opportunity with the users, products and campaigns held now; these
            // are null if no users broadcast has succeeded.
            Intent intent = OpportunityActivity.newIntent(getContext(), opportunity, usersInfo, products, campaigns);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FilterMenu.RESULT_OK means a filter was accepted. This runs before
        // onResume, so the users reload started there reaches the users receiver with the new
        // oppFilter already stored, and the filtered query uses it.
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == FilterMenu.RESULT_OK) {
                // setText fires spinnerFilterTW, so the current full list is refiltered to
                // "Editando" before the reload started by onResume replaces it.
                statusSPN.setText("Editando");
                statusSPN.clearFocus();
                // Only an accepted result replaces the filter; any other result keeps the previous
                // one for the next query.
                oppFilter = (CLBOpportunityFilter) data.getSerializableExtra("opportunityFilter");
            }
        }
    }
}
