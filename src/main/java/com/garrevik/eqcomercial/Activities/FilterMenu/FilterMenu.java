/*
 * Opens the opportunity-filter screen. newIntent puts a filter and a product list into extras. On
 * first creation, onCreate reads them back and passes them to FilterMenuFragment.newInstance, and
 * openFragment places the result in the container.
 */
package com.garrevik.eqcomercial.Activities.FilterMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.garrevik.eqcomercial.Model.CLBOpportunityFilter;
import com.garrevik.eqcomercial.Model.CLBProducto;
import com.garrevik.eqcomercial.R;

import java.util.ArrayList;

/**
 * Actvity para configurar filtos en el menu de filtro de oportunidades.
 */

public class FilterMenu extends AppCompatActivity {

    public static final String OPPORTUNITY_FILTER = "opportunityFilter";
    public static final int RESULT_OK = 1;
    public static final int RESULT_KO = -1;
    /**
     * Only newIntent writes these keys and only onCreate reads them, so callers should build the
     * intent with newIntent.
     */
    private static final String EXTRA_OPPORTUNITY_FILTER = "com.garrevik.eqcomercial.opportunityFilter";
    private static final String EXTRA_PRODUCTO = "com.garrevik.eqcomercial.productofamilia";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both extras come from newIntent. If the activity is started without them, the fragment
        // receives null. A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            openFragment(FilterMenuFragment.newInstance((CLBOpportunityFilter) getIntent()
                    .getSerializableExtra(EXTRA_OPPORTUNITY_FILTER), (ArrayList) getIntent()
                    .getSerializableExtra(EXTRA_PRODUCTO)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing directly skips popping the back-stack entry that openFragment adds. Back
        // therefore closes the screen instead of first removing the fragment and leaving an empty
        // container.
        finish();
    }

    /**
     * Both values are put as Serializable extras. A null filter or list is passed on and arrives
     * as null.
     */
    public static Intent newIntent(Context packageContext, final CLBOpportunityFilter opportunityFilter, ArrayList<CLBProducto> productos) {
        Intent intent = new Intent(packageContext, FilterMenu.class);
        intent.putExtra(EXTRA_OPPORTUNITY_FILTER, opportunityFilter);
        intent.putExtra(EXTRA_PRODUCTO, productos);
        return intent;
    }

    /**
     * A null fragment is ignored. Otherwise it replaces whatever is in fragment_container, and the
     * transaction is kept on the back stack without a name.
     */
    public void openFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

}
