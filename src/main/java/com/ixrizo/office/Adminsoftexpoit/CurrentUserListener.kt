package com.ixrizo.office.Adminsoftexpoit

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Reads the signed-in admin's record: its Companyid becomes the activity's, and a company that
 * was just registered (newdata "new") gets the company details dialog.
 */
class CurrentUserListener(private val activity: MainActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing Companyid still becomes text: the string template turns a null value into
        // "null".
        activity.Companyid = "${snapshot.child("Companyid").value}"
        if (activity.newdata == "new") {
            activity.showmeplease()
        }
    }

    /**
     * A failed read leaves Companyid as it was and opens no details dialog.
     */
    override fun onCancelled(error: DatabaseError) {
    }
}
