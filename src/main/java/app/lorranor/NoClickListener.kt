package app.lorranor

import android.content.DialogInterface

/** Negative button of the close dialogs: does nothing, so the dialog just closes. */
class NoClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
