/*
 * Shows a dialog in which the user either picks a document or takes a photo to attach. Both
 * buttons start their request from the host activity, not from this fragment, so the results
 * arrive in the activity's onActivityResult under REQUEST_DOCUMENT or REQUEST_PHOTO. The dialog
 * stays open while the picker or camera runs; the caller closes it through dismissDialog once a
 * result comes back. The photo file name comes in through newInstance, so the camera writes to the
 * same file the caller reads afterwards.
 */
package com.garrevik.eqcomercial.Activities.Opportunity.Documents;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garrevik.eqcomercial.R;

import java.io.File;
import java.util.List;

public class DocumentDialogFragment extends DialogFragment{

    /**
     * Request codes shared with DocumentsActivityFragment, which compares the result's code
     * against them to choose between its picker and camera branches.
     */
    public final static int REQUEST_DOCUMENT = 11;
    public final static int REQUEST_PHOTO = 22;

    /**
     * Argument key for the photo file name. The name must be supplied through newInstance, or
     * onCreateDialog reads null here.
     */
    public static final String ARG_PHOTO_NAME = "arg_photo_name";

    /**
     * The dialog on screen, for dismissDialog. It is let go with the fragment's view, so it keeps
     * no closed activity alive, and a recreated fragment puts its own dialog here.
     */
    private static AlertDialog dialog;

    private Button selectDocumentBTN;
    private Button selectImageBTN;

    private String photoName;


    /**
     * The name travels in the arguments Bundle, so a recreated dialog still has it; a field set in
     * a constructor would be lost.
     */
    public static DocumentDialogFragment newInstance(String photo_name) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PHOTO_NAME, photo_name);
        DocumentDialogFragment fragment = new DocumentDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_select_doc, null);

        photoName = getArguments().getString(ARG_PHOTO_NAME);

        selectDocumentBTN = (Button) v.findViewById(R.id.select_document);
        selectDocumentBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abre un nuevo intent para escojer un archivo
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                // Started from the activity so the result reaches DocumentsActivity, which
                // forwards it to its fragment.
                getActivity().startActivityForResult(Intent.createChooser(intent, "Escoja un documento"), REQUEST_DOCUMENT);


            }
        });


        selectImageBTN = (Button) v.findViewById(R.id.take_photo);
        selectImageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file lives in the app's private files directory under the caller's name, so
                // the caller later finds it at the same path.
                File photoFile = new File(getActivity().getFilesDir(), photoName);
                // Camera apps cannot write to that private path directly, so they get a content
                // URI. The authority must match the one the caller uses to rebuild this URI.
                Uri photoUri = FileProvider.getUriForFile(getActivity(),
                        "com.garrevik.pipe.fileprovider",
                        photoFile);
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Each app that can handle the capture intent gets write access, since the user
                // may choose any of them; the caller revokes the grant when the photo arrives.
                List<ResolveInfo> cameraActivities = getActivity()
                        .getPackageManager()
                        .queryIntentActivities(captureImage,
                                PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo activity : cameraActivities) {
                    getActivity().grantUriPermission(activity.activityInfo.packageName,
                            photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                getActivity().startActivityForResult(captureImage, REQUEST_PHOTO);

            }
        });


        // Cancel has no listener, so it only closes the dialog. The built dialog is also kept in
        // the static field for dismissDialog.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Seleccionar documento")
                .setNegativeButton(android.R.string.cancel, null)
                .create();



        return  dialog;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared reference only while it still points at this fragment's dialog, so
        // tearing down an old instance does not drop a newer one's.
        if (dialog == getDialog()) {
            dialog = null;
        }
        super.onDestroyView();
    }

    public static void dismissDialog() {
        // Does nothing when no dialog is recorded, for example after its view was destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
