/*
 * Copies each chosen label, such as "Employee Limit 5", into the Ref it was built with; a cleared
 * selection keeps the last label.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

/** The renew sheet's chosen employee limit. */
class PackageSpinnerListener(private val levelSelectedpackage: Ref.ObjectRef<String>) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        levelSelectedpackage.element = parent.getItemAtPosition(pos).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
