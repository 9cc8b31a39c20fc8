/*
 * Reads a whole raw text resource into one TextView and sets the screen title to match.
 */
package com.ralmeto.survey5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the document that the "PDFType" extra names: "FAQ", else the privacy policy.
 */
public class PDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        // The constant comes first, so a missing extra (null) is simply false and leads to the
        // privacy policy.
        boolean faq = "FAQ".equals(getIntent().getStringExtra("PDFType"));
        setTitle(faq ? R.string.faq : R.string.privacy_policy);
        // Read as UTF-8. With "\\A", the start of input, as delimiter, Scanner's one next()
        // returns the full text.
        InputStream document = getResources().openRawResource(faq ? R.raw.faq : R.raw.privacy);
        ((TextView) findViewById(R.id.pdf_text)).setText(new Scanner(document, "UTF-8").useDelimiter("\\A").next());
    }
}
