/*
 * Drives PaymentActivity and PaymentActivity1 under Robolectric for the company "acme", taps the
 * pay button and checks what reaches the database and which screen opens next. PaymentGateway
 * answers unpaid unless a test first calls setPaidForTest(true). Each test signs in and keeps the
 * uid, which the expected records use under "myid" and in the users path. The click is followed by
 * idle() because the gateway posts its answer to the main looper.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import paymentgateway.PaymentGateway
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {
    /**
     * Set at the start of each test from signedIn; reading it before that throws.
     */
    private lateinit var uid: String

    /**
     * PaymentGateway is a single object shared by all tests, so without this reset a paid answer
     * would carry into the next test.
     */
    @After
    fun unpaid() = PaymentGateway.setPaidForTest(false)

    private fun <T : PaymentActivity> pay(screen: Class<T>, packagename: String, money: String): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra("companyFid", "acme")
            .putExtra("Packagename", packagename).putExtra("money", money).putExtra("type", "YES").putExtra("limit", 10)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // The amount is checked before paying, e.g. money "1050" must show "total Rs 1050".
        assertEquals("total Rs $money", activity.findViewById<TextView>(R.id.payamount).text.toString())
        activity.findViewById<Button>(R.id.paybtn).performClick()
        idle()
        return activity
    }

    @Test
    fun unpaidWritesNothing() {
        uid = signedIn("owner@example.com")
        val activity = pay(PaymentActivity::class.java, "Monthly", "1050")
        assertEquals("Payment not completed. Try again", ShadowToast.getTextOfLatestToast())
        // An unpaid answer must leave both database nodes untouched.
        assertNull(read("RegisteredCompanies"))
        assertNull(read("users"))
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun paidRegistersTheCompanyForAMonth() {
        uid = signedIn("owner@example.com")
        PaymentGateway.setPaidForTest(true)
        val activity = pay(PaymentActivity::class.java, "Monthly", "1050")
        // The extra limit 10 is an Int but is expected back as 10L, because the in-memory database
        // stores every whole number as a Long; a new company gets empty name, number and address.
        assertEquals(mapOf("acme" to "acme", "type" to "YES", "myid" to uid, "limit" to 10L,
            "expiredate" to ahead(Calendar.MONTH, 1, "yyyyMMdd"), "expirerealtime" to ahead(Calendar.MONTH, 1, "dd/MM/yyyy"),
            "CompanyName" to "", "MobileNum" to "", "CompanyAddress" to ""), read("RegisteredCompanies/acme"))
        assertEquals("acme", read("users/$uid/Companyid"))
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("new", main.getStringExtra("newdata"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun paidRenewalKeepsTheCompanyDetailsAndAddsAYear() {
        uid = signedIn("owner@example.com")
        // An older record, so the test can tell which fields the renewal overwrites and which it
        // keeps.
        db("RegisteredCompanies/acme").setValue(mapOf("acme" to "acme", "CompanyName" to "Acme Ltd", "type" to "NO",
            "limit" to 1, "expiredate" to "20260101", "myid" to uid))
        PaymentGateway.setPaidForTest(true)
        val activity = pay(PaymentActivity1::class.java, "Yearly", "8500")
        // CompanyName survives and no empty MobileNum or CompanyAddress appears, so a renewal
        // merges into the record instead of replacing it.
        assertEquals(mapOf("acme" to "acme", "CompanyName" to "Acme Ltd", "type" to "YES", "limit" to 10L, "myid" to uid,
            "expiredate" to ahead(Calendar.YEAR, 1, "yyyyMMdd"), "expirerealtime" to ahead(Calendar.YEAR, 1, "dd/MM/yyyy")),
            read("RegisteredCompanies/acme"))
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Only a new registration passes "newdata"; a renewal opens MainActivity without it.
        assertNull(main.getStringExtra("newdata"))
    }
}
