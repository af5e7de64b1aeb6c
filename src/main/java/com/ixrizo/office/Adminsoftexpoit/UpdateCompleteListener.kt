/*
 * Toasts the outcome of the company details save and closes the listener's dialog only when the
 * save succeeded.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Reports how the company details were saved; once saved, the details dialog closes. */
class UpdateCompleteListener(private val listener: CompanyRegisterClickListener) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Toast.makeText(listener.activity, "Company details saved", Toast.LENGTH_LONG).show()
            // A Ref still holding null leaves nothing to dismiss.
            listener.dialog.element?.dismiss()
        } else {
            Toast.makeText(listener.activity, "Network error Try again after some time", Toast.LENGTH_LONG).show()
        }
    }
}
