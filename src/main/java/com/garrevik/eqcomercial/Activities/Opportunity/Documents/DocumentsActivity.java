/*
 * Hosts the documents screen for one opportunity. newIntent packs the opportunity into an extra,
 * onCreate hands it to a new DocumentsActivityFragment placed in the container, and
 * onActivityResult forwards every result to that fragment. The forwarding is needed because
 * DocumentDialogFragment starts the picker and camera from this activity, so their results land
 * here first.
 */
package com.garrevik.eqcomercial.Activities.Opportunity.Documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.garrevik.eqcomercial.Model.CLBOpportunity;
import com.garrevik.eqcomercial.R;

public class DocumentsActivity extends AppCompatActivity {

    /**
     * Fragment that receives forwarded results: either the one created in onCreate or the one the
     * system restored into the container.
     */
    DocumentsActivityFragment fragment;

    /**
     * Extra key written by newIntent and read back in onCreate.
     */
    private static final String EXTRA_DOCUMENTS = "com.garrevik.eqcomercial.documents";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        // A recreated activity keeps the fragment the system restored, which gets the results.
        if (savedInstanceState == null) {
            fragment = DocumentsActivityFragment.newInstance((CLBOpportunity) getIntent().getSerializableExtra(EXTRA_DOCUMENTS));

            openFragment(fragment);
        } else {
            fragment = (DocumentsActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }


    }

    @Override
    public void onBackPressed() {
        // Finishes the activity at once instead of popping the back stack, so the entry
        // openFragment adds is never undone into an empty container.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Send the data back to the fragment to work with it there.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Intent newIntent(Context packageContext, CLBOpportunity opportunity) {
        Intent intent = new Intent(packageContext, DocumentsActivity.class);
        // Stored as a Serializable, matching the getSerializableExtra cast in onCreate.
        intent.putExtra(EXTRA_DOCUMENTS, opportunity);
        return intent;
    }


    public void openFragment(Fragment fragment) {
        // A null fragment is ignored. Otherwise it replaces whatever is in the container, and the
        // transaction is added to the back stack.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }


}
