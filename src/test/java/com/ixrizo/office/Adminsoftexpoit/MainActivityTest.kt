/*
 * Robolectric tests of MainActivity for company acme, with PlaceGeocoder installed so every
 * looked-up address names its own coordinates. open() signs the admin in on an emptied database
 * and seeds the company and four employees. It grants location permission, turns GPS on with a fix
 * at 18.52,73.85 and launches the activity, keeping its controller for lifecycle steps. The tests
 * then check the header, markers and camera, the details and employee dialogs, the bottom bar, the
 * menu items, the renewal totals, the token write and logout.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.ixrizo.office.Adminsoftexpoit.Notifications.Client
import com.luseen.spacenavigation.SpaceNavigationView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.util.Locale
import kotlin.jvm.internal.Ref

/** A geocoder that knows every place: its address line names the coordinates. */
@Implements(Geocoder::class)
class PlaceGeocoder {
    /**
     * Replaces Geocoder.getFromLocation and returns one address whatever maxResults is. Its line
     * embeds the coordinates, so 18.52,73.85 reads "Near 18.52,73.85"; this lets assertions tell
     * which point was looked up.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply {
            setAddressLine(0, "Near $latitude,$longitude")
            locality = "Pune"
            adminArea = "Maharashtra"
            countryName = "India"
            postalCode = "411001"
        })
}

/**
 * The shadow is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaceGeocoder::class])
class MainActivityTest {
    /**
     * The admin's uid, set by open() and used for the Tokens path.
     */
    private lateinit var admin: String
    /**
     * Kept so a test can pause and stop the same activity it opened.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Fields are derived from the uid: uid "4" gives phone "987654", latitude "18.54" and
     * longitude "73.84".
     */
    private fun employee(uid: String, name: String, share: String?, company: String = "acme") =
        mapOf("uid" to uid, "name" to name, "phone" to "98765$uid", "share" to share, "companyname" to company,
            "latitudes" to "18.5$uid", "longitudes" to "73.8$uid")

    /**
     * A GPS fix stamped with the current time.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    }

    /**
     * The shadow lets tests enable providers, deliver fixes and count registered listeners.
     */
    private fun locationManager() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))

    /** The company acme with its admin signed in, three of its employees and one of another company. */
    private fun open(newdata: String? = null): MainActivity {
        admin = signedIn("boss@example.com")
        db("users/$admin").setValue(mapOf("uid" to admin, "Companyid" to "acme", "freeuse" to "YES", "companyname" to "acme"))
        // An expiry far ahead keeps acme live, and limit 5 and type "YES" are the values the
        // header and the merge checks rely on.
        db("RegisteredCompanies/acme").setValue(mapOf("acme" to "acme", "type" to "YES", "limit" to 5,
            "expiredate" to "20991231", "expirerealtime" to "31/12/2099", "CompanyName" to ""))
        // Ravi shares, Sita has share OFF, Om belongs to another company and Meena has no share
        // value. These differences drive the marker and list tests.
        db("users/1").setValue(employee("1", "Ravi", "ON"))
        db("users/2").setValue(employee("2", "Sita", "OFF"))
        db("users/3").setValue(employee("3", "Om", "ON", "other"))
        db("users/4").setValue(employee("4", "Meena", null))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locationManager().setLocationEnabled(true)
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Delivered before launch, so this is the first fix the activity sees.
        locationManager().simulateLocation(fix(18.52, 73.85))
        val intent = Intent(app, MainActivity::class.java)
        // The extra is set only when asked for; "new" is what opens the details dialog.
        newdata?.let { intent.putExtra("newdata", it) }
        // The idle lets the activity's database reads and map setup finish before a test starts.
        return Robolectric.buildActivity(MainActivity::class.java, intent).also { controller = it }.setup().get().also { idle() }
    }

    /**
     * Markers on the activity's map; the tests compare them as an ordered list.
     */
    private fun markers(activity: MainActivity) = activity.gmap!!.markers

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Text of a view in the most recently shown dialog.
     */
    private fun text(id: Int) = dialog().findViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenShowsTheCompanyAndTheDevice() {
        val activity = open()
        // The header joins Companyid with the company record's type and expirerealtime.
        assertEquals("Company ID: acme\nAttendance Feature: YES\nExpire Date: 31/12/2099",
            activity.findViewById<TextView>(R.id.companyinfo).text.toString())
        val home = activity.home_marker!!
        // Before any button is pressed, the only marker is the device's own.
        assertEquals(listOf(home), markers(activity))
        assertEquals(LatLng(18.52, 73.85), home.position)
        assertEquals("This Device : Near 18.52,73.85", home.title)
        // The home marker opens its info window and the camera centres on the fix.
        assertTrue(home.isInfoWindowShown)
        assertEquals(LatLng(18.52, 73.85), activity.gmap!!.camera!!.target)
    }

    @Test
    fun newCompanyDetailsAreMergedAndTheDialogCloses() {
        val activity = open("new")
        val details = dialog()
        // The first click, with every field empty, must be refused.
        details.findViewById<Button>(R.id.submitcontact).performClick()
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast())
        mapOf(R.id.companynameenter to "Acme Ltd", R.id.companyaddress to "1 Main St", R.id.contactpersonnane to "Boss",
            R.id.contactpersonmobile to "9876500000", R.id.contactemailaddress to " boss@acme.in ")
            .forEach { (id, value) -> details.findViewById<EditText>(id).setText(value) }
        details.findViewById<Button>(R.id.submitcontact).performClick()
        idle()
        val company = read("RegisteredCompanies/acme") as Map<*, *>
        assertEquals("Acme Ltd", company["CompanyName"])
        assertEquals("boss@acme.in", company["ContactEmail"])
        // type "YES" surviving shows the details were merged into the record, not written over it.
        assertEquals("YES", company["type"])
        assertFalse(details.isShowing)

        // A failed save keeps the dialog open and says so
        val ref = Ref.ObjectRef<AlertDialog?>().apply { element = AlertDialog.Builder(activity).show() }
        val listener = CompanyRegisterClickListener(activity, details.findViewById(android.R.id.content), ref)
        // The failure is driven straight into UpdateCompleteListener through an already failed
        // task.
        UpdateCompleteListener(listener).onComplete(Tasks.forException(RuntimeException("offline")))
        assertEquals("Network error Try again after some time", ShadowToast.getTextOfLatestToast())
        assertTrue(ref.element!!.isShowing)
    }

    @Test
    fun homeButtonMarksTheFixItIsHandedAndShowsMyInformation() {
        val activity = open()
        // A new fix that the location listeners have not been told of
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.6, 73.9))
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        idle()
        // The home marker is moved, not added again.
        assertEquals(1, markers(activity).size)
        assertEquals(LatLng(18.6, 73.9), activity.home_marker!!.position)
        // The sheet's address and fields come from PlaceGeocoder for the new point.
        assertEquals("My Location : Near 18.6,73.9", text(R.id.myaddress))
        assertEquals("Pune", text(R.id.city_value))
        assertEquals("Maharashtra", text(R.id.state_value))
        assertEquals("India", text(R.id.country_value))
        assertEquals("411001", text(R.id.postal_value))

        // However often the location is asked for, one GPS listener, and none once the screen stops
        assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
        // Stopping the screen must remove the listener.
        controller.pause().stop()
        assertEquals(0, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun allEmployeesMarksTheCompanysSharingEmployeesAndMarkersOpenTheirSheets() {
        val activity = open()
        // A marker that belongs to no employee makes a tap show the "No Employee on the map"
        // toast.
        val strayMarker = activity.gmap!!.addMarker(MarkerOptions().position(LatLng(1.0, 1.0)))
        activity.gmap!!.tap(strayMarker)
        assertEquals("No Employee on the map", ShadowToast.getTextOfLatestToast())

        // Removing "latitudes" leaves Raj without a position, so he must not be marked.
        db("users/35").setValue(employee("35", "Raj", "ON") - "latitudes")
        activity.findViewById<android.view.View>(R.id.faball).performClick()
        idle()
        // Not the admin, not Sita (share OFF), not Om (another company), not Raj (no latitude);
        // Meena has no share value
        assertEquals(listOf("My Position : Near 18.52,73.85", "Ravi", "Meena"), markers(activity).map { it.title })
        // Meena is uid 4, so her marker stands at 18.54,73.84.
        assertEquals(LatLng(18.54, 73.84), markers(activity)[2].position)

        activity.gmap!!.tap(markers(activity)[2])
        assertEquals("Employee: Meena is on Working", text(R.id.availableop))
        // The sheet shows the employee's phone, here 987654, and the call button dials it.
        assertEquals("987654", text(R.id.phnty))
        assertEquals("Near 18.54,73.84", text(R.id.placename11))
        dialog().findViewById<Button>(R.id.calluser).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:987654", dial.data.toString())

        // Tapping the home marker opens the device sheet instead of an employee sheet.
        activity.gmap!!.tap(activity.home_marker!!)
        assertEquals("Pune", text(R.id.city_value))
    }

    @Test
    fun bottomBarListsTheEmployeesAndShowsTheInstructions() {
        val activity = open()
        val bar = activity.findViewById<SpaceNavigationView>(R.id.bottom_navigation_view)
        // Child 0 is History-Employee and opens the employee list sheet.
        bar.getChildAt(0).performClick()
        idle()
        val list = dialog().findViewById<RecyclerView>(R.id.rv)
        val adapter = list.adapter as showhistoryAdapter
        // Each position is bound into a fresh holder to read what every row would show.
        val names = (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(holder, it)
            "${holder.name.text} ${holder.phone.text}"
        }
        // The list holds the acme employees whatever their share value, without Om or the admin.
        assertEquals(listOf("Ravi 987651", "Sita 987652", "Meena 987654"), names)

        // Child 1 shows the instructions, which must include the Company ID.
        bar.getChildAt(1).performClick()
        val instructions = dialog() as AlertDialog
        assertTrue(shadowOf(instructions).message.contains("acme"))
    }

    @Test
    fun mapTypeMenu() {
        val activity = open()
        // Each menu item must set its matching GoogleMap map type.
        mapOf(R.id.hybrid_map to GoogleMap.MAP_TYPE_HYBRID, R.id.satellite_map to GoogleMap.MAP_TYPE_SATELLITE,
            R.id.terrain_map to GoogleMap.MAP_TYPE_TERRAIN, R.id.normal_map to GoogleMap.MAP_TYPE_NORMAL)
            .forEach { (item, type) ->
                shadowOf(activity).clickMenuItem(item)
                assertEquals(type, activity.gmap!!.mapType)
            }
    }

    @Test
    fun renewalTotalsStayTheSameOnEveryBuyClick() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.renewsubscription)
        idle()
        val sheet = dialog()
        // The renewal list has no trial, so position 2 is Yearly; limit position 1 is five
        // employees.
        sheet.findViewById<Spinner>(R.id.spinnersubs).setSelection(2)
        idle()
        sheet.findViewById<Spinner>(R.id.spinner2).setSelection(1)
        idle()
        // Two clicks must give the same total; a total that built up across clicks would read
        // 13600 on the second one.
        repeat(2) {
            sheet.findViewById<Button>(R.id.buysubsnew).performClick()
            val pay = shadowOf(activity).nextStartedActivity
            // A renewal pays through PaymentActivity1, so the company's details are kept.
            assertEquals(PaymentActivity1::class.java.name, pay.component!!.className)
            // Yearly 5000 and nine times the 200 of five employees
            assertEquals("6800", pay.getStringExtra("money"))
            assertEquals("total Rs 6800", sheet.findViewById<TextView>(R.id.totalamount).text.toString())
            assertEquals(listOf("acme", "Yearly", "NO", 5), listOf(pay.getStringExtra("companyFid"),
                pay.getStringExtra("Packagename"), pay.getStringExtra("type"), pay.getIntExtra("limit", 0)))
        }
    }

    @Test
    fun messagingClientAndToken() {
        val activity = open()
        // The client keeps the first URL it was built with, so after MainActivity built it,
        // another URL still gets the messaging service's base URL.
        assertEquals("https://fcm.googleapis.com/", Client.getClient("https://other.example/")!!.baseUrl().toString())
        // With no FirebaseApp here FirebaseInstanceId throws, so the token is handed in directly
        MainActivity::class.java.getDeclaredMethod("updateToken", String::class.java)
            .apply { isAccessible = true }.invoke(activity, "device-token")
        // The token is stored under Tokens/<admin> as a single token field.
        assertEquals(mapOf("token" to "device-token"), read("Tokens/$admin"))
    }

    @Test
    fun logoutSignsOutOpensTheSignInAndEndsTheProcess() {
        val activity = open()
        val exits = ArrayList<Int>()
        // The security manager turns System.exit into an exception and records its status, so the
        // test process keeps running.
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check is allowed, so only exit is intercepted.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit")
            }
        })
        try {
            shadowOf(activity).clickMenuItem(R.id.logout)
        } catch (e: SecurityException) {
        } finally {
            // Removed in finally, so later tests can exit normally.
            System.setSecurityManager(null)
        }
        // Logout ends the process with status -1 after it signs out and starts LoginActivity.
        assertEquals(listOf(-1), exits)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
