/*
 * Full-screen activity that shows one CLBDocument. newIntent packs the document into an Intent
 * extra, and onCreate reads it back, titles the toolbar with its file name and places a
 * ShowDocumentFragment built from it in fragment_container.
 */
package com.garrevik.eqcomercial.Activities.Opportunity.Documents.ShowDocument;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.garrevik.eqcomercial.Model.CLBDocument;
import com.garrevik.eqcomercial.R;

public class ShowDocument extends AppCompatActivity {


    private static final String EXTRA_DOCUMENT = "com.garrevik.eqcomercial.document";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_document);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ShowDocumentFragment fragment;

        // The extra is read under the key that newIntent writes, so the activity expects to be
        // started with an Intent built by newIntent that carries a document.
        CLBDocument document = (CLBDocument) getIntent().getSerializableExtra(EXTRA_DOCUMENT);
        fragment = ShowDocumentFragment.newInstance(document);
        toolbar.setTitle(document.getFileName());

        setSupportActionBar(toolbar);
        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            openFragment(fragment);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once rather than first popping the fragment transaction that
        // openFragment put on the back stack.
        finish();
    }

    public static Intent newIntent(Context context, CLBDocument document) {
        Intent i = new Intent(context, ShowDocument.class);
        i.putExtra(EXTRA_DOCUMENT, document);
        return i;
    }



    /**
     * Null is ignored; otherwise the fragment replaces whatever is in fragment_container.
     */
    public void openFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }

    }
}
