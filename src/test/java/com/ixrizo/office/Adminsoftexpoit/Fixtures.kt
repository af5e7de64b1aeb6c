package com.ixrizo.office.Adminsoftexpoit

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.GregorianCalendar

/** Runs what the main looper holds, frames included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/**
 * path may hold slashes, as in users/<uid>/Companyid, to reach nested children.
 */
fun db(path: String) = FirebaseDatabase.getInstance().reference.child(path)

/** What the database holds at [path] now. */
fun read(path: String): Any? {
    // Stays null when the path holds nothing or the read has not completed by the end of idle().
    var value: Any? = null
    db(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot.value
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    // The listener runs on the main looper, so it must be idled before the value is returned.
    idle()
    return value
}

/** An empty database but for its Pricing, and [email] signed in; returns the uid. */
fun signedIn(email: String): String {
    // Pricing is kept, since the plan screens read their prices from it.
    listOf("users", "RegisteredCompanies", "Tokens").forEach { db(it).removeValue() }
    // Every test account signs in with the password secret.
    FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret")
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** The date [amount] of the calendar [field] from now, as [pattern] writes it. */
fun ahead(field: Int, amount: Int, pattern: String): String =
    SimpleDateFormat(pattern).format(GregorianCalendar().apply { add(field, amount) }.time)
