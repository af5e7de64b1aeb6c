/*
 * One read of the pricing node fills four shared Refs with the monthly and yearly base prices,
 * each with and without attendance. It then gives the renew sheet's plan spinner its list.
 */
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
    private val monthlyPrice: Ref.ObjectRef<String>,
    private val monthlyAttendancePrice: Ref.ObjectRef<String>,
    private val yearlyPrice: Ref.ObjectRef<String>,
    private val yearlyAttendancePrice: Ref.ObjectRef<String>,
    private val dropdown1: Spinner
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // String templates turn a missing child into the text "null" instead of failing.
        monthlyPrice.element = "${snapshot.child("monthly").value}"
        monthlyAttendancePrice.element = "${snapshot.child("monthlyatt").value}"
        yearlyPrice.element = "${snapshot.child("yearly").value}"
        yearlyAttendancePrice.element = "${snapshot.child("yearlyatt").value}"

        // The free trial is left out, so position 1 is Monthly and position 2 is Yearly; renewal
        // tests select by these positions.
        val items = arrayOf(
            "Choose a Subscription Package",
            "Monthly",
            "Yearly",
            "Monthly with Attandance Feature",
            "Yearly with Attandance Feature"
        )
        // Each data change installs a fresh adapter; a cancelled read installs none, and the
        // spinner stays empty.
        dropdown1.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, items)
    }

    override fun onCancelled(error: DatabaseError) {
    }
}
