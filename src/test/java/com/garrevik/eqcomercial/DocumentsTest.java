package com.garrevik.eqcomercial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevik.eqcomercial.Activities.MainList.MainListActivity;
import com.garrevik.eqcomercial.Activities.Opportunity.Documents.DocumentsActivity;
import com.garrevik.eqcomercial.Activities.Opportunity.Documents.ShowDocument.ShowDocument;
import com.garrevik.eqcomercial.Activities.Opportunity.OpportunityActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends ServerTestSupport {

    private static final String PROVIDER = "com.garrevik.pipe.fileprovider";

    /**
     * FileProvider keeps the folders it serves in a static cache, which would still point at the
     * files folder of an earlier test's app.
     */
    @org.junit.Before
    public void forgetEarlierFileFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Signs in as the admin, opens the first editing opportunity and its documents. */
    private DocumentsActivity openDocuments() throws Exception {
        MainListActivity list = openList(ADMIN, ADMIN_PASSWORD, 2);
        row(list.findViewById(R.id.recycleView), 0).performClick();
        OpportunityActivity form = openStartedBy(list, OpportunityActivity.class);
        shadowOf(form).clickMenuItem(R.id.action_documents);
        return openStartedBy(form, DocumentsActivity.class);
    }

    private static List<String> names(DocumentsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.doc_name_tv)).getText().toString());
        }
        return names;
    }

    private static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    private byte[] stored(String name) {
        for (JsonElement e : server.state().getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject();
            if (document.get("fileName").getAsString().equals(name)) {
                return Base64.getMimeDecoder().decode(document.get("content").getAsString());
            }
        }
        return null;
    }

    private ShowDocument show(DocumentsActivity documents, int position) throws Exception {
        row(documents.findViewById(R.id.recycleView), position).performClick();
        ShowDocument shown = openStartedBy(documents, ShowDocument.class);
        waitFor("the download", () -> shown.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return shown;
    }

    private static byte[] shownFile(Activity activity) throws Exception {
        return Files.readAllBytes(new File(activity.getFilesDir(), "contrato.pdf").toPath());
    }

    @Test
    public void aChosenFileIsUploadedAndComesBackByteForByteWhenShown() throws Exception {
        DocumentsActivity documents = openDocuments();
        assertEquals("[plano.png, oferta.pdf, notas.txt]", names(documents).toString());

        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes("ISO-8859-1");
        File picked = new File(documents.getFilesDir(), "contrato-firmado.pdf");
        Files.write(picked.toPath(), pdf);
        documents.findViewById(R.id.add_document).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(R.id.select_document);
        Intent chooser = shadowOf(documents).getNextStartedActivity();
        leaveTop();
        returnToTop(chooser, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(documents, PROVIDER, picked)));
        waitFor("the upload", () -> names(documents).size() == 4);
        assertEquals("contrato-firmado.pdf", names(documents).get(3));
        assertArrayEquals(pdf, stored("contrato-firmado.pdf"));

        ShowDocument shown = show(documents, 3);
        assertArrayEquals(pdf, shownFile(shown));
        PDFView viewer = shown.findViewById(R.id.doc_pdf);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(1, viewer.getPageCount());
    }

    @Test
    public void aPhotoIsTakenIntoTheFilesFolderAndUploadedEvenIfTheScreenIsRebuilt() throws Exception {
        DocumentsActivity documents = openDocuments();
        documents.findViewById(R.id.add_document).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(R.id.take_photo);
        Intent capture = shadowOf(documents).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = Base64.getDecoder().decode(server.state().getAsJsonArray("documents").get(0).getAsJsonObject().get("content").getAsString());
        try (OutputStream out = documents.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        leaveTop();
        DocumentsActivity rebuilt = recreateTop();
        returnToTop(capture, Activity.RESULT_OK, null);
        waitFor("the upload", () -> names(rebuilt).size() == 4);
        String name = names(rebuilt).get(3);
        assertTrue(name, name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertNotNull(stored(name));
    }

    @Test
    public void swipingADocumentDeletesItOnTheServer() throws Exception {
        DocumentsActivity documents = openDocuments();
        swipeAndTap(documents.findViewById(R.id.recycleView), 1, 0);
        assertEquals("¿Desea eliminar el documento?", latestAlertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deletion", () -> names(documents).size() == 2);
        assertEquals("[plano.png, notas.txt]", names(documents).toString());
        assertEquals(null, stored("oferta.pdf"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureShowsInThePhotoViewAndOtherTypesAreRefused() throws Exception {
        DocumentsActivity documents = openDocuments();
        ShowDocument picture = show(documents, 0);
        assertEquals("plano.png", ((android.support.v7.widget.Toolbar) picture.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView image = picture.findViewById(R.id.doc_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.doc_pdf).getVisibility());
        assertNotNull(image.getDrawable());
        assertArrayEquals(stored("plano.png"), shownFile(picture));

        finishTop(null);
        ShowDocument text = show(documents, 2);
        assertEquals("Archivo no compatible.", latestAlertMessage());
        assertEquals(View.VISIBLE, text.findViewById(R.id.doc_pdf).getVisibility());
    }
}
