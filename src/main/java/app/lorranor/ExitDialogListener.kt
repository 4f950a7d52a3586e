/*
 * Finishes the profiles fragment's activity on any dialog click, whichever button was pressed.
 */
package app.lorranor

import android.content.DialogInterface

class ExitDialogListener(private val fragment: LorranorProfilesFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.requireActivity().finish()
    }
}
