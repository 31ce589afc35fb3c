/*
 * Lists an opportunity's documents and lets the user add a picked file or a camera photo, or
 * delete one by swiping. The add button generates a photo name and opens DocumentDialogFragment;
 * the picker or camera result comes back through DocumentsActivity into onActivityResult, which
 * encodes the content as Base64 and sends it with CLBLiferayManager. The manager's outcomes come
 * back as local broadcasts: each success triggers a re-fetch of the opportunity, and that reply
 * replaces the opportunity and its documents and refreshes the list. The progress bar is shown
 * when a request goes out and hidden on refresh or on error. Receivers only listen between onStart
 * and onStop.
 */
package com.garrevik.eqcomercial.Activities.Opportunity.Documents;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.eqcomercial.Activities.Opportunity.Documents.ShowDocument.ShowDocument;
import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Model.CLBDocument;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.Model.CLBOpportunity;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;
import com.garrevik.eqcomercial.Utils.CLBDocumentManager;
import com.garrevik.eqcomercial.Utils.SwipeHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DocumentsActivityFragment extends Fragment {

    /**
     * Holds the whole serialized opportunity, not only its document list.
     */
    public static final String ARG_DOCUMENTS = "arg_documents";

    /**
     * Request code recorded with setTargetFragment when the source dialog is shown.
     */
    private static final int REQUEST_SELECT_DOC_DIALOG = 3;

    private static final String DIALOG_SELECT_SOURCE_FOR_DOC = "dialog_select_source_for_doc";

    /**
     * Saved-state key for photoName.
     */
    private static final String STATE_PHOTO_NAME = "state_photo_name";

    private RecyclerView recyclerView;
    /**
     * List the adapter shows; it is replaced wholesale when a re-fetched opportunity arrives.
     */
    private ArrayList<CLBDocument> documents;
    private recAdapter adapter;

    /**
     * Set on each tap of the add button, passed to the dialog, kept across recreation and read by
     * the photo branch to find the captured file.
     */
    private String photoName;

    /**
     * Its getPipePKId identifies the record that uploads and re-fetches target; replaced by the
     * re-fetch receiver.
     */
    private CLBOpportunity opportunity;

    private FloatingActionButton addDocumnet;

    private ProgressBar progressBar;


    public static DocumentsActivityFragment newInstance(CLBOpportunity opportunity) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_DOCUMENTS, opportunity);
        DocumentsActivityFragment fragment = new DocumentsActivityFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onStart() {
        // Registered here and removed in onStop, so broadcasts reach this fragment only while it
        // is started.
        registerNotifications();
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterNotifications();
        super.onStop();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The arguments must hold an opportunity, since getDocuments is called on it at once.
        opportunity = (CLBOpportunity) getArguments().getSerializable(ARG_DOCUMENTS);
        documents = opportunity.getDocuments();
        // The camera may outlive this screen: the photo's name comes back with the saved state.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString(STATE_PHOTO_NAME);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that after recreation the photo branch rebuilds the same file path the camera
        // wrote to.
        outState.putString(STATE_PHOTO_NAME, photoName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or an unknown request code matches neither branch and does nothing.
        if (resultCode == Activity.RESULT_OK
                && requestCode == DocumentDialogFragment.REQUEST_DOCUMENT) {

            Uri docUri = data.getData();

            // The dialog does not close itself when a button starts the picker, so it is closed
            // here once a result arrives.
            DocumentDialogFragment.dismissDialog();

            // Type, display name and Base64 content are all derived from the picked URI by
            // CLBDocumentManager.
            String mimeType =  CLBDocumentManager.getDocMimeType(getContext(), docUri);
            String fileName =  CLBDocumentManager.getDocFileName(getContext(), docUri);
            String encodedBase64 = CLBDocumentManager.encodeDocToBase64(getContext(), docUri);

            // Shown before sending; hidden by updateUserInterface after the re-fetch, or by an
            // error receiver.
            progressBar.setVisibility(View.VISIBLE);
            CLBLiferayManager liferayManager = CLBLiferayManager.getInstance();
            // The outcome is reported through the add-file broadcasts handled by the receivers
            // below, not by a return value.
            liferayManager.addFileBase64(getContext(), opportunity.getPipePKId(), encodedBase64, mimeType, fileName);



        }



        if (resultCode == Activity.RESULT_OK && requestCode == DocumentDialogFragment.REQUEST_PHOTO) {



            DocumentDialogFragment.dismissDialog();



            // Rebuilds the file the dialog pointed the camera at, using the current or restored
            // photoName.
            File photoFile = new File(getActivity().getFilesDir(), photoName);

            // Same authority as the dialog, so this is the URI the camera apps were granted.
            Uri photoUri = FileProvider.getUriForFile(getActivity(),
                    "com.garrevik.pipe.fileprovider",
                    photoFile);
           // The camera has finished writing, so the write access granted to camera apps is taken
           // back.
           getActivity().revokeUriPermission(photoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            try {

                Bitmap bitmap =  MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);

                // ExifInterface is given the file path and reads the orientation tag there; a
                // missing tag counts as ORIENTATION_NORMAL.
                ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                Matrix rotationMatrix = new Matrix();

                // Maps the tag to a clockwise angle; for example ORIENTATION_ROTATE_90 gives 90,
                // so a 4000x3000 bitmap comes out 3000x4000 after createBitmap.
                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationMatrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationMatrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationMatrix.setRotate(270);
                        break;

                    // Normal and any other value, flipped orientations included, leave the image
                    // unrotated.
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        rotationMatrix.setRotate(0);
                }




                // Bakes the rotation into the pixels, with filtering on, so the upload no longer
                // depends on the orientation tag.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        rotationMatrix, true);



                // Type and name come from the FileProvider URI, not from the re-encoded bitmap.
                String mimeType =  CLBDocumentManager.getDocMimeType(getContext(), photoUri);
                String fileName =  CLBDocumentManager.getDocFileName(getContext(), photoUri);


                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes the rotated bitmap as a JPEG at maximum quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                // Base64 turns each 3 bytes into 4 characters, so a 300,000-byte JPEG becomes
                // 400,000 characters, plus the line breaks DEFAULT inserts.
                String encodedBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                // Reached only after encoding succeeds, so a failure in the steps above leaves the
                // bar hidden.
                progressBar.setVisibility(View.VISIBLE);

                CLBLiferayManager liferayManager = CLBLiferayManager.getInstance();
                liferayManager.addFileBase64(getContext(), opportunity.getPipePKId(), encodedBase64, mimeType, fileName);


            } catch (Exception e) {
                e.printStackTrace();
                CLBAlerts.showSimpleAlert(getContext(), "Error", "No se ha podido enviar la imagen correctamente.");
            }


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents, container, false);
        // initView must come first: the listeners and the swipe setup use the button and list
        // fields it assigns.
        initView(view);
        initOnClickListeners();
        initSwipe();


        return view;
    }

    public void initOnClickListeners() {

        addDocumnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();

                Date d = Calendar.getInstance().getTime();
                // The time part uses h, the unpadded 12-hour hour, so a photo at 3:07:05 gets
                // 30705 after the date.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_hmss");
                String today = df.format(d);

                // Stored before the dialog opens so the photo branch and saved state use the same
                // name.
                photoName = "IMG_"+ today + ".jpg";

                DocumentDialogFragment dialog = DocumentDialogFragment.newInstance(photoName);
                dialog.setTargetFragment(DocumentsActivityFragment.this, REQUEST_SELECT_DOC_DIALOG);

                dialog.show(manager, DIALOG_SELECT_SOURCE_FOR_DOC);


            }
        });
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Built on the current list; updateUserInterface later hands it each replacement list.
        adapter = new recAdapter(documents);
        recyclerView.setAdapter(adapter);



        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        addDocumnet = (FloatingActionButton) view.findViewById(R.id.add_document);
    }


    /**
     * One list row; tapping it opens ShowDocument for the document last bound to it.
     */
    private class recHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView docNameTV;
        private ImageView docIconIV;

        private  CLBDocument document;


        private recHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.document_cell, parent, false));
            itemView.setOnClickListener(this);

            docNameTV = (TextView) itemView.findViewById(R.id.doc_name_tv);
            docIconIV = (ImageView) itemView.findViewById(R.id.doc_type_icon);
        }

        /**
         * Stores the document for onClick and picks the icon from CLBDocumentManager.isImage.
         */
        private void bind(CLBDocument document) {
            this.document = document;
            docNameTV.setText(document.getFileName());

            if (CLBDocumentManager.isImage(document)) {
                docIconIV.setImageResource(R.drawable.ic_action_image);
            }
            else {
                docIconIV.setImageResource(R.drawable.ic_action_file);
            }
        }


        @Override
        public void onClick(View v) {
            Log.d("/ListItem", "onClick");

            // Holders are reused, so this is whichever document was bound most recently.
            Intent i = ShowDocument.newIntent(getContext(), this.document);
            startActivity(i);

        }
    }

    /**
     * Keeps its own reference to the list, so reassigning the fragment's field alone does not
     * change what it shows; setDocuments must be called too.
     */
    private class recAdapter extends RecyclerView.Adapter<recHolder>  {

        private ArrayList<CLBDocument> documents;

        private recAdapter(ArrayList<CLBDocument> documents) {
            this.documents = documents;
        }

        @Override
        public recHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new recHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(recHolder holder, int position) {
            CLBDocument document = documents.get(position);
            holder.bind(document);

        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        /**
         * Refreshes the list by delegating to updateUserInterface.
         */
        private void reload() {

            updateUserInterface();

        }

        /**
         * Only swaps the reference; the caller must notify afterwards, as updateUserInterface
         * does.
         */
        public void setDocuments(ArrayList<CLBDocument>documents) {
            this.documents = documents;

        }

    }

    /**
     * Indexes the fragment's list, which after updateUserInterface is the same list the adapter
     * shows.
     */
    private CLBDocument getDocument(int index) {
        return  documents.get(index);
    }

    public void initSwipe() {
        // Adds a single delete button under each swiped row.
        SwipeHelper swipeHelper = new SwipeHelper(getActivity(), recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                // Captured when the button is created and used later in the confirmation callback
                // to find the document.
                final int position = viewHolder.getLayoutPosition();


                underlayButtons.add(new UnderlayButton(
                        "Eliminar",
                        0,
                        getResources().getColor(R.color.colorCancel),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.d("Swipe", "Eliminar");

                                // Asks for confirmation before any request is sent.
                                CLBAlerts.showYesNoAlertWithListener(getContext(),
                                        "Eliminar",
                                        "¿Desea eliminar el documento?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                CLBLiferayManager liferayManager = CLBLiferayManager.getInstance();
                                                // Deletes by file entry id; the result comes back
                                                // through the delete broadcasts.
                                                liferayManager.deleteFile(getContext(), getDocument(position).getFileEntryId());
                                            }
                                        });
                            }
                        }
                ));
            }
        };
    }




    /**
     * Pushes the current list into the list view and hides the progress bar; reached after a
     * successful re-fetch.
     */
    private void updateUserInterface() {


        // Creates and attaches an adapter if none exists yet; otherwise the existing one gets the
        // new list and redraws every row.
        if (adapter == null) {

            adapter = new recAdapter(documents);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setDocuments(documents);
            adapter.notifyDataSetChanged();
        }

        // Ocultamos el progressBar
        progressBar.setVisibility(View.GONE);


    }
    /**
     * Success triggers a re-fetch rather than a local insert, so the list shows the server's
     * current documents; the progress bar stays until that reply arrives.
     */
    private BroadcastReceiver mMessageReceiverAddFileOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){

            Toast.makeText(getContext(), "Documento añadido correctamente.", Toast.LENGTH_SHORT).show();

            CLBLiferayManager liferayManager = CLBLiferayManager.getInstance();
            liferayManager.getOpportunity(getContext(), opportunity.getPipePKId());

        }
    };

    private BroadcastReceiver mMessageReceiverAddFileError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){

            progressBar.setVisibility(View.GONE);

            // The error travels as a serialized CLBError under the add-file key.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayAddFile");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());

        }
    };

    /**
     * Same refresh path as an add: a toast, then a re-fetch of the opportunity.
     */
    private BroadcastReceiver mMessageReceiverDeleteFileOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){

           Toast.makeText(getContext(), "Documento eliminado correctamente.", Toast.LENGTH_SHORT).show();
           CLBLiferayManager liferayManager = CLBLiferayManager.getInstance();
           liferayManager.getOpportunity(getContext(), opportunity.getPipePKId());

        }
    };

    private BroadcastReceiver mMessageReceiverDeleteFileError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){

            progressBar.setVisibility(View.GONE);

            // Reads the CLBError under the delete key.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayDelete");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());

        }
    };

    private BroadcastReceiver mMessageReceiverGetOpportunityOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            // Replaces both the opportunity and the fragment's list; updateUserInterface then
            // hands the new list to the adapter.
            opportunity = (CLBOpportunity) intent.getSerializableExtra("LiferayGetOpportunity");
            documents = opportunity.getDocuments();

            updateUserInterface();

        }
    };

    private BroadcastReceiver mMessageReceiverGetOpportunityError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){

            progressBar.setVisibility(View.GONE);
            // Reads the CLBError under the same key the success receiver reads its opportunity
            // from.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayGetOpportunity");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());

        }
    };

    /**
     * Pairs each action name with one receiver; these same instances must be passed to
     * unregisterNotifications.
     */
    private void registerNotifications() {
        // Registramos los broadcast receivers
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverAddFileOK,
                new IntentFilter("LiferayAddFileOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverAddFileError,
                new IntentFilter("LiferayAddFileError"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverDeleteFileOK,
                new IntentFilter("LiferayDeleteOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverDeleteFileError,
                new IntentFilter("LiferayDeleteError"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetOpportunityOK,
                new IntentFilter("LiferayGetOpportunityOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverGetOpportunityError,
                new IntentFilter("LiferayGetOpportunityError"));

    }

    /**
     * Removes the six receivers registered in onStart, so broadcasts sent while the fragment is
     * stopped are not delivered.
     */
    private void unregisterNotifications() {
        // Borramos el registro de los broadcast receivers.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverAddFileOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverAddFileError);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverDeleteFileOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverDeleteFileError);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetOpportunityOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverGetOpportunityError);
    }
}
