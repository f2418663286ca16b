/*
 * Fluent wrapper over one AlertDialog.Builder. Each with* call sets one part of the dialog and
 * returns this so calls chain, and show() builds and displays it.
 */
package com.synelio.selfschedule.ui.common

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class AppAlertDialog(context: Context){

    private val dialogBuilder = AlertDialog.Builder(context)

    fun withMessage(message: CharSequence) : AppAlertDialog{
        dialogBuilder.setMessage(message)
        return this
    }

    fun withNegativeBtn(
        btnText: String,
        listener: ((DialogInterface, Int) -> Unit)?
    ): AppAlertDialog {
        dialogBuilder.setNegativeButton(
            btnText,
            listener?.let { l -> DialogInterface.OnClickListener { d, w -> l.invoke(d, w) } }
        )
        return this
    }

    fun withPositiveBtn(
        btnText: String,
        listener: ((DialogInterface, Int) -> Unit)?
    ): AppAlertDialog {
        dialogBuilder.setPositiveButton(
            btnText,
            listener?.let { l -> DialogInterface.OnClickListener { d, w -> l.invoke(d, w) } }
        )
        return this
    }

    fun withTitle(title: String) : AppAlertDialog{
        dialogBuilder.setTitle(title)
        return this
    }

    /**
     * Returns the builder rather than the dialog, so the shown dialog cannot be dismissed through
     * this value. Calling show() again opens a second dialog.
     */
    fun show() : AlertDialog.Builder{
        dialogBuilder.show()
        return dialogBuilder
    }
}
