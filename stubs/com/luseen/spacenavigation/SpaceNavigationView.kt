/*
 * Stand-in for the SpaceNavigationView library, which no registry here serves: a small working
 * bottom bar that shows each added item with its icon and name, and reports a tap on one to its
 * SpaceOnClickListener.
 */
package com.luseen.spacenavigation

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class SpaceItem(val itemName: String, val itemIcon: Int)

interface SpaceOnClickListener {
    fun onItemClick(itemIndex: Int, itemName: String)
}

class SpaceNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var spaceOnClickListener: SpaceOnClickListener? = null

    /** Starts the bar with no items: this bar keeps no selection to restore from the bundle. */
    fun initWithSaveInstanceState(savedInstanceState: Bundle?) {
        removeAllViews()
    }

    fun addSpaceItem(spaceItem: SpaceItem) {
        val index = childCount
        addView(TextView(context).apply {
            text = spaceItem.itemName
            gravity = Gravity.CENTER
            setCompoundDrawablesWithIntrinsicBounds(0, spaceItem.itemIcon, 0, 0)
            // Repeat taps also go to onItemClick, while the library sends them to
            // onItemReselected.
            setOnClickListener { spaceOnClickListener?.onItemClick(index, spaceItem.itemName) }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setSpaceOnClickListener(listener: SpaceOnClickListener) {
        spaceOnClickListener = listener
    }
}
