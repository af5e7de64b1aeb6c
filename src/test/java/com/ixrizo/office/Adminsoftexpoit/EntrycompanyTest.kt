/*
 * Robolectric tests of Entrycompany on a database that signedIn empties first. open() seeds the
 * admin's record, and when given an expiry, the company acme as well. Each test then drives the
 * plan spinner, the limit spinner, the Company ID field and the register button, and checks what
 * was written and which activity was started. Every step that triggers database callbacks is
 * followed by idle() so they run before the assertions.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EntrycompanyTest {
    /**
     * Set by open() and used to build users/<uid> paths in the assertions.
     */
    private lateinit var uid: String

    /** The signed-in admin's screen; with [expiredate], the admin has the company acme expiring then. */
    private fun open(freeuse: String = "NO", expiredate: String? = null): Entrycompany {
        // Sign-in comes first, because signedIn also clears users, RegisteredCompanies and Tokens.
        uid = signedIn("owner@example.com")
        // With an expiry the admin already belongs to acme; without one, Companyid is "notsetby".
        db("users/$uid").setValue(mapOf("uid" to uid, "Companyid" to (expiredate?.let { "acme" } ?: "notsetby"), "freeuse" to freeuse))
        expiredate?.let { db("RegisteredCompanies/acme").setValue(mapOf("acme" to "acme", "expiredate" to it)) }
        // The idle lets the activity's database reads finish before the caller looks at the
        // screen.
        return Robolectric.buildActivity(Entrycompany::class.java).setup().get().also { idle() }
    }

    /**
     * The plan spinner's entries, read from its adapter in display order.
     */
    private fun plans(activity: Entrycompany) = activity.findViewById<Spinner>(R.id.spinner1).let { s ->
        (0 until s.adapter.count).map { s.adapter.getItem(it) }
    }

    /** Chooses a plan and a limit by position, enters the Company ID and registers. */
    private fun register(activity: Entrycompany, plan: Int, limit: Int, companyId: String): Intent? {
        // Each selection fires a listener that reads the database, so each is followed by an idle
        // before the next step.
        activity.findViewById<Spinner>(R.id.spinner1).setSelection(plan)
        idle()
        activity.findViewById<Spinner>(R.id.spinner2).setSelection(limit)
        idle()
        activity.findViewById<EditText>(R.id.addcompanyid).setText(companyId)
        activity.findViewById<Button>(R.id.appbtn).performClick()
        idle()
        // Null means registering started nothing, which is how refusals are detected.
        return shadowOf(activity).nextStartedActivity
    }

    private fun day(days: Int, pattern: String) = ahead(Calendar.DATE, days, pattern)

    @Test
    fun plansOfferTheFreeTrialOnlyWhileItIsUnused() {
        // An admin with freeuse "NO" gets the trial as entry 1, which pushes the paid plans down
        // one position.
        assertEquals(listOf("Choose a Subscription Package", "7 day Free with Attandance Feature", "Monthly", "Yearly",
            "Monthly with Attandance Feature", "Yearly with Attandance Feature"), plans(open("NO")))
        assertEquals(listOf("Choose a Subscription Package", "Monthly", "Yearly",
            "Monthly with Attandance Feature", "Yearly with Attandance Feature"), plans(open("YES")))
    }

    @Test
    fun freeTrialRegistersTheCompanyForSevenDays() {
        // Plan 1 is the trial, and limit 0 is "Employee Limit 1".
        val main = register(open(), 1, 0, "acme")!!
        // The database reads whole numbers back as Long, hence 1L. The trial writes type "YES" and
        // an expiry seven days out.
        assertEquals(mapOf("acme" to "acme", "type" to "YES", "myid" to uid, "limit" to 1L,
            "expiredate" to day(7, "yyyyMMdd"), "expirerealtime" to day(7, "dd/MM/yyyy"),
            "CompanyName" to "", "MobileNum" to "", "CompanyAddress" to ""), read("RegisteredCompanies/acme"))
        // Taking the trial flips freeuse to "YES" and points Companyid at the new company.
        assertEquals(mapOf("uid" to uid, "Companyid" to "acme", "freeuse" to "YES"), read("users/$uid"))
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("new", main.getStringExtra("newdata"))
    }

    @Test
    fun paidPlansGoToPaymentWithTheirTotal() {
        // Yearly 5000 with five employees at nine times 200
        val yearly = register(open("YES"), 2, 1, "acme")!!
        assertEquals(PaymentActivity::class.java.name, yearly.component!!.className)
        assertEquals(listOf("acme", "Yearly", "6800", "NO", 5), listOf(yearly.getStringExtra("companyFid"),
            yearly.getStringExtra("Packagename"), yearly.getStringExtra("money"), yearly.getStringExtra("type"),
            yearly.getIntExtra("limit", 0)))
        // Monthly with attendance 700 with ten employees at 350
        val monthly = register(open("YES"), 3, 2, "acme")!!
        // Plan 3 and limit 2 give ten employees: 700 + 350 = 1050, with type "YES" for the
        // attendance plan.
        assertEquals(listOf("Monthly", "1050", "YES", 10), listOf(monthly.getStringExtra("Packagename"),
            monthly.getStringExtra("money"), monthly.getStringExtra("type"), monthly.getIntExtra("limit", 0)))
        // Paid plans write nothing until payment succeeds.
        assertNull(read("RegisteredCompanies"))
    }

    @Test
    fun missingPlanMissingIdAndTakenIdAreRefused() {
        // Position 0 is the prompt, so no plan is chosen.
        assertNull(register(open(), 0, 0, "acme"))
        assertEquals("Choose a subscription Package Please", ShadowToast.getTextOfLatestToast())

        // An ID made only of spaces counts as missing.
        assertNull(register(open(), 2, 0, "  "))
        assertEquals("Please Provide Company ID", ShadowToast.getTextOfLatestToast())

        val activity = open()
        val taken = mapOf("taken" to "taken", "expiredate" to "20991231")
        db("RegisteredCompanies/taken").setValue(taken)
        // The ID check reads RegisteredCompanies, so a company written before the click is seen as
        // taken.
        assertNull(register(activity, 1, 0, "taken"))
        assertEquals("This Company ID Alreay exists. Use a Different one Please", ShadowToast.getTextOfLatestToast())
        // A refused registration leaves the existing company's record untouched.
        assertEquals(taken, read("RegisteredCompanies/taken"))
    }

    @Test
    fun aCompanyExpiringTodayIsRemovedAndALiveOneOpensTheMap() {
        // An expiry of tomorrow keeps the company live and sends the admin on to MainActivity.
        val live = open("YES", day(1, "yyyyMMdd"))
        assertEquals(MainActivity::class.java.name, shadowOf(live).nextStartedActivity?.component?.className)
        assertEquals("acme", read("users/$uid/Companyid"))

        // An expiry of today counts as expired. The company is deleted, Companyid goes back to
        // "notsetby" and the plan choice is shown.
        val expired = open("YES", day(0, "yyyyMMdd"))
        assertNull(read("RegisteredCompanies/acme"))
        assertEquals("notsetby", read("users/$uid/Companyid"))
        assertEquals(View.VISIBLE, expired.findViewById<Spinner>(R.id.spinner1).visibility)
        assertNull(shadowOf(expired).nextStartedActivity)
    }
}
