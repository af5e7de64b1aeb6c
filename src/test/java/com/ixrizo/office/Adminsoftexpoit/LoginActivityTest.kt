package com.ixrizo.office.Adminsoftexpoit

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun signInWritesTheAdminRecordAndOpensEntrycompany() {
        FirebaseAuth.getInstance().signOut()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText("admin@example.com")
        activity.findViewById<EditText>(R.id.password).setText("secret")
        activity.findViewById<Button>(R.id.loginbtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseDatabase.getInstance().reference.child("users").child(uid).addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                assertEquals(mapOf("uid" to uid, "Companyid" to "notsetby", "freeuse" to "NO"), snapshot.value)
            }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Entrycompany::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
