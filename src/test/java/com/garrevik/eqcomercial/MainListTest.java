package com.garrevik.eqcomercial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrevik.eqcomercial.Activities.FilterMenu.FilterMenu;
import com.garrevik.eqcomercial.Activities.MainList.MainListActivity;
import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Managers.CLBSharedPreferencesManager;
import com.garrevik.eqcomercial.Model.CLBCliente;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.Model.CLBOpportunityFilter;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainListTest extends ServerTestSupport {

    private static RecyclerView list(MainListActivity activity) {
        return activity.findViewById(R.id.recycleView);
    }

    private static void choose(MainListActivity activity, int spinner, String item) {
        ((MaterialBetterSpinner) activity.findViewById(spinner)).setText(item);
    }

    /** The rows the list shows, each bound as the list binds it. */
    private static List<View> rows(MainListActivity activity) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            rows.add(row(list(activity), i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> clients(MainListActivity activity) {
        List<String> clients = new ArrayList<>();
        for (View row : rows(activity)) {
            clients.add(text(row, R.id.cliente_tv) + " " + text(row, R.id.total_tv));
        }
        return clients;
    }

    @Test
    public void adminSeesTheCompanysOpportunitiesWithTheirColours() throws Exception {
        MainListActivity activity = openList(ADMIN, ADMIN_PASSWORD, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.employee_sp).getVisibility());
        choose(activity, R.id.status_sp, "Todos");
        List<View> rows = rows(activity);
        assertEquals(8, rows.size());
        int won = activity.getResources().getColor(R.color.colorWon);
        int lost = activity.getResources().getColor(R.color.colorLost);
        int warning = activity.getResources().getColor(R.color.colorWarning);
        int white = activity.getResources().getColor(R.color.colorWhite);
        View acme = rows.get(0);
        assertEquals("Acme Industrial", text(acme, R.id.cliente_tv));
        assertEquals("10/02/2030", text(acme, R.id.close_dae_tv));
        assertEquals("75%", text(acme, R.id.state_tv));
        assertEquals("Total: 1300.0", text(acme, R.id.total_tv));
        assertEquals("Total rec.: 280.0", text(acme, R.id.total_rec_tv));
        assertEquals(white, ((ColorDrawable) acme.findViewById(R.id.cell).getBackground()).getColor());
        assertEquals(View.GONE, acme.findViewById(R.id.warning_iv).getVisibility());
        assertEquals(won, ((ColorDrawable) rows.get(2).getBackground()).getColor());
        assertEquals(lost, ((ColorDrawable) rows.get(3).getBackground()).getColor());
        View overdue = rows.get(4);
        assertEquals(warning, ((ColorDrawable) overdue.getBackground()).getColor());
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.warning_iv).getVisibility());
    }

    @Test
    public void sellerSeesOnlyTheirOwnAndNoEmployeeSpinner() throws Exception {
        MainListActivity activity = openList(SELLER, SELLER_PASSWORD, 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.employee_sp).getVisibility());
        choose(activity, R.id.status_sp, "Todos");
        assertEquals(4, rows(activity).size());
        assertEquals("[Bodegas Norte Total: 3500.0, Distribuciones Este Total: 0.0, Cristalería Sur Total: 1500.0, Distribuciones Este Total: 700.0]",
                clients(activity).toString());
    }

    @Test
    public void clientsAndProductsLoadUnderTheirOwnNamesAndCopiesOfThemAreEqual() throws Exception {
        List<Object> productLists = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                productLists.addAll((List<?>) intent.getSerializableExtra("LiferayGetProdFamAndProdCatByCompanyId"));
            }
        }, new IntentFilter("LiferayGetProdFamAndProdCatByCompanyIdOk"));
        CLBLiferayManager manager = CLBLiferayManager.getInstance();
        List<CLBCliente> earlier = manager.getClie();
        openList(SELLER, SELLER_PASSWORD, 1);
        waitFor("the clients", () -> manager.getClie() != earlier);
        for (Object item : productLists) {
            assertTrue(item.getClass().getName(), item instanceof CLBProducto);
        }
        CLBCliente client = manager.getClie().get(0);
        assertEquals(client, new CLBCliente(client));
        assertEquals(client.hashCode(), new CLBCliente(client).hashCode());
        CLBProducto family = manager.getProds().get(0);
        assertEquals(family, new CLBProducto(family));
        assertEquals(family.hashCode(), new CLBProducto(family).hashCode());
    }

    @Test
    public void aSavedFilterNarrowsTheNextLoadToTheSellersOwn() throws Exception {
        CLBOpportunityFilter saved = new CLBOpportunityFilter();
        saved.setMinTotal("1000");
        CLBSharedPreferencesManager.getInstance().saveOpportunityFilter(org.robolectric.RuntimeEnvironment.getApplication(), saved);
        MainListActivity activity = openList(SELLER, SELLER_PASSWORD, 1);
        choose(activity, R.id.status_sp, "Todos");
        assertEquals("[Bodegas Norte Total: 3500.0, Cristalería Sur Total: 1500.0]", clients(activity).toString());
    }

    @Test
    public void searchSpinnersOrderAndReverseNarrowAndSortTheList() throws Exception {
        MainListActivity activity = openList(ADMIN, ADMIN_PASSWORD, 2);
        choose(activity, R.id.status_sp, "Todos");
        ((android.widget.SearchView) activity.findViewById(R.id.searchView)).setQuery("acme", false);
        assertEquals("[Acme Industrial Total: 1300.0, Acme Industrial Total: 800.0]", clients(activity).toString());
        ((android.widget.SearchView) activity.findViewById(R.id.searchView)).setQuery("", false);
        choose(activity, R.id.employee_sp, "Luis Pardo");
        choose(activity, R.id.status_sp, "Seguimiento");
        assertEquals("[Distribuciones Este Total: 0.0]", clients(activity).toString());
        choose(activity, R.id.status_sp, "Todos");
        choose(activity, R.id.order_by_sp, "Total");
        assertEquals("[Bodegas Norte Total: 3500.0, Cristalería Sur Total: 1500.0, Distribuciones Este Total: 700.0, Distribuciones Este Total: 0.0]",
                clients(activity).toString());
        activity.findViewById(R.id.reverse_btn).performClick();
        assertEquals("[Distribuciones Este Total: 0.0, Distribuciones Este Total: 700.0, Cristalería Sur Total: 1500.0, Bodegas Norte Total: 3500.0]",
                clients(activity).toString());
        choose(activity, R.id.employee_sp, "Empleado");
        assertEquals("", ((TextView) activity.findViewById(R.id.employee_sp)).getText().toString());
        assertEquals(8, rows(activity).size());
    }

    @Test
    public void swipingAnEditingRowMarksItWonAfterConfirmation() throws Exception {
        MainListActivity activity = openList(ADMIN, ADMIN_PASSWORD, 2);
        swipeAndTap(list(activity), 0, 1);
        assertEquals("¿Desea cambiar el estado de la oportunidad a Ganado?", latestAlertMessage());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor("the reload", () -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Ganado", pipe(1001).get("status").getAsString());
        assertEquals("[Bodegas Norte Total: 3500.0]", clients(activity).toString());
    }

    @Test
    public void swipingARowOffersLostAndOnlyOnEditingRows() throws Exception {
        MainListActivity activity = openList(ADMIN, ADMIN_PASSWORD, 2);
        swipeAndTap(list(activity), 1, 0);
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor("the reload", () -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Perdido", pipe(1005).get("status").getAsString());

        choose(activity, R.id.status_sp, "Todos");
        ShadowAlertDialog.reset();
        swipeAndTap(list(activity), 1, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void filterMenuReturnsAFilterThatReloadsTheListAndCanBeSaved() throws Exception {
        MainListActivity activity = openList(ADMIN, ADMIN_PASSWORD, 2);
        activity.findViewById(R.id.filter_btn).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        FilterMenu menu = openStartedBy(activity, FilterMenu.class);

        type(menu, R.id.min_total_et, ".");
        type(menu, R.id.max_total_et, ".");
        menu.findViewById(R.id.filter_btn).performClick();
        assertEquals("¿Desea continuar aún habiendo errores?", latestAlertMessage());
        assertEquals("Número no válido.", ((TextView) menu.findViewById(R.id.min_total_et)).getError().toString());
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);

        type(menu, R.id.min_total_et, "2000");
        type(menu, R.id.max_total_et, "1000");
        menu.findViewById(R.id.filter_btn).performClick();
        assertEquals("¿Desea continuar aún habiendo errores?", latestAlertMessage());
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);

        type(menu, R.id.max_total_et, "");
        shadowOf(menu).clickMenuItem(R.id.action_save);
        assertEquals("2000", CLBSharedPreferencesManager.getInstance().getOpportunityFilter(menu).getMinTotal());
        menu.findViewById(R.id.filter_btn).performClick();
        assertTrue(menu.isFinishing());
        CLBOpportunityFilter returned = (CLBOpportunityFilter) shadowOf(menu).getResultIntent().getSerializableExtra("opportunityFilter");
        assertEquals("2000", returned.getMinTotal());

        finishTop(request);
        choose(activity, R.id.status_sp, "Todos");
        waitFor("the filtered list", () -> list(activity).getAdapter().getItemCount() == 3);
        assertEquals("[Bodegas Norte Total: 5000.0, Cristalería Sur Total: 2100.0, Bodegas Norte Total: 3500.0]", clients(activity).toString());

        activity.findViewById(R.id.filter_btn).performClick();
        FilterMenu again = openStartedBy(activity, FilterMenu.class);
        assertEquals("2000", ((TextView) again.findViewById(R.id.min_total_et)).getText().toString());
        pick(again, R.id.familia_et, 0);
        shadowOf(again).clickMenuItem(R.id.action_reset);
        assertEquals("", ((TextView) again.findViewById(R.id.min_total_et)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.familia_et)).getText().toString());
        shadowOf(again).clickMenuItem(R.id.action_save);
        assertEquals(0, CLBSharedPreferencesManager.getInstance().getOpportunityFilter(again).getFamiliaPKID());
    }

    @Test
    public void aFilterReopensWithItsFamilyProductAndDates() throws Exception {
        MainListActivity activity = openList(ADMIN, ADMIN_PASSWORD, 2);
        activity.findViewById(R.id.filter_btn).performClick();
        Intent first = shadowOf(activity).peekNextStartedActivityForResult().intent;
        FilterMenu menu = openStartedBy(activity, FilterMenu.class);
        pick(menu, R.id.familia_et, 0);
        pick(menu, R.id.product_et, 1);
        pick(menu, R.id.familia_et, 1);
        assertEquals("", ((TextView) menu.findViewById(R.id.product_et)).getText().toString());
        pick(menu, R.id.product_et, 0);
        pickDate(menu, R.id.close_date_from_et, 2030, 4, 10);
        menu.findViewById(R.id.filter_btn).performClick();
        assertTrue(menu.isFinishing());
        finishTop(first);

        activity.findViewById(R.id.filter_btn).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        FilterMenu again = openStartedBy(activity, FilterMenu.class);
        assertEquals("CRM", ((TextView) again.findViewById(R.id.familia_et)).getText().toString());
        assertEquals("Suscripción", ((TextView) again.findViewById(R.id.product_et)).getText().toString());
        pickDate(again, R.id.close_date_to_et, 2030, 0, 1);
        assertEquals("La fecha final no puede ser anterior a la fecha inicial.", latestAlertMessage());
        ShadowAlertDialog.reset();
        again.findViewById(R.id.filter_btn).performClick();
        assertNull(latestAlertMessage());
        CLBOpportunityFilter returned = (CLBOpportunityFilter) shadowOf(again).getResultIntent().getSerializableExtra("opportunityFilter");
        assertEquals(302, returned.getFamiliaPKID());
        assertEquals(403, returned.getProductoPKID());
        assertEquals("10/05/2030", returned.getFromCloseDate());
        finishTop(request);
    }

    @Test
    public void filterMenuDateRangesRefuseAnEndBeforeTheStart() {
        FilterMenu menu = open(FilterMenu.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), new CLBOpportunityFilter(), new ArrayList<>()), FilterMenu.class);
        pickDate(menu, R.id.close_date_from_et, 2030, 4, 10);
        assertEquals("10/05/2030", ((TextView) menu.findViewById(R.id.close_date_from_et)).getText().toString());
        pickDate(menu, R.id.close_date_to_et, 2030, 0, 1);
        assertEquals("La fecha final no puede ser anterior a la fecha inicial.", latestAlertMessage());
        assertEquals("", ((TextView) menu.findViewById(R.id.close_date_to_et)).getText().toString());
        pickDate(menu, R.id.next_action_to_et, 2030, 0, 1);
        pickDate(menu, R.id.next_action_date_from_et, 2030, 4, 10);
        assertEquals("La fecha inicial no puede ser posterior a la fecha final.", latestAlertMessage());
        assertEquals("", ((TextView) menu.findViewById(R.id.next_action_date_from_et)).getText().toString());
    }
}
