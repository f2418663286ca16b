/*
 * Displays one of two PDF files bundled in the app's assets, chosen by an integer extra under the
 * key ID_FILE, and closes at once if the extra names neither file.
 */
package com.synelio.selfschedule.ui.common

import android.os.Bundle
import com.synelio.selfschedule.R
import com.github.barteksc.pdfviewer.PDFView

class PdfViewActivity: BaseActivity() {

    companion object{
        const val ID_TERMS = 1
        const val ID_POLICY = 2
        const val ID_FILE = "idFile"

        const val FILE_TERMS = "ECP-App Terms and Conditions.pdf"
        const val FILE_POLICY = "ECP-Privacy Policy.pdf"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)

        val pdfView = findViewById<PDFView>(R.id.pdfView)
        // If there are no extras this is null, and if the key is missing getInt returns 0. Both
        // fall to the else branch and close the activity.
        val idFile = intent.extras?.getInt(ID_FILE)

        val fileName = when(idFile){
            ID_TERMS -> FILE_TERMS
            ID_POLICY -> FILE_POLICY
            else -> null
        }

        if (fileName == null){
            finish()
            return
        }

        // fromAsset reads the named file from the app's assets folder.
        pdfView.fromAsset(fileName).load()
    }

}
