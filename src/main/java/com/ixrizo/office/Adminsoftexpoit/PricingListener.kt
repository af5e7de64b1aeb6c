package com.ixrizo.office.Adminsoftexpoit

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/** The renew sheet's base prices and its plans (a renewal has no free trial). */
class PricingListener(
    private val activity: MainActivity,
    private val xxx: Ref.ObjectRef<String>,
    private val xxa: Ref.ObjectRef<String>,
    private val yyy: Ref.ObjectRef<String>,
    private val yya: Ref.ObjectRef<String>,
    private val dropdown1: Spinner
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        xxx.element = "${snapshot.child("monthly").value}"
        xxa.element = "${snapshot.child("monthlyatt").value}"
        yyy.element = "${snapshot.child("yearly").value}"
        yya.element = "${snapshot.child("yearlyatt").value}"

        val items = arrayOf(
            "Choose a Subscription Package",
            "Monthly",
            "Yearly",
            "Monthly with Attandance Feature",
            "Yearly with Attandance Feature"
        )
        dropdown1.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, items)
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
