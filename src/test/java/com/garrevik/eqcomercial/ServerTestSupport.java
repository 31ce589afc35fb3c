package com.garrevik.eqcomercial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevik.eqcomercial.Activities.Login.LoginActivity;
import com.garrevik.eqcomercial.Activities.MainList.MainListActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.PipelineServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement from its seed on a free port for each test, and drives the app
 * against it as a user would.
 */
public abstract class ServerTestSupport {

    protected static final String ADMIN = "ana@demo.example";
    protected static final String ADMIN_PASSWORD = "ana-pass";
    protected static final String SELLER = "luis@demo.example";
    protected static final String SELLER_PASSWORD = "luis-pass";

    protected PipelineServer server;
    protected String serverAddress;
    private ActivityController<?> top;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new PipelineServer(PipelineServer.DEFAULT_SEED);
        serverAddress = "127.0.0.1:" + server.start(0);
    }

    /** Closes every screen the test opened, so that none of them keeps listening. */
    @After
    public void stopServer() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Opens an activity as the one on top: the one opened before goes to the background (stopped),
     * as it would when the new one covers it, so only the top one receives the replies.
     */
    protected <T extends Activity> T open(Intent intent, Class<T> type) {
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        top = controller;
        opened.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(null, type);
    }

    /** Opens the activity the given one started last. */
    protected <T extends Activity> T openStartedBy(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(intent, type);
    }

    /**
     * Closes the screen on top as the user leaves it, and brings back the one below, handing it
     * the result when it had opened the closed one with the given intent.
     */
    protected void finishTop(Intent requestIntent) {
        ActivityController<?> finished = opened.remove(opened.size() - 1);
        finished.pause().stop().destroy();
        top = opened.get(opened.size() - 1);
        returnToTop(requestIntent, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
    }

    /** Brings the screen on top back to the front, handing it the result of what it had started. */
    protected void returnToTop(Intent requestIntent, int resultCode, Intent result) {
        top.start();
        if (requestIntent != null) {
            shadowOf(top.get()).receiveResult(requestIntent, resultCode, result);
        }
        top.resume();
    }

    /** The screen on top is built anew from its saved state, as after a rotation. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreateTop() {
        top.recreate();
        return (T) top.get();
    }

    /** Another app (a picker, the camera) covers the screen on top. */
    protected void leaveTop() {
        top.pause().stop();
    }

    /** Signs in and waits until the list shows the number of rows given. */
    protected MainListActivity openList(String user, String password, int rowsShown) throws Exception {
        MainListActivity list = signIn(user, password);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        waitFor("the opportunities", () -> rows.getAdapter().getItemCount() == rowsShown);
        return list;
    }

    /** The row of a list at the position, bound as the list binds it. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Chooses an item of a drop-down as a tap on it would: the tap focuses it, which lists all of
     * its items again whatever its text.
     */
    protected static void pick(Activity activity, int id, int position) throws InterruptedException {
        AutoCompleteTextView spinner = activity.findViewById(id);
        spinner.requestFocus();
        waitFor("the items", () -> spinner.getAdapter().getCount() > position);
        ListView items = new ListView(activity);
        items.setAdapter(spinner.getAdapter());
        spinner.setText(spinner.getAdapter().getItem(position).toString(), false);
        spinner.getOnItemClickListener().onItemClick(items, null, position, position);
    }

    /** Picks a date in the picker that the field opens. */
    protected static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the alert on screen. */
    protected static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swipes a row of the list as ItemTouchHelper reports a swipe, then taps the button it shows
     * at the given place, counted from the right (0: the rightmost).
     */
    protected static void swipeAndTap(RecyclerView list, int position, int buttonFromRight) throws Exception {
        layOut(list);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        callback.onSwiped(holder, ItemTouchHelper.LEFT);
        View row = holder.itemView;
        float buttonWidth = 80 * list.getResources().getDisplayMetrics().density;
        float x = row.getRight() - buttonWidth * (buttonFromRight + 0.5f);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, (row.getTop() + row.getBottom()) / 2f, 0));
    }

    /** Lays the list out on a phone-sized screen, so that its rows are there to touch. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** The opportunity as the server holds it now, or null when it has none with that id. */
    protected JsonObject pipe(long id) {
        for (JsonElement pipe : server.state().getAsJsonArray("pipes")) {
            if (pipe.getAsJsonObject().get("pipePKId").getAsLong() == id) {
                return pipe.getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while the replies come in. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Fills the login form with the debug server and taps the sign-in button. */
    protected LoginActivity fillLoginAndSignIn(String user, String password, boolean remember) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user, user);
        type(login, R.id.password, password);
        type(login, R.id.host, "demo");
        type(login, R.id.debugip, serverAddress);
        ((android.widget.Switch) login.findViewById(R.id.remember_pwd)).setChecked(remember);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /** Signs in from the login screen and opens the list it starts. */
    protected MainListActivity signIn(String user, String password) throws InterruptedException {
        LoginActivity login = fillLoginAndSignIn(user, password, false);
        waitFor("the list to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        return openStartedBy(login, MainListActivity.class);
    }
}
