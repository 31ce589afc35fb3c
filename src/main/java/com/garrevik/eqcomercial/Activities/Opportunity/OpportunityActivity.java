/*
 * Hosts the opportunity screen. It reads an opportunity, user, product and campaign lists from the
 * launching intent and hands them to OpportunityActivityFragment. Callers build that intent with
 * newIntent, whose extra keys must match those read in onCreate. isEditing decides whether back
 * asks for confirmation before closing. A new opportunity (a null extra) counts as editable, and
 * so does one whose status equals CLBStatus.EDITANDO ignoring case.
 */
package com.garrevik.eqcomercial.Activities.Opportunity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.garrevik.eqcomercial.Model.CLBCampaign;
import com.garrevik.eqcomercial.Model.CLBOpportunity;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.Model.CLBUserInfo;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;
import com.garrevik.eqcomercial.Utils.CLBStatus;

import java.util.ArrayList;

public class OpportunityActivity extends AppCompatActivity {

    /**
     * The keys are private, so newIntent is the only way to build an intent whose extras onCreate
     * can read.
     */
    private static final String EXTRA_USERS = "com.garrevik.eqcomercial.users";
    private static final String EXTRA_PRODUCTO = "com.garrevik.eqcomercial.productofamilia";
    private static final String EXTRA_CAMPAIGN = "com.garrevik.eqcomercial.campaign";
    private static final String EXTRA_OPPORTUNITY = "com.garrevik.eqcomercial.opportunity";

    public ArrayList<String> productoFam;
    /**
     * onCreate sets this; onBackPressed reads it to decide whether to confirm before finishing.
     */
    public boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These are unchecked casts. A missing extra yields null, which is passed on to the
        // fragment unchanged.
        ArrayList<CLBUserInfo> users = (ArrayList<CLBUserInfo>) getIntent().getSerializableExtra(EXTRA_USERS);
        ArrayList<CLBProducto> productos = (ArrayList<CLBProducto>) getIntent().getSerializableExtra(EXTRA_PRODUCTO);
        ArrayList<CLBCampaign> campaigns = (ArrayList<CLBCampaign>) getIntent().getSerializableExtra(EXTRA_CAMPAIGN);
        CLBOpportunity opportunity = (CLBOpportunity) getIntent().getSerializableExtra(EXTRA_OPPORTUNITY);

        // A null opportunity means a new record, which is editable. Otherwise both statuses are
        // upper-cased before comparing, so "editando" matches EDITANDO.
        if (opportunity == null){
            isEditing = true;
        } else
            isEditing = opportunity.getStatus().toUpperCase().equals(CLBStatus.EDITANDO.toUpperCase()) ;

        // A recreated activity keeps the fragment the system restored, with its unsaved edits.
        if (savedInstanceState == null) {
            openFragment(OpportunityActivityFragment.newInstance(opportunity,users,productos,campaigns));
        }
    }

    @Override
    public void onBackPressed() {
        if (isEditing) {
            // Back never pops the fragment back stack here: it either finishes at once or, while
            // editing, finishes only through the listener given to the yes/no alert.
            CLBAlerts.showYesNoAlertWithListener(this, "Aviso", "¿Está seguro que desea salir sin haber guardado los cambios?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_opportunity, menu);
        return true;
    }

    /**
     * The opportunity and the three lists travel as Serializable extras and must be serializable
     * for the intent to carry them.
     */
    public static Intent newIntent(Context packageContext, CLBOpportunity opportunity, ArrayList<CLBUserInfo> users, ArrayList<CLBProducto> productos, ArrayList<CLBCampaign> campaigns) {
        Intent intent = new Intent(packageContext, OpportunityActivity.class);
        intent.putExtra(EXTRA_OPPORTUNITY, opportunity);
        intent.putExtra(EXTRA_USERS, users);
        intent.putExtra(EXTRA_PRODUCTO, productos);
        intent.putExtra(EXTRA_CAMPAIGN, campaigns);
        return intent;
    }

    public void openFragment(Fragment fragment) {
        // A null fragment is ignored and no transaction is made.
        if (fragment != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            // Because onBackPressed is overridden to finish the activity, this back stack entry is
            // not popped by the back key.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
