// Stand-in for com.github.barteksc.pdfviewer.PDFView (com.github.barteksc:android-pdf-viewer): a renderer
// with Android-only native code (PdfiumAndroid), not served. A plain View whose fromAsset(name).load()
// opens that asset, checks it is a PDF and keeps its name and size; it draws nothing.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** The asset last loaded, null before any load. */
    var loadedAssetName: String? = null
        private set

    /** The byte count of the asset last loaded. */
    var loadedByteCount: Int = 0
        private set

    fun fromAsset(assetName: String) = Configurator(assetName)

    inner class Configurator internal constructor(private val assetName: String) {

        /** Opens the asset; a missing or non-PDF asset throws an IOException. */
        fun load() {
            val bytes = context.assets.open(assetName).use { it.readBytes() }
            if (!bytes.copyOfRange(0, minOf(bytes.size, PDF_MAGIC.size)).contentEquals(PDF_MAGIC)) {
                throw IOException("$assetName is not a PDF document")
            }
            loadedAssetName = assetName
            loadedByteCount = bytes.size
        }
    }

    companion object {
        private val PDF_MAGIC = "%PDF-".toByteArray(Charsets.US_ASCII)
    }
}
