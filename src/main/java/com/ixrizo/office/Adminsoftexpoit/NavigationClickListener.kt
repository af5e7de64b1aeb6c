package com.ixrizo.office.Adminsoftexpoit

import android.app.AlertDialog
import com.luseen.spacenavigation.SpaceNavigationView
import com.luseen.spacenavigation.SpaceOnClickListener

/** The bottom bar: "History-Employee" lists the employees, "instruction" tells how they join. */
class NavigationClickListener(private val activity: MainActivity, private val spaceNavigationView: SpaceNavigationView) :
    SpaceOnClickListener {
    override fun onItemClick(itemIndex: Int, itemName: String) {
        // Items match by name, so these texts must equal the names the bar was built with. Any
        // other item does nothing but deselect.
        when (itemName) {
            "History-Employee" -> activity.showallemployees()
            "instruction" -> AlertDialog.Builder(activity)
                .setTitle("Instructions")
                .setMessage(
                    "Each employee installs the employee app, signs in and enters your Company ID: " +
                        "${activity.Companyid}\nEmployees sharing their location show on the map " +
                        "with the all-employees button; History-Employee lists them all."
                )
                .setPositiveButton("OK", null)
                .show()
        }
        // The bar only opens sheets and dialogs, so no item stays selected
        spaceNavigationView.isSelected = false
    }
}
