/*
 * Drives the opportunity form against the stub server and checks both the screen and the record
 * the server ends up holding. Each test signs in as the admin through the shared base class and
 * waits for the list to show two rows. From there it opens either a blank form with the add button
 * or an existing row. Saved records are read back by id with pipe, and every assertion on a save
 * is preceded by waitFor, because replies arrive asynchronously on the main looper.
 */
package com.garrevik.eqcomercial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrevik.eqcomercial.Activities.MainList.MainListActivity;
import com.garrevik.eqcomercial.Activities.Opportunity.OpportunityActivity;
import com.google.gson.JsonObject;
import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.Model.CLBOpportunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpportunityTest extends ServerTestSupport {

    /**
     * Set by openNew or by each test through openList, and read by openRow and by the final
     * row-count check, so openRow needs it assigned first.
     */
    private MainListActivity list;

    /** Taps the row at the position as shown, which opens it. */
    private OpportunityActivity openRow(int position) {
        // row binds a fresh view holder for the position the way the adapter does, so the click
        // reaches the row's own listener without a laid-out list.
        row(list.findViewById(R.id.recycleView), position).performClick();
        return openStartedBy(list, OpportunityActivity.class);
    }

    /**
     * The new form is reached only after the list has loaded its two rows, so list is non-null for
     * later checks.
     */
    private OpportunityActivity openNew() throws Exception {
        list = openList(ADMIN, ADMIN_PASSWORD, 2);
        list.findViewById(R.id.addBenefit).performClick();
        return openStartedBy(list, OpportunityActivity.class);
    }

    private static String text(OpportunityActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewOpportunityIsCreatedOnTheServerAndShowsInTheList() throws Exception {
        // A blank form starts with no client and the lowest percentage step already chosen.
        OpportunityActivity form = openNew();
        assertEquals("", text(form, R.id.client_et));
        assertEquals("0 Primera Interacción", text(form, R.id.percentage_et));
        pick(form, R.id.client_et, 1);
        type(form, R.id.soft_et, "1000");
        type(form, R.id.service_et, "250");
        type(form, R.id.others_et, "50");
        type(form, R.id.mantle_et, "100");
        type(form, R.id.cloud_et, "10");
        type(form, R.id.susc_ol_mes_et, "5");
        // The expected 1300.0 equals 1000 + 250 + 50, and the expected 60.0 equals 5 × 12, so only
        // the first three amounts go into the total.
        assertEquals("1300.0", text(form, R.id.total_et));
        assertEquals("60.0", text(form, R.id.susc_ol_ann_et));
        assertEquals("280.0", text(form, R.id.total_rec_et));
        pick(form, R.id.familia_et, 1);
        pick(form, R.id.product_et, 0);
        pickDate(form, R.id.close_date_et, 2030, 5, 1);
        pickDate(form, R.id.next_action_date_et, 2030, 4, 1);
        // DatePicker months are zero-based, so month 5 with day 1 becomes 01/06/2030.
        assertEquals("01/06/2030", text(form, R.id.close_date_et));

        form.findViewById(R.id.button_do).performClick();
        waitFor("the save", () -> "¿Desea seguir editando la oportunidad?".equals(latestAlertMessage()));
        // The first save is expected to store the record at id 2000.
        JsonObject created = pipe(2000);
        assertEquals("Bodegas Norte", created.get("cliente").getAsString());
        assertEquals("502", created.get("clientePKId").getAsString());
        assertEquals("Editando", created.get("status").getAsString());
        assertEquals(302, created.get("productoFamiliaPKId").getAsLong());
        assertEquals(403, created.get("productoCategoriaPKId").getAsLong());
        // Only the leading step number and a space of "0 Primera Interacción" are expected to
        // reach the server.
        assertEquals("0 ", created.get("porcentaje").getAsString());
        assertEquals("1300.0", created.get("total").getAsString());

        // Keeping on editing turns the button into an update, so the next save must change record
        // 2000 rather than add another.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ACTUALIZAR", text(form, R.id.button_do));
        type(form, R.id.remark_et, "Segunda visita");
        form.findViewById(R.id.button_do).performClick();
        // pipe reads the server state again on each pass, so this loop also waits for the update
        // to land.
        waitFor("the update", () -> "Segunda visita".equals(pipe(2000).get("comentarios").getAsString()));
        // No id 2001 proves that the second save did not create a duplicate.
        assertNull(pipe(2001));

        waitFor("the question", () -> "¿Desea seguir editando la oportunidad?".equals(latestAlertMessage()));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        // A null request intent brings the list back without a result, and the list is then
        // expected to grow from two rows to three.
        finishTop(null);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        waitFor("the new row", () -> rows.getAdapter().getItemCount() == 3);
    }

    @Test
    public void saveChecksTheFormAndItsDatesBeforeSendingAnything() throws Exception {
        OpportunityActivity form = openNew();
        ((TextView) form.findViewById(R.id.percentage_et)).setText("");
        form.findViewById(R.id.button_do).performClick();
        assertEquals("La oportunitat está vacía, rellene algún campo antes de continuar.", latestAlertMessage());

        // Filling one field gets past the empty check, so the next save stops at the missing
        // next-action date and also marks the close date.
        type(form, R.id.contact_et, "Marta");
        form.findViewById(R.id.button_do).performClick();
        assertEquals("La fecha de próxima acción se tiene que rellenar.", latestAlertMessage());
        assertEquals("Fecha erronea", ((TextView) form.findViewById(R.id.close_date_et)).getError().toString());

        // A close date of 2020 before a next action of 2030 fails the ordering check.
        pickDate(form, R.id.close_date_et, 2020, 0, 1);
        pickDate(form, R.id.next_action_date_et, 2030, 0, 1);
        form.findViewById(R.id.button_do).performClick();
        assertEquals("La fecha de cierre no puede ser anterior a la fecha de próxima acción.", latestAlertMessage());
        // A 2019 next action is now before the close date but lies in the past, so the past-date
        // check fires instead.
        pickDate(form, R.id.next_action_date_et, 2019, 0, 1);
        form.findViewById(R.id.button_do).performClick();
        assertEquals("La fecha de próxima acción no puede ser anterior a la fecha actual.", latestAlertMessage());
        // After every refused save the button stays usable and no record 2000 exists.
        assertTrue(form.findViewById(R.id.button_do).isEnabled());
        assertNull(pipe(2000));
    }

    @Test
    public void anEditingOpportunityOpensFilledAndItsUpdateIsHeld() throws Exception {
        list = openList(ADMIN, ADMIN_PASSWORD, 2);
        OpportunityActivity form = openRow(0);
        assertEquals("Acme Industrial", text(form, R.id.client_et));
        assertEquals("ERP", text(form, R.id.familia_et));
        assertEquals("Licencias", text(form, R.id.product_et));
        assertEquals("Hojas de cálculo", text(form, R.id.softact));
        assertEquals("Integra Partners", text(form, R.id.partner));
        assertEquals("75 Proceso de cierre", text(form, R.id.percentage_et));
        assertEquals("Feria 2026", text(form, R.id.campaign));
        assertEquals("ACTUALIZAR", text(form, R.id.button_do));

        type(form, R.id.remark_et, "Firma en enero");
        type(form, R.id.soft_et, "2000");
        form.findViewById(R.id.button_do).performClick();
        waitFor("the question", () -> "¿Desea seguir editando la oportunidad?".equals(latestAlertMessage()));
        // Row 0 is expected to be record 1001, and the update is read back from the server.
        JsonObject updated = pipe(1001);
        assertEquals("Firma en enero", updated.get("comentarios").getAsString());
        // Only the software amount was changed, yet the total moves to 2300.0, so the row's other
        // summed amounts (300) are kept.
        assertEquals("2300.0", updated.get("total").getAsString());
        assertEquals(401, updated.get("productoCategoriaPKId").getAsLong());
        assertEquals(1, updated.get("userId").getAsLong());
        assertEquals(601, updated.get("campaignPKId").getAsLong());
        assertEquals("Feria 2026", updated.get("campaignName").getAsString());

        answer(DialogInterface.BUTTON_POSITIVE);
        // Clearing old alerts makes sure the message read next comes from the back press.
        ShadowAlertDialog.reset();
        form.onBackPressed();
        assertEquals("¿Está seguro que desea salir sin haber guardado los cambios?", latestAlertMessage());
        // Backing out only asks for confirmation, and the screen finishes only once it is
        // accepted.
        assertFalse(form.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRecreatedFormKeepsItsEditsAndItsDropDownsPickWhatTheyShow() throws Exception {
        list = openList(ADMIN, ADMIN_PASSWORD, 2);
        type(openRow(0), R.id.remark_et, "Sin guardar");
        // recreateTop rebuilds the form from its saved state, as after a rotation.
        OpportunityActivity form = recreateTop();
        assertEquals("Sin guardar", text(form, R.id.remark_et));
        // Exactly one back-stack entry shows that recreating the form does not stack a second copy
        // of its fragment.
        assertEquals(1, form.getSupportFragmentManager().getBackStackEntryCount());

        pick(form, R.id.product_et, 1);
        pick(form, R.id.campaign, 2);
        pick(form, R.id.softact, 2);
        pick(form, R.id.partner, 2);
        form.findViewById(R.id.button_do).performClick();
        waitFor("the question", () -> "¿Desea seguir editando la oportunidad?".equals(latestAlertMessage()));
        JsonObject updated = pipe(1001);
        assertEquals("Sin guardar", updated.get("comentarios").getAsString());
        assertEquals(402, updated.get("productoCategoriaPKId").getAsLong());
        // The test expects id 0 for the third entry of each of these three lists.
        assertEquals(0, updated.get("campaignPKId").getAsLong());
        assertEquals(0, updated.get("softwareActualPKId").getAsLong());
        assertEquals(0, updated.get("partnerPKId").getAsLong());
    }

    @Test
    public void aSaveThatCannotBeSentReportsItsError() throws Exception {
        list = openList(ADMIN, ADMIN_PASSWORD, 2);
        StringBuilder error = new StringBuilder();
        // The receiver is registered before the call so that the error broadcast cannot arrive
        // unheard.
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                error.append(((CLBError) intent.getSerializableExtra("LiferayCreateUpdateOpportunity")).getMessage());
            }
        }, new IntentFilter("LiferayCreateUpdateOpportunityError"));
        // The opportunity is built by hand and sent straight through the manager, bypassing the
        // form.
        CLBOpportunity opportunity = new CLBOpportunity();
        opportunity.setClientePKId("");
        CLBLiferayManager.getInstance().createUpdateOpportunity(list, opportunity);
        waitFor("the error", () -> error.length() > 0);
        // A failed send leaves the server without a new record.
        assertNull(pipe(2000));
    }

    @Test
    public void aWonOpportunityIsReadOnlyAndItsContactButtonsStartMailAndDial() throws Exception {
        list = openList(ADMIN, ADMIN_PASSWORD, 2);
        ((TextView) list.findViewById(R.id.status_sp)).setText("Ganado");
        OpportunityActivity form = openRow(0);
        assertEquals("Cristalería Sur", text(form, R.id.client_et));
        assertEquals("VOLVER", text(form, R.id.button_cancel));
        assertEquals(View.INVISIBLE, form.findViewById(R.id.button_do).getVisibility());
        assertFalse(form.findViewById(R.id.soft_et).isEnabled());

        form.findViewById(R.id.mail_btn).performClick();
        // The mail button starts a chooser, and the mail intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("compras@cristalería.example", mail.getData().getSchemeSpecificPart());
        form.findViewById(R.id.phone_btn).performClick();
        Intent dial = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600111222", dial.getData().toString());

        ((Button) form.findViewById(R.id.button_cancel)).performClick();
        assertTrue(form.isFinishing());
    }
}
