/*
 * Each plan choice stores its label, reads Pricing once, fills twelve per-limit price Refs and
 * replaces the limit spinner's list. Limits and Refs are kept in parallel lists, so the same index
 * joins a limit to its price key and its Ref.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/** The renew sheet's chosen plan: it reads the per-employee prices and lists the employee limits. */
class SubscriptionSpinnerListener(
    private val activity: MainActivity,
    private val levelSelectedsub: Ref.ObjectRef<String>,
    person1: Ref.ObjectRef<String>,
    person5: Ref.ObjectRef<String>,
    person10: Ref.ObjectRef<String>,
    person20: Ref.ObjectRef<String>,
    person30: Ref.ObjectRef<String>,
    person40: Ref.ObjectRef<String>,
    person50: Ref.ObjectRef<String>,
    person60: Ref.ObjectRef<String>,
    person70: Ref.ObjectRef<String>,
    person80: Ref.ObjectRef<String>,
    person90: Ref.ObjectRef<String>,
    person100: Ref.ObjectRef<String>
) : AdapterView.OnItemSelectedListener {
    /**
     * Index i pairs limits[i] with persons[i] and the key "person"+limits[i]; for example, i = 1
     * gives person5.
     */
    private val limits = listOf(1, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100)
    private val persons = listOf(person1, person5, person10, person20, person30, person40, person50, person60,
        person70, person80, person90, person100)

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // The label is stored before the read, so it is kept even when the read is cancelled.
        levelSelectedsub.element = parent.getItemAtPosition(pos).toString()
        FirebaseDatabase.getInstance().reference.child("Pricing").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (i in limits.indices) {
                    persons[i].element = "${snapshot.child("person${limits[i]}").value}"
                }
                // While the prompt is chosen, the limit spinner offers only a placeholder.
                val items = if (levelSelectedsub.element == "Choose a Subscription Package") {
                    listOf("Select Package first")
                } else {
                    // Twelve entries, "Employee Limit 1" to "Employee Limit 100"; position 1 is
                    // "Employee Limit 5".
                    limits.map { "Employee Limit $it" }
                }
                // A new adapter on every plan choice moves the limit spinner back to its first
                // entry.
                activity.dropdown2.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, items)
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
