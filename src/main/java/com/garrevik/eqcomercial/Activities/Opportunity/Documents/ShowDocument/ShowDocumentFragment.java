/*
 * Shows a downloaded document either as a zoomable image or as a PDF. onCreateView makes one of
 * the two views visible, chosen by CLBDocumentManager.isImage, and starts a Base64 download
 * through CLBLiferayManager. The result comes back as a local broadcast, received only between
 * onStart and onStop. On success the text is decoded into contrato.pdf in the app's files
 * directory and loaded into the visible view; on error the CLBError message is shown. The progress
 * bar stays visible from onCreateView until either receiver runs.
 */
package com.garrevik.eqcomercial.Activities.Opportunity.Documents.ShowDocument;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garrevik.eqcomercial.Managers.CLBLiferayManager;
import com.garrevik.eqcomercial.Model.CLBDocument;
import com.garrevik.eqcomercial.Model.CLBDocumentBase64;
import com.garrevik.eqcomercial.Model.CLBError;
import com.garrevik.eqcomercial.R;
import com.garrevik.eqcomercial.Utils.CLBAlerts;
import com.garrevik.eqcomercial.Utils.CLBDocumentManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;

public class ShowDocumentFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {

    public static final String ARG_DOCUMENT = "arg_documents";

    private CLBDocument document;
    private CLBDocumentBase64 docBase64;
    /**
     * Last page index that pdfView reported through onPageChanged; it starts at 0, the page that
     * setPDF opens on.
     */
    Integer pageNumber = 0;

    private ProgressBar progressBar;
    private PDFView pdfView;
    private PhotoView imageView;


    /**
     * The document travels in the arguments Bundle, so onCreate can read it under ARG_DOCUMENT and
     * the system can hand it back when it recreates the fragment.
     */
    public static ShowDocumentFragment newInstance(CLBDocument document) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT, document);

        ShowDocumentFragment fragment = new ShowDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Construccion del fragmento
    @Override
    public void onStart() {
        // The receivers are added here and removed in onStop, so a download result sent while the
        // fragment is stopped never reaches it.
        this.registerNotifications();
        super.onStart();
    }

    @Override
    public void onStop() {
        this.unregisterNotifications();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The document has to be set here because onCreateView uses it to pick the view and to
        // request the download.
        document = (CLBDocument) getArguments().getSerializable(ARG_DOCUMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_document, parent, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        pdfView = (PDFView)v.findViewById(R.id.doc_pdf);
        imageView = (PhotoView)v.findViewById(R.id.doc_image);
        // Images go to the PhotoView and every other type goes to the PDFView; the success
        // receiver repeats the same test to choose how to render.
        if (CLBDocumentManager.isImage(document)){
            pdfView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else {
            pdfView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        // The request returns before the data arrives, and the answer comes as a broadcast; each
        // new view, including after recreation, starts another download.
        CLBLiferayManager.getInstance().downloadFileBase64(getContext(), document.getFileEntryId(),document);
        return v;
    }

    /**
     * Decodes the Base64 content, overwrites contrato.pdf in the app's files directory (append is
     * false) and loads that file into pdfView, or shows an error when the write fails. The
     * permission request does not wait for an answer, and the write runs either way.
     */
    private void setPDF(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        //Creamos el archivo contrato.pdf en el directorio de la app
        File file = new File(getActivity().getFilesDir(), "contrato.pdf");
        //creamos una tira de bytes desde el Base64 proporcionado por el EndPoint
        byte[] data = Base64.decode(docBase64.getFileBase64(), Base64.DEFAULT);
        FileOutputStream os;
        try {
            os = new FileOutputStream(file, false);
            //Grabamos los datos decodificados
            os.write(data);
            os.flush();
            //cerramos el archivo.
            os.close();

        } catch (Exception e) {
            // contrato.pdf may still hold the previous document, so nothing is shown from it.
            Log.e("getPDF", "getPDF");
            CLBAlerts.showSimpleAlert(getContext(), "Error", "No se ha podido abrir el archivo.");
            return;
        }
        // defaultPage(0) opens the first page, and onPageChange(this) keeps pageNumber updated as
        // the user scrolls.
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(getContext()))
                .load();
    }


    /**
     * Does the same permission check and write as setPDF, into the same contrato.pdf file, then
     * hands that file's URI to the PhotoView; if the write fails an alert is shown and the view is
     * left unchanged.
     */
    private void setImageView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        //Creamos el archivo contrato.pdf en el directorio de la app
        File file = new File(getActivity().getFilesDir(), "contrato.pdf");
        //creamos una tira de bytes desde el Base64 proporcionado por el EndPoint
        byte[] data = Base64.decode(docBase64.getFileBase64(), Base64.DEFAULT);
        FileOutputStream os;
        try {
            os = new FileOutputStream(file, false);
            //Grabamos los datos decodificados
            os.write(data);
            os.flush();
            //cerramos el archivo.
            os.close();

        } catch (Exception e) {
            Log.e("getPDF", "getPDF");
            CLBAlerts.showSimpleAlert(getContext(), "Error", "No se ha podido abrir el archivo.");
            return;
        }

        imageView.setImageURI(Uri.fromFile(file));
    }







    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

    }



    // NOTIFICATIONS CENTER
    private BroadcastReceiver mMessageReceiverDownloadFileOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The success broadcast carries a CLBDocumentBase64 under the key LiferayDownloadFile;
            // it is kept in docBase64 so that setPDF or setImageView can decode it.
            docBase64 = (CLBDocumentBase64) intent.getSerializableExtra("LiferayDownloadFile");
            // A non-image whose extension is, for example, "docx" reaches neither writer and only
            // gets the unsupported-file alert.
            if (CLBDocumentManager.isImage(document)) {
                setImageView();
            } else {
                // The extension is tested in lower case, so both "pdf" and "PDF" match.
                if (document.getFileExt().toLowerCase().contains("pdf")) {
                    setPDF();
                } else {
                    CLBAlerts.showSimpleAlert(getContext(), "Error", "Archivo no compatible.");
                }
            }
            // The progress bar is hidden on every branch, including the unsupported-file alert.
            progressBar.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver mMessageReceiverDownloadFileError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            // The error broadcast uses the same extra key as the success one, but here the value
            // is a CLBError.
            CLBError error = (CLBError) intent.getSerializableExtra("LiferayDownloadFile");
            CLBAlerts.showSimpleAlert(getContext(), "Error", error.getMessage());
        }
    };

    /**
     * Both actions go through LocalBroadcastManager, so only broadcasts sent inside this app's
     * process reach these receivers.
     */
    private void registerNotifications() {
        // Download file notifications
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverDownloadFileOK, new IntentFilter("LiferayDownloadFileOK"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverDownloadFileError, new IntentFilter("LiferayDownloadFileError"));
    }

    /**
     * Mirrors registerNotifications with the same two receiver instances, so no broadcast reaches
     * the fragment after onStop.
     */
    private void unregisterNotifications() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverDownloadFileOK);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverDownloadFileError);
    }

}
