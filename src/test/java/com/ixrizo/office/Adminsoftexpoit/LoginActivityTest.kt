/*
 * Robolectric tests of LoginActivity covering a first sign-in, a later sign-in, an already
 * signed-in start and empty fields. Each test calls signedIn to empty the database and then signs
 * out, so LoginActivity shows its form.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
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
    /**
     * Builds the screen, fills both fields, clicks sign-in and idles so the auth and database
     * callbacks run.
     */
    private fun signIn(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.loginbtn).performClick()
        idle()
        return activity
    }

    @Test
    fun firstSignInWritesTheAdminRecordAndOpensEntrycompany() {
        // signedIn is used here only to clear the database; signing out afterwards makes the form
        // appear.
        signedIn("someone@example.com")
        FirebaseAuth.getInstance().signOut()
        val activity = signIn("admin@example.com", "secret")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // A missing record is created with the default company id and an unused trial.
        assertEquals(mapOf("uid" to uid, "Companyid" to "notsetby", "freeuse" to "NO"), read("users/$uid"))
        assertEquals(Entrycompany::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterSignInKeepsTheRecordAndASignedInAdminSkipsTheForm() {
        val uid = signedIn("admin@example.com")
        // A record written before the sign-in must survive it, because the activity writes only
        // when none exists.
        db("users/$uid").setValue(mapOf("uid" to uid, "Companyid" to "acme", "freeuse" to "YES"))
        FirebaseAuth.getInstance().signOut()
        signIn("admin@example.com", "secret")
        assertEquals("acme", read("users/$uid/Companyid"))

        // The admin is still signed in, so creation alone starts Entrycompany without a click.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(Entrycompany::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyFieldIsRefused() {
        signedIn("someone@example.com")
        FirebaseAuth.getInstance().signOut()
        // One pair with an empty e-mail and one with an empty password; each must be stopped
        // before any sign-in.
        listOf("" to "secret", "admin@example.com" to "").forEach { (email, password) ->
            val activity = signIn(email, password)
            assertEquals("Please enter your E-mail and Password", ShadowToast.getTextOfLatestToast())
            // No current user shows that no sign-in was attempted.
            assertNull(FirebaseAuth.getInstance().currentUser)
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}
