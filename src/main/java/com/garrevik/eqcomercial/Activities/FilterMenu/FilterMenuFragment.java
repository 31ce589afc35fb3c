/*
 * Edits an opportunity filter through a form of dropdowns, number ranges and date ranges. It
 * starts from the filter and the product catalogue passed in the fragment arguments. onCreateView
 * finds the views, wires the listeners, fills the dropdowns and then copies the filter into the
 * fields. The family dropdown decides which categories the product dropdown offers. Date fields
 * are set only through pickers, whose four calendars hold the chosen days for the range checks.
 * The filter button and the save menu item both run getFilterWarnings and ask for confirmation
 * when it flags a problem, then copy the fields back into the filter: the button returns it to the
 * calling activity and closes, while save writes it to shared preferences and stays on screen.
 */
package com.garrevik.eqcomercial.Activities.FilterMenu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.garrevik.eqcomercial.Managers.CLBSharedPreferencesManager;
import com.garrevik.eqcomercial.Model.CLBCategoria;
import com.garrevik.eqcomercial.Model.CLBOpportunityFilter;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;
import com.garrevik.eqcomercial.Utils.HideKeyboard;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Keeps form state between callbacks in its fields: the picked family and category ids, the family
 * index and four date calendars that outlive any single picker dialog. It must be built through
 * newInstance, because onCreate reads both arguments from the bundle and dereferences it without a
 * check.
 */
public class FilterMenuFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate for the serialized filter. The product list
     * travels under the literal "arg_producto" instead, so both places must spell that key the
     * same way.
     */
    public static final String ARG_OPPORTUNITY_FILTER = "arg_opportunity_filter";
    public static final String ARG_WEEKLY_CLOSE = "arg_weekly_close";

    /**
     * The spinners with fixed item lists. Each gets a placeholder as its first item, and
     * spinnerWatcherTW turns a pick of that placeholder back into empty text.
     */
    private MaterialBetterSpinner nbbiSPN, weeklyCloseSPN;
    private EditText minTotalET, maxTotalET;
    private EditText minTotalRecET, maxTotalRecET;
    /**
     * Dependent dropdowns: familyET lists productos by name in list order, and productET lists the
     * categories of whichever family was last picked.
     */
    private MaterialBetterSpinner productET, familyET;
    /**
     * Read-only date texts in "dd/MM/yyyy" form, filled only by the pickers, fillForm or a reset.
     * Empty text means that end of the range is open.
     */
    private EditText fromCloseDateET, toCloseDateET;
    private EditText minPercentageET, maxPercentageET;
    private MaterialBetterSpinner rentingSPN, nextActionSPN;
    private EditText fromNextActionDateET, toNextActionDateET;
    private Button filterBTN, cancelBTN;

    /**
     * The filter being edited. It comes from the arguments, and setOpportunityFilter writes the
     * field values back into this same object before it is saved or returned.
     */
    private CLBOpportunityFilter oppFilter;

    /**
     * Ids of the picked family and category, with 0 meaning none. famPos is the family's index in
     * productos, used to find its categories when a product is picked. It is meaningful only while
     * famPKID is non-zero.
     */
    private long famPKID, prodPKID;
    private int famPos;

    /**
     * Families, each with its categories. Positions in the family and product dropdowns equal
     * indexes here and in the picked family's category list, so none of these lists may be
     * reordered after the adapters are built.
     */
    private ArrayList<CLBProducto> productos;

    /**
     * Puts both values in the arguments bundle rather than in fields. The fragment manager keeps
     * arguments when it recreates the fragment, so onCreate can always read them back from there.
     */
    public static FilterMenuFragment newInstance(CLBOpportunityFilter oppFilter, ArrayList<CLBProducto> prods) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPPORTUNITY_FILTER, oppFilter);
        args.putSerializable("arg_producto", prods);
        FilterMenuFragment fragment = new FilterMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This empty filter is replaced by the one read from the arguments just below.
        oppFilter = new CLBOpportunityFilter();
        // Needed for onOptionsItemSelected to receive the save and reset items.
        setHasOptionsMenu(true);

        oppFilter = (CLBOpportunityFilter) getArguments().getSerializable(ARG_OPPORTUNITY_FILTER);
        // The cast is unchecked, so the list must hold CLBProducto items exactly as newInstance
        // stored them.
        productos = (ArrayList<CLBProducto>) getArguments().getSerializable("arg_producto");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter_menu, container, false);

        // Order matters. initView comes first because every later step uses the view fields.
        // initSpinners must precede fillForm, which calls the family listener that initSpinners
        // installs. initTextWatcher must also precede fillForm, so that restored spinner texts
        // already pass through the placeholder watcher.
        initView(v);
        initOnClickListeners();
        initSpinners();
        initTextWatcher();
        initOnFocusListeners();

        fillForm();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only reset reports the item as handled. Save and any other item leave this false.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_save:
                // When getFilterWarnings flags a problem, the save waits for the user's answer.
                // The listener given to the yes/no alert performs the same three steps as the
                // direct path below.
                if(getFilterWarnings()) {
                    CLBAlerts.showYesNoAlertWithListener(getContext(), "Advertencia", "¿Desea continuar aún habiendo errores?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setOpportunityFilter();
                            // setOpportunityFilter runs first so that the stored filter reflects
                            // the current fields, including the family and product ids, which
                            // exist only in fields of this fragment.
                            CLBSharedPreferencesManager.getInstance().saveOpportunityFilter(getContext(), oppFilter);
                            Toast.makeText(getContext(), "Filtro guardado correctamente", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    setOpportunityFilter();
                    CLBSharedPreferencesManager.getInstance().saveOpportunityFilter(getContext(), oppFilter);
                    Toast.makeText(getContext(), "Filtro guardado correctamente", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_reset:
                resetFilter();
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only looks up views. Listeners, adapters and texts are attached by the init methods that
     * onCreateView calls afterwards.
     */
    private void initView(View v) {
        nbbiSPN = (MaterialBetterSpinner) v.findViewById(R.id.nbbi_sp);
        weeklyCloseSPN = (MaterialBetterSpinner) v.findViewById(R.id.weekly_close_sp);
        minTotalET = (EditText) v.findViewById(R.id.min_total_et);
        maxTotalET = (EditText) v.findViewById(R.id.max_total_et);
        minTotalRecET = (EditText) v.findViewById(R.id.min_total_rec_et);
        maxTotalRecET = (EditText) v.findViewById(R.id.max_total_rec_et);
        productET = (MaterialBetterSpinner) v.findViewById(R.id.product_et);
        familyET = (MaterialBetterSpinner) v.findViewById(R.id.familia_et);
        fromCloseDateET = (EditText) v.findViewById(R.id.close_date_from_et);
        // TYPE_NULL keeps the soft keyboard from editing these date fields, so their text can only
        // come from the pickers, fillForm or resetFilter.
        fromCloseDateET.setInputType(InputType.TYPE_NULL);
        toCloseDateET = (EditText) v.findViewById(R.id.close_date_to_et);
        toCloseDateET.setInputType(InputType.TYPE_NULL);
        minPercentageET = (EditText) v.findViewById(R.id.min_percentage_et);
        maxPercentageET = (EditText) v.findViewById(R.id.max_percentage_et);
        rentingSPN = (MaterialBetterSpinner) v.findViewById(R.id.renting_sp);
        nextActionSPN = (MaterialBetterSpinner) v.findViewById(R.id.next_action_sp);
        fromNextActionDateET = (EditText) v.findViewById(R.id.next_action_date_from_et);
        fromNextActionDateET.setInputType(InputType.TYPE_NULL);
        toNextActionDateET = (EditText) v.findViewById(R.id.next_action_to_et);
        toNextActionDateET.setInputType(InputType.TYPE_NULL);
        filterBTN = (Button) v.findViewById(R.id.filter_btn);
        cancelBTN = (Button) v.findViewById(R.id.cancel_btn);
    }

    private void initOnClickListeners() {
        filterBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same confirmation flow as the save item, but here filter() hands the filter back
                // to the caller and closes the screen.
                if(getFilterWarnings()) {
                    CLBAlerts.showYesNoAlertWithListener(getContext(), "Advertencia", "¿Desea continuar aún habiendo errores?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            filter();
                        }
                    });
                } else {
                    filter();
                }
            }
        });

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also reports RESULT_OK, but with null data, so the caller can tell it
                // apart from filter() only by the absent "opportunityFilter" extra.
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();
            }
        });

        fromCloseDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any error shown on the field before the picker opens over it.
                fromCloseDateET.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                // The picker opens at the date last chosen for this field. Before any choice, that
                // is the date restored by fillForm, or else the time the fragment was created. The
                // neutral Reset button clears the text but not the calendar.
                DatePickerDialog dpd = new DatePickerDialog(getContext(), closeDateFromDP,
                        closeDateFromCalendar.get(Calendar.YEAR),
                        closeDateFromCalendar.get(Calendar.MONTH),
                        closeDateFromCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", closeDateFromReset);
                dpd.show();
            }
        });

        // The other three date fields repeat this pattern, each with its own calendar, set
        // listener and reset listener.
        toCloseDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCloseDateET.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                DatePickerDialog dpd = new DatePickerDialog(getContext(), closeDateToDP,
                        closeDateToCalendar.get(Calendar.YEAR),
                        closeDateToCalendar.get(Calendar.MONTH),
                        closeDateToCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", closeDateToReset);
                dpd.show();
            }
        });

        fromNextActionDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromNextActionDateET.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                DatePickerDialog dpd = new DatePickerDialog(getContext(), nextActionDateFromDP,
                        nextActionDateFromCalendar.get(Calendar.YEAR),
                        nextActionDateFromCalendar.get(Calendar.MONTH),
                        nextActionDateFromCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", nextActionDateFromReset);
                dpd.show();
            }
        });

        toNextActionDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNextActionDateET.setError(null);
                HideKeyboard.hideSoftKeyboard(getActivity());
                DatePickerDialog dpd = new DatePickerDialog(getContext(), nextActionDateToDP,
                        nextActionDateToCalendar.get(Calendar.YEAR),
                        nextActionDateToCalendar.get(Calendar.MONTH),
                        nextActionDateToCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", nextActionDateToReset);
                dpd.show();
            }
        });
    }

    /**
     * Builds every adapter. The four fixed spinners follow one pattern, while the family and
     * product dropdowns are built from productos and are linked through the family pick listener.
     */
    private void initSpinners() {
        // Each dropdown gets the same grey hint and underline colours and the app's primary
        // colour.
        weeklyCloseSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        weeklyCloseSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        weeklyCloseSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<String> items = new ArrayList<>();
        // The placeholder goes ahead of the resource items. Its exact text is matched in
        // spinnerWatcherTW, so the two strings must change together.
        items.add("Cierre semanal");
        items.addAll(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.weekly_close_items))));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items);

        weeklyCloseSPN.setAdapter(arrayAdapter);

        nbbiSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        nbbiSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        nbbiSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<String> nbbi = new ArrayList<>();
        nbbi.add("NB-BI");
        nbbi.addAll(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.nbbi_items))));
        ArrayAdapter<String> nbbiAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, nbbi);

        nbbiSPN.setAdapter(nbbiAdapter);

        rentingSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        rentingSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        rentingSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<String> renting = new ArrayList<>();
        renting.add("Renting");
        renting.addAll(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.renting_items))));
        ArrayAdapter<String> rentingAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, renting);

        rentingSPN.setAdapter(rentingAdapter);

        nextActionSPN.setHintTextColor(getResources().getColor(R.color.colorGrey));
        nextActionSPN.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        nextActionSPN.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<String> nextAction = new ArrayList<>();
        nextAction.add("Próxima acción");
        nextAction.addAll(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.next_action_items))));
        ArrayAdapter<String> nextActionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, nextAction);

        nextActionSPN.setAdapter(nextActionAdapter);

        familyET.setHintTextColor(getResources().getColor(R.color.colorGrey));
        familyET.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        familyET.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<String> familias = new ArrayList<>();

        // No placeholder here, so dropdown position i is index i in productos.
        for(int i = 0; i < productos.size(); i++) {
            familias.add(productos.get(i).getNombre());
        }

        ArrayAdapter<String> familiasAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, familias);

        familyET.setAdapter(familiasAdapter);
        // Picking a family replaces the product dropdown with that family's categories and clears
        // the product picked before. famPos records the family, so the product listener can look
        // up the same list.
        familyET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // fillForm calls this listener with null adapterView and view, so the body must
                // rely only on the position i.
                ArrayList<String> pro = new ArrayList<String>();

                // Category names are added in list order, so position j in the product dropdown is
                // category j of this family.
                for(int j = 0; j < productos.get(i).getCategorias().size(); j++) {
                    pro.add(productos.get(i).getCategorias().get(j).getNombre());
                }

                // The family id is held as a string and must parse as a long, or the pick throws
                // NumberFormatException.
                famPKID = Long.parseLong(productos.get(i).getProductoFamiliaPKId());
                famPos = i;
                prodPKID = 0;
                // Clearing the text together with prodPKID stops the product field from still
                // naming a category of the previous family.
                productET.setText("");

                ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, pro);
                productET.setAdapter(proAdapter);
            }
        });

        productET.setHintTextColor(getResources().getColor(R.color.colorGrey));
        productET.setUnderlineColor(getResources().getColor(R.color.colorGrey));
        productET.setPrimaryColor(getResources().getColor(R.color.colorPrimary));

        ArrayList<String> productNames = new ArrayList<String>();
        // A single empty entry until a family is picked, so the product dropdown is never empty.
        productNames.add("");

        ArrayAdapter<String> productosAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, productNames);

        productET.setAdapter(productosAdapter);

        productET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the categories of the family at famPos, in the same order
                // they were added to the adapter. Before a family is picked, the single empty
                // entry picks no product.
                prodPKID = famPKID == 0 ? 0 : Long.parseLong(productos.get(famPos).getCategorias().get(i).getProductoCategoriaPKId());
                String item = adapterView.getItemAtPosition(i).toString();
                // The toast only echoes the picked name; it has no effect on the filter.
                Toast.makeText(getContext(), item, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Gives each date field a second way to open its picker: gaining focus, as well as a click.
     * Each body matches the click listener of the same field.
     */
    private void initOnFocusListeners() {
         fromCloseDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                     fromCloseDateET.setError(null);
                     HideKeyboard.hideSoftKeyboard(getActivity());
                     DatePickerDialog dpd = new DatePickerDialog(getContext(), closeDateFromDP,
                             closeDateFromCalendar.get(Calendar.YEAR),
                             closeDateFromCalendar.get(Calendar.MONTH),
                             closeDateFromCalendar.get(Calendar.DAY_OF_MONTH));
                     dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", closeDateFromReset);
                     dpd.show();
                 }
             }
         });

        toCloseDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    toCloseDateET.setError(null);
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    DatePickerDialog dpd = new DatePickerDialog(getContext(), closeDateToDP,
                            closeDateToCalendar.get(Calendar.YEAR),
                            closeDateToCalendar.get(Calendar.MONTH),
                            closeDateToCalendar.get(Calendar.DAY_OF_MONTH));
                    dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", closeDateToReset);
                    dpd.show();
                }
            }
        });

        fromNextActionDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fromNextActionDateET.setError(null);
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    DatePickerDialog dpd = new DatePickerDialog(getContext(), nextActionDateFromDP,
                            nextActionDateFromCalendar.get(Calendar.YEAR),
                            nextActionDateFromCalendar.get(Calendar.MONTH),
                            nextActionDateFromCalendar.get(Calendar.DAY_OF_MONTH));
                    dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", nextActionDateFromReset);
                    dpd.show();
                }
            }
        });

        toNextActionDateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    toNextActionDateET.setError(null);
                    HideKeyboard.hideSoftKeyboard(getActivity());
                    DatePickerDialog dpd = new DatePickerDialog(getContext(), nextActionDateToDP,
                            nextActionDateToCalendar.get(Calendar.YEAR),
                            nextActionDateToCalendar.get(Calendar.MONTH),
                            nextActionDateToCalendar.get(Calendar.DAY_OF_MONTH));
                    dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Reset", nextActionDateToReset);
                    dpd.show();
                }
            }
        });
    }

    private void initTextWatcher() {
        // One watcher serves all four spinners and checks all four of them on every change, so it
        // needs no way to tell which spinner fired.
        weeklyCloseSPN.addTextChangedListener(spinnerWatcherTW);
        nbbiSPN.addTextChangedListener(spinnerWatcherTW);
        rentingSPN.addTextChangedListener(spinnerWatcherTW);
        nextActionSPN.addTextChangedListener(spinnerWatcherTW);
    }

    private void fillForm() {
        // Stored values go straight back into the fields. A spinner value equal to its placeholder
        // is emptied by the watcher that is already attached.
        nbbiSPN.setText(oppFilter.getNbbi());
        weeklyCloseSPN.setText(oppFilter.getWeeklyClose());
        minTotalET.setText(oppFilter.getMinTotal());
        maxTotalET.setText(oppFilter.getMaxTotal());
        minTotalRecET.setText(oppFilter.getMinTotalRec());
        maxTotalRecET.setText(oppFilter.getMaxTotalRec());
        productET.setText(oppFilter.getProduct());
        fromCloseDateET.setText(oppFilter.getFromCloseDate());
        toCloseDateET.setText(oppFilter.getToCloseDate());
        minPercentageET.setText(oppFilter.getMinPercentage());
        maxPercentageET.setText(oppFilter.getMaxPercentage());
        rentingSPN.setText(oppFilter.getRenting());
        nextActionSPN.setText(oppFilter.getNextAction());
        fromNextActionDateET.setText(oppFilter.getFromNextActionDate());
        toNextActionDateET.setText(oppFilter.getToNextActionDate());

        // The pickers open at the restored dates, and the range checks compare them.
        restoreDate(closeDateFromCalendar, oppFilter.getFromCloseDate());
        restoreDate(closeDateToCalendar, oppFilter.getToCloseDate());
        restoreDate(nextActionDateFromCalendar, oppFilter.getFromNextActionDate());
        restoreDate(nextActionDateToCalendar, oppFilter.getToNextActionDate());

        // Family and product are restored by matching stored ids, as a pick in their dropdowns
        // would set them. A family match replaces the product text set from getProduct() above
        // with the matched product's name, or clears it. With no family match, both texts stay as
        // set earlier and both ids stay 0.
        for(int i = 0; i < productos.size(); i++) {
            // Catalogue ids are strings and the stored id is a long, so the stored id is compared
            // as its decimal text. For example, a stored 12 matches "12" but not "012".
            if(productos.get(i).getProductoFamiliaPKId().equals(String.valueOf(oppFilter.getFamiliaPKID()))) {
                familyET.setText(productos.get(i).getNombre());
                // Running the pick listener rebuilds the product dropdown and sets famPKID and
                // famPos exactly as a real pick would.
                familyET.getOnItemClickListener().onItemClick(null, null, i, i);
                for(int j = 0; j < productos.get(i).getCategorias().size(); j++) {
                    if(productos.get(i).getCategorias().get(j).getProductoCategoriaPKId().equals(String.valueOf(oppFilter.getProductoPKID()))) {
                        productET.setText(productos.get(i).getCategorias().get(j).getNombre());
                        // Set from the stored filter, whose value equals the matched category's
                        // id.
                        prodPKID = oppFilter.getProductoPKID();
                    }
                }
            }
        }
    }

    /**
     * Sets the calendar to the day of a "dd/MM/yyyy" field text, keeping its time of day as the
     * pickers do. An empty text leaves the calendar as it is.
     */
    private void restoreDate(Calendar calendar, String date) {
        try {
            // Parses into a separate calendar so that only year, month and day are copied.
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the
            // next month rather than failing.
            Calendar restored = Calendar.getInstance();
            restored.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date));
            calendar.set(restored.get(Calendar.YEAR), restored.get(Calendar.MONTH), restored.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            // Nothing to restore.
        }
    }

    // Selecting a spinner's placeholder entry clears the field
    private TextWatcher spinnerWatcherTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Setting the text from inside afterTextChanged re-enters this watcher. The second
            // pass finds no placeholder, so the recursion stops after one level.
            if (weeklyCloseSPN.getText().toString().equals("Cierre semanal")) {
                weeklyCloseSPN.setText("");
            }

            if (nbbiSPN.getText().toString().equals("NB-BI")) {
                nbbiSPN.setText("");
            }

            if (rentingSPN.getText().toString().equals("Renting")) {
                rentingSPN.setText("");
            }

            if (nextActionSPN.getText().toString().equals("Próxima acción")) {
                nextActionSPN.setText("");
            }
        }
    };

    /**
     * The field texts and focus are reset, with the family and product ids. The date calendars
     * keep their values, and nothing is saved until Save is chosen.
     */
    private void resetFilter() {
        // Setting each spinner to empty text passes through spinnerWatcherTW without effect.
        nbbiSPN.setText("");
        nbbiSPN.clearFocus();
        weeklyCloseSPN.setText("");
        weeklyCloseSPN.clearFocus();
        minTotalET.setText("");
        minTotalET.clearFocus();
        maxTotalET.setText("");
        maxTotalET.clearFocus();
        minTotalRecET.setText("");
        minTotalRecET.clearFocus();
        maxTotalRecET.setText("");
        maxTotalRecET.clearFocus();
        productET.setText("");
        productET.clearFocus();
        familyET.setText("");
        familyET.clearFocus();
        // The product dropdown keeps the last family's categories and famPos is not cleared. With
        // famPKID back at 0, though, any product pick now yields a prodPKID of 0.
        famPKID = 0;
        prodPKID = 0;
        fromCloseDateET.setText("");
        fromCloseDateET.clearFocus();
        toCloseDateET.setText("");
        toCloseDateET.clearFocus();
        minPercentageET.setText("");
        minPercentageET.clearFocus();
        maxPercentageET.setText("");
        maxPercentageET.clearFocus();
        rentingSPN.setText("");
        rentingSPN.clearFocus();
        nextActionSPN.setText("");
        nextActionSPN.clearFocus();
        fromNextActionDateET.setText("");
        fromNextActionDateET.clearFocus();
        toNextActionDateET.setText("");
        toNextActionDateET.clearFocus();
    }

    /**
     * Each calendar starts at the moment the fragment is created, and fillForm and the pickers set
     * only year, month and day. The time of day stays fixed from that moment. Because the "from"
     * calendars are initialised before their "to" partners, picking the same day for both ends is
     * not flagged as out of order.
     */
    Calendar closeDateFromCalendar = Calendar.getInstance();
    /**
     * Writes only year, month and day, then leaves the range check and the formatting of the text
     * to the label update.
     */
    DatePickerDialog.OnDateSetListener closeDateFromDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            closeDateFromCalendar.set(Calendar.YEAR, y);
            closeDateFromCalendar.set(Calendar.MONTH, m);
            closeDateFromCalendar.set(Calendar.DAY_OF_MONTH, d);
            updateCloseDateFromLabel();
        }
    };
    DialogInterface.OnClickListener closeDateFromReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            fromCloseDateET.setText("");
        }
    };

    /**
     * The close-date end keeps a calendar and listeners that mirror the start ones above.
     */
    Calendar closeDateToCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener closeDateToDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            closeDateToCalendar.set(Calendar.YEAR, y);
            closeDateToCalendar.set(Calendar.MONTH, m);
            closeDateToCalendar.set(Calendar.DAY_OF_MONTH, d);
            updateCloseDateToLabel();
        }
    };
    DialogInterface.OnClickListener closeDateToReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            toCloseDateET.setText("");
        }
    };

    /**
     * The next-action date range is built the same way as the close-date range.
     */
    Calendar nextActionDateFromCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener nextActionDateFromDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            nextActionDateFromCalendar.set(Calendar.YEAR, y);
            nextActionDateFromCalendar.set(Calendar.MONTH, m);
            nextActionDateFromCalendar.set(Calendar.DAY_OF_MONTH, d);
            updateNextActionDateFromLabel();
        }
    };
    DialogInterface.OnClickListener nextActionDateFromReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            fromNextActionDateET.setText("");
        }
    };

    Calendar nextActionDateToCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener nextActionDateToDP = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            nextActionDateToCalendar.set(Calendar.YEAR, y);
            nextActionDateToCalendar.set(Calendar.MONTH, m);
            nextActionDateToCalendar.set(Calendar.DAY_OF_MONTH, d);
            updateNextActionDateToLabel();
        }
    };
    DialogInterface.OnClickListener nextActionDateToReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            toNextActionDateET.setText("");
        }
    };

    /**
     * Each label update keeps the field text consistent with its range partner. It writes the
     * formatted date only when the new value does not invert the range.
     */
    private void updateCloseDateFromLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());

        // The check applies only when the other end has text. For example, with the end on the
        // 10th, picking the 15th as start shows the alert and leaves this field's text as it was,
        // while picking the 8th formats it into the field.
        if(!toCloseDateET.getText().toString().isEmpty() && closeDateFromCalendar.after(closeDateToCalendar)) {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha inicial no puede ser posterior a la fecha final.");
        } else {
            // Locale.US fixes the digits and separators, matching the pattern that restoreDate
            // parses.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            fromCloseDateET.setText(sdf.format(closeDateFromCalendar.getTime()));
            fromCloseDateET.setError(null);
        }
    }

    private void updateCloseDateToLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());

        // Mirror of the start check: the new end is compared with the start, so an end earlier
        // than the start is refused.
        if(!fromCloseDateET.getText().toString().isEmpty() && closeDateToCalendar.before(closeDateFromCalendar)) {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha final no puede ser anterior a la fecha inicial.");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            toCloseDateET.setText(sdf.format(closeDateToCalendar.getTime()));
            toCloseDateET.setError(null);
        }
    }

    private void updateNextActionDateFromLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());

        if(!toNextActionDateET.getText().toString().isEmpty() && nextActionDateFromCalendar.after(nextActionDateToCalendar)) {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha inicial no puede ser posterior a la fecha final.");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            fromNextActionDateET.setText(sdf.format(nextActionDateFromCalendar.getTime()));
            fromNextActionDateET.setError(null);
        }
    }

    private void updateNextActionDateToLabel() {
        HideKeyboard.hideSoftKeyboard(getActivity());

        // Same rule, applied to the next-action end date.
        if(!fromNextActionDateET.getText().toString().isEmpty() && nextActionDateToCalendar.before(nextActionDateFromCalendar)) {
            CLBAlerts.showSimpleAlert(getContext(), "Error", "La fecha inicial no puede ser posterior a la fecha final.");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            toNextActionDateET.setText(sdf.format(nextActionDateToCalendar.getTime()));
            toNextActionDateET.setError(null);
        }
    }

    /**
     * Every field is copied, empty text included, so a cleared field also clears the stored value.
     * The family name itself is not stored, only famPKID, which fillForm uses to find the family
     * again.
     */
    private void setOpportunityFilter() {
        oppFilter.setNbbi(nbbiSPN.getText().toString());
        oppFilter.setWeeklyClose(weeklyCloseSPN.getText().toString());
        oppFilter.setMinTotal(minTotalET.getText().toString());
        oppFilter.setMaxTotal(maxTotalET.getText().toString());
        oppFilter.setMinTotalRec(minTotalRecET.getText().toString());
        oppFilter.setMaxTotalRec(maxTotalRecET.getText().toString());
        oppFilter.setProduct(productET.getText().toString());
        oppFilter.setFromCloseDate(fromCloseDateET.getText().toString());
        oppFilter.setToCloseDate(toCloseDateET.getText().toString());
        oppFilter.setMinPercentage(minPercentageET.getText().toString());
        oppFilter.setMaxPercentage(maxPercentageET.getText().toString());
        oppFilter.setRenting(rentingSPN.getText().toString());
        oppFilter.setNextAction(nextActionSPN.getText().toString());
        oppFilter.setFromNextActionDate(fromNextActionDateET.getText().toString());
        oppFilter.setToNextActionDate(toNextActionDateET.getText().toString());
        oppFilter.setFamiliaPKID(famPKID);
        oppFilter.setProductoPKID(prodPKID);
    }

    /**
     * Returns true if a number field holds text that is not a plain number, such as "1,5" or a
     * lone ".", if any range is inverted or if a percentage lies outside 0 to 100. Only the
     * number fields get field errors. Date and percentage-bound problems only set the flag.
     */
    private boolean getFilterWarnings() {
        // Starts false and is only ever raised, so every check below runs and may add its own
        // field errors.
        boolean result = false;

        // Checks all six numeric fields before any comparison. Returning at the first bad one
        // means the Float.valueOf calls further down only ever see text that parses, and only that
        // first field gets an error.
        for (EditText number : new EditText[]{minTotalET, maxTotalET, minTotalRecET, maxTotalRecET, minPercentageET, maxPercentageET}) {
            try {
                if (!number.getText().toString().isEmpty()) {
                    // Parsed only as a test. Float.valueOf also accepts forms such as "1e2" or
                    // text with surrounding spaces.
                    Float.valueOf(number.getText().toString());
                }
            } catch (NumberFormatException e) {
                number.setError("Número no válido.");
                return true;
            }
        }

        // Calendar.before and after compare the same instants, so each date pair's two checks are
        // mirror images. They flag an inverted range only when both ends have text: an empty end
        // leaves the range open.
        if(!fromNextActionDateET.getText().toString().isEmpty() && !toNextActionDateET.getText().toString().isEmpty() && nextActionDateToCalendar.before(nextActionDateFromCalendar)) {
            result = true;
        }

        if(!toNextActionDateET.getText().toString().isEmpty() && !fromNextActionDateET.getText().toString().isEmpty() && nextActionDateFromCalendar.after(nextActionDateToCalendar)) {
            result = true;
        }

        if(!fromCloseDateET.getText().toString().isEmpty() && !toCloseDateET.getText().toString().isEmpty() && closeDateToCalendar.before(closeDateFromCalendar)) {
            result = true;
        }

        if(!toCloseDateET.getText().toString().isEmpty() && !fromCloseDateET.getText().toString().isEmpty() && closeDateFromCalendar.after(closeDateToCalendar)) {
            result = true;
        }

        // Equal bounds pass because the test is strictly greater. For example, min 500 with max
        // 100 puts the message on both fields, while 100 with 100 is accepted.
        if(!minTotalET.getText().toString().isEmpty() && !maxTotalET.getText().toString().isEmpty()) {
            if(Float.valueOf(minTotalET.getText().toString()) > Float.valueOf(maxTotalET.getText().toString())) {
                minTotalET.setError("El total mínimo tiene que ser menor al total máximo.");
                maxTotalET.setError("El total mínimo tiene que ser menor al total máximo.");
                result = true;
            }
        }

        if(!minTotalRecET.getText().toString().isEmpty() && !maxTotalRecET.getText().toString().isEmpty()) {
            if(Float.valueOf(minTotalRecET.getText().toString()) > Float.valueOf(maxTotalRecET.getText().toString())) {
                minTotalRecET.setError("El total rec. mínimo tiene que ser menor al total rec. máximo.");
                maxTotalRecET.setError("El total rec. mínimo tiene que ser menor al total rec. máximo.");
                result = true;
            }
        }

        // Percentages get this order check and also the 0 to 100 bounds below. For example, min
        // 150 with max 120 sets both field errors here, and the bound check raises the flag as
        // well.
        if(!minPercentageET.getText().toString().isEmpty() && !maxPercentageET.getText().toString().isEmpty()) {
            if(Float.valueOf(minPercentageET.getText().toString()) > Float.valueOf(maxPercentageET.getText().toString())) {
                minPercentageET.setError("El porcentaje mínimo tiene que ser menor al porcentaje máximo.");
                maxPercentageET.setError("El porcentaje mínimo tiene que ser menor al porcentaje máximo.");
                result = true;
            }
        }

        // The bounds are inclusive: 0 and 100 pass, while -1 or 100.5 raise the flag.
        if(!minPercentageET.getText().toString().isEmpty()) {
            float minPer = Float.valueOf(minPercentageET.getText().toString());

            if(minPer < 0 || minPer > 100) {
                result = true;
            }
        }

        if(!maxPercentageET.getText().toString().isEmpty()) {
            float maxPer = Float.valueOf(maxPercentageET.getText().toString());

            if(maxPer < 0 || maxPer > 100) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The caller must read the "opportunityFilter" extra. This path does not save the filter to
     * shared preferences.
     */
    private void filter() {
        // Copies the fields into oppFilter first, so that the extra carries the current form,
        // family and product ids included.
        setOpportunityFilter();
        Intent i = new Intent();
        i.putExtra("opportunityFilter", oppFilter);
        // setResult must come before finish so that the result reaches the caller when this
        // activity closes.
        getActivity().setResult(FilterMenu.RESULT_OK, i);
        getActivity().finish();
    }
}
