/*
 * Collects five text fields from a company registration view when clicked and writes them under
 * the activity's Companyid node in Firebase Realtime Database. The write's result goes to an
 * UpdateCompleteListener built with this instance, which the class comment says closes the dialog.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase
import kotlin.jvm.internal.Ref

/**
 * Handles the company registration button; once the details are saved, UpdateCompleteListener closes [dialog].
 */
class CompanyRegisterClickListener (val activity: MainActivity, private val view: View, val dialog: Ref.ObjectRef<AlertDialog?>):View.OnClickListener
{
    override fun onClick(it: View?)
    {
        // Fields are looked up in the passed view, not the activity layout, and are read fresh on
        // each click.
        val companyaddress    = view.findViewById<EditText>(com.ixrizo.office.Adminsoftexpoit.R.id.companyaddress).text.toString().trim()
        val companyname       = view.findViewById<EditText>(com.ixrizo.office.Adminsoftexpoit.R.id.companynameenter).text.toString().trim()
        val contactpersonname = view.findViewById<EditText>(com.ixrizo.office.Adminsoftexpoit.R.id.contactpersonnane).text.toString().trim()
        val contactpersonnum  = view.findViewById<EditText>(com.ixrizo.office.Adminsoftexpoit.R.id.contactpersonmobile).text.toString().trim()
        val contactemailid    = view.findViewById<EditText>(com.ixrizo.office.Adminsoftexpoit.R.id.contactemailaddress).text.toString().trim()

        // A field of only spaces trims to empty, so it also blocks the write.
        if (companyaddress != "" && companyname != "" && contactemailid != "" && contactpersonname != ""
            && contactpersonnum != "")
        {
            val map = HashMap<String, Any>()
            map["CompanyName"]       = companyname
            map["CompanyAddress"]    = companyaddress
            map["contactPersonName"] = contactpersonname
            map["MobileNum"]         = contactpersonnum
            map["ContactEmail"]      = contactemailid

            // updateChildren changes just these five keys under the company node and leaves its
            // other children as they are.
            FirebaseDatabase.getInstance().reference.child("RegisteredCompanies").child(activity.Companyid)
                .updateChildren(map).addOnCompleteListener(UpdateCompleteListener(this))
        }
        else

        {
            // Nothing is written when any field is empty.
            Toast.makeText(activity, "Please fill all fields", Toast.LENGTH_LONG).show()
        }
    }
}
