/*
 * Shows one row per users22 entry with name and phone; the list given at construction sets the
 * count and the order.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The employee history sheet's list: each employee's name and phone. */
class showhistoryAdapter(private val context: Context, private val userlist: List<users22>) :
    RecyclerView.Adapter<showhistoryAdapter.ViewHolder>() {

    /**
     * Looks up the two TextViews once per row view, so binding only sets text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.historyname)
        val phone: TextView = view.findViewById(R.id.historyphone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.history_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name or phone shows as an empty line, not as text.
        holder.name.text = userlist[position].name
        holder.phone.text = userlist[position].phone
    }

    override fun getItemCount(): Int = userlist.size
}
