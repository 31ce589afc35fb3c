/*
 * Stand-in for the PDF viewer library's PDFView, a renderer: the served fork needs native Android
 * libraries that don't load on the JVM. It reads the file it is given, counts its pages and calls
 * the page listener, and draws nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts pages by matching page-object markers in the raw file text and calls the page listener
 * once, synchronously, inside load; unlike the library, it draws no page and ignores the swipe,
 * scroll-handle and annotation settings.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private String header = "";
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The version line the document starts with, such as "%PDF-1.4". */
    public String getDocumentMeta() {
        return header;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                text = "";
            }
            int newline = text.indexOf('\n');
            header = (newline < 0 ? text : text.substring(0, newline)).trim();
            int pages = 0;
            Matcher matcher = PAGE.matcher(text);
            while (matcher.find()) {
                pages++;
            }
            pageCount = pages;
            if (onPageChangeListener != null && pages > 0) {
                onPageChangeListener.onPageChanged(Math.min(defaultPage, pages - 1), pages);
            }
        }
    }
}
