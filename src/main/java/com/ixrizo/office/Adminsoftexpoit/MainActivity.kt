/*
 * Runs the admin's main screen: a Google map showing this device's position and the live positions
 * of the company's employees, read from the Firebase "users" node, plus menus to change the map
 * type, list employees, renew the subscription or log out. onCreate builds the views, registers
 * Firebase listeners and starts GPS updates. onMapReady then stores the map and creates the
 * AirLocation helper for the first position fix. The device coordinates lat1 and lng1 are shared
 * by the GPS listener, the AirLocation callbacks, the geocoding helpers and the marker code.
 * userslist and markerall are filled in step by step, so index i in one matches index i in the
 * other, and onMarkerClick relies on that. Handlers that dereference gmap with !! need onMapReady
 * to have run first, and the result forwarders need airloc to be assigned.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.luseen.spacenavigation.SpaceItem
import com.luseen.spacenavigation.SpaceNavigationView
import com.ixrizo.office.Adminsoftexpoit.Notifications.APIService
import com.ixrizo.office.Adminsoftexpoit.Notifications.Client
import com.ixrizo.office.Adminsoftexpoit.Notifications.Token

import java.util.ArrayList
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess

import mumayank.com.airlocationlibrary.AirLocation

import org.json.JSONObject

/**
 * The activity is its own map-ready callback, view click listener (for both floating buttons) and
 * marker click listener.
 */
class MainActivity : AppCompatActivity(), OnMapReadyCallback,View.OnClickListener,
    GoogleMap.OnMarkerClickListener {

    private var trackmarker1: Marker? = null
    private lateinit var toolbar: Toolbar
    lateinit var dropdown2: Spinner
    private var dropdown12: Spinner? = null
    private var userlist22:ArrayList<users22>?=null
    private lateinit var recyclerView5: RecyclerView
    private var userslist1:ArrayList<users> ?= null

    private lateinit var mapFragment: SupportMapFragment
    lateinit var ll:LatLng
    private lateinit var apiService: APIService
    var gmap: GoogleMap?=null
    /**
     * Marker for this device. Every path that puts markers on the map first sets this one, so
     * onMarkerClick can compare against it with !!.
     */
    var home_marker:Marker?=null

    private var lat2: Double? =0.0
    private var lng2 = 0.0

    /**
     * Latest device coordinates. The GPS listener in askforlocations and both AirLocation
     * callbacks write them; myaddress and the "all" button read them. They stay 0.0 until the
     * first fix arrives.
     */
    var lat1=0.0
    var lng1=0.0
    // The GPS listener that askforlocations keeps registered
    private var gpsListener: LocationListener? = null
    /**
     * First address line from the last successful myaddress lookup. It appears in the home marker
     * titles and in mydetails.
     */
    var myaddressnow = ""

    private var firebaseUser:FirebaseUser?=null
    /**
     * Employees that currently have a marker. Entry i belongs to markerall[i].
     */
    private lateinit var userslist:ArrayList<users>
    private var list: ArrayList<JSONObject>? = null
    /**
     * Employee markers in the same order as userslist. Both lists are cleared and appended
     * together in the "all" button handler.
     */
    private lateinit var markerall:ArrayList<Marker>

    /**
     * Used both as the key under "RegisteredCompanies" and as the "companyname" value in the users
     * queries. Whatever value it holds when each callback or query runs is the one that counts.
     */
    var Companyid = ""

    /**
     * Assigned in onMapReady and again on each press of the home button. The permission and
     * activity-result forwarders below read it.
     */
    lateinit var airloc: AirLocation
    /**
     * Sets up the layout, the map, both floating buttons, bottom navigation and the Firebase
     * listeners. It needs a signed-in Firebase user, because firebaseUser is dereferenced with !!.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Turns off all StrictMode thread checks, so blocking work on the main thread, such as the
        // Geocoder lookups in myaddress and findaddress, draws no penalty.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        setContentView(R.layout.activity_main)
        requestedOrientation=  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        toolbar = findViewById(R.id.appbar)
        setSupportActionBar(toolbar)

        apiService = Client.getClient("https://fcm.googleapis.com/")!!.create(APIService::class.java)

        // The map loads asynchronously. gmap stays null until onMapReady runs.
        mapFragment = supportFragmentManager.findFragmentById(R.id.fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener(this)
        userslist = ArrayList()

        userslist1 = ArrayList()
        markerall = ArrayList()

        val fabb:FloatingActionButton = findViewById(R.id.faball)
        fabb.setOnClickListener(this)

        list = ArrayList()
        // Starts GPS updates early, so lat1 and lng1 may already hold a fix before the user
        // presses a button.
        askforlocations()

        val spaceNavigationView: SpaceNavigationView = findViewById(R.id.bottom_navigation_view)
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState)
        spaceNavigationView.addSpaceItem(SpaceItem("History-Employee", R.drawable.history))
        spaceNavigationView.addSpaceItem(SpaceItem("instruction", R.drawable.ins))
        spaceNavigationView.setSelected(false)

        firebaseUser = FirebaseAuth.getInstance().currentUser

        val intent = this.intent
        // Putting a null through the string template produces the text "null", so a missing extra
        // does not leave newdata empty.
        newdata= "${intent.getStringExtra("newdata")}"

        // Reads this user's record once and hands it to CurrentUserListener together with the
        // activity.
        FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid).addListenerForSingleValueEvent(CurrentUserListener(this))

        // Any exception from fetching or storing the messaging token is swallowed, so startup goes
        // on even without a token.
        try {
            updateToken(FirebaseInstanceId.getInstance().token.toString())
        }catch (e:Exception){

        }

        spaceNavigationView.setSpaceOnClickListener(
            NavigationClickListener(this,spaceNavigationView)
        )

        supportActionBar!!.title = ""

        // Single read of all registered companies. Companyid is read when the snapshot arrives,
        // not when the listener is registered. A field that is absent comes out as the text "null"
        // in the info line.
        FirebaseDatabase.getInstance().reference.child("RegisteredCompanies").addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                val t1 = snapshot.child(Companyid).child("type").value.toString()
                val t2 = snapshot.child(Companyid).child("expirerealtime").value.toString()
                findViewById<TextView>(R.id.companyinfo).text = "Company ID: ${Companyid}\nAttendance Feature: ${t1}\nExpire Date: ${t2}"
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }

    /**
     * Shows a dialog that cannot be dismissed with Back or an outside tap. It stays open until
     * code dismisses it, which the submit listener can do through the shared holder.
     */
    fun showmeplease()
    {
        val builder = AlertDialog.Builder(this@MainActivity)
        // Holder so the submit listener sees the dialog once it has been created
        val dialog = Ref.ObjectRef<AlertDialog?>()
        val view = layoutInflater.inflate(com.ixrizo.office.Adminsoftexpoit.R.layout.companydata,null)

        // The holder is still empty here. It is filled two lines later, before any click can
        // happen.
        view.findViewById<Button>(R.id.submitcontact).setOnClickListener (CompanyRegisterClickListener(this@MainActivity,view,dialog))

        builder.setView(view)
        dialog.element = builder.create()
        dialog.element?.show()
        dialog.element?.setCanceledOnTouchOutside(false)
        dialog.element?.setCancelable(false)
    }

    /**
     * Opens a bottom sheet listing the company's other employees. The list appears once the
     * asynchronous query in collectallusersvalue returns.
     */
    fun showallemployees(){
        val bottomSheetDialog01 = BottomSheetDialog(this@MainActivity)
        val view05 = layoutInflater.inflate(R.layout.thisdeviceinfo,null)
        // recyclerView5 and userlist22 must be assigned before collectallusersvalue runs, because
        // its callback uses both with no null checks of its own.
        recyclerView5 = view05.findViewById(R.id.rv)
        recyclerView5.setHasFixedSize(true)
        recyclerView5.layoutManager = LinearLayoutManager(this@MainActivity)
        userlist22 = ArrayList()
        collectallusersvalue()
        bottomSheetDialog01.setContentView(view05)
        bottomSheetDialog01.show()
    }

    /**
     * Queries the users whose "companyname" equals Companyid. It then rebuilds userlist22 and
     * gives the RecyclerView a new adapter.
     */
    private fun collectallusersvalue() {
        FirebaseDatabase.getInstance().reference.child("users").orderByChild("companyname").equalTo(Companyid).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                userlist22!!.clear()
                for (ss1 in snapshot.children){
                    // The signed-in admin is skipped, so the sheet shows only the other members of
                    // the company.
                    if (ss1.child("uid").value.toString() != FirebaseAuth.getInstance().currentUser!!.uid){
                        // A child that cannot be mapped to users22 throws at the !!.
                        val employee = ss1.getValue(users22::class.java)!!
                        userlist22!!.add(employee)
                    }
                }

                // A fresh adapter is created on every result, so the list always shows just this
                // snapshot.
                val adapter = showhistoryAdapter(this@MainActivity,userlist22!!)
                recyclerView5.adapter = adapter

            }

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@MainActivity,"No one is found! Please try after some time ",Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Stores the token under Tokens/<uid>. Any failure, including a null user, is silently
     * ignored.
     */
    private fun updateToken(tk: String) {
        try {
            val ref = FirebaseDatabase.getInstance().reference.child("Tokens")
            val token = Token(tk)
            ref.child(firebaseUser!!.uid).setValue(token)
        }catch (e:Exception){

        }

    }

    /**
     * Returning true makes the map_options menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(com.ixrizo.office.Adminsoftexpoit.R.menu.map_options, menu)
        return true
    }

    /**
     * The four map-type items need onMapReady to have run, because gmap is dereferenced with !!.
     * The renewal item builds a pricing sheet, and logout never returns.
     */
    @SuppressLint("WrongViewCast","SetTextI18n")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            com.ixrizo.office.Adminsoftexpoit.R.id.normal_map -> {
                gmap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                true
            }
            com.ixrizo.office.Adminsoftexpoit.R.id.hybrid_map -> {
                gmap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                true
            }
            com.ixrizo.office.Adminsoftexpoit.R.id.satellite_map -> {
                gmap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                true
            }
            com.ixrizo.office.Adminsoftexpoit.R.id.terrain_map ->
                {
                    gmap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    true
                }
            com.ixrizo.office.Adminsoftexpoit.R.id.renewsubscription ->
                {
                    // Renewal sheet. Prices and spinner choices arrive through separate listener
                    // objects, and the Buy button combines them into a total and a limit.
                    val bottomSheetDialog = BottomSheetDialog(this@MainActivity)
                    val view05 = layoutInflater.inflate(R.layout.renewsubs,null)

                    // Shared holders, filled in by the pricing and spinner listeners
                    val monthlyPrice = Ref.ObjectRef<String>().apply { element = "" }
                    val monthlyAttendancePrice = Ref.ObjectRef<String>().apply { element = "" }
                    val yearlyPrice = Ref.ObjectRef<String>().apply { element = "" }
                    val yearlyAttendancePrice = Ref.ObjectRef<String>().apply { element = "" }
                    val levelSelectedsub = Ref.ObjectRef<String>().apply { element = "" }
                    val levelSelectedpackage = Ref.ObjectRef<String>().apply { element = "" }
                    // These three are plain locals because only the anonymous click listener below
                    // writes them, and a closure can capture them directly. The values above sit
                    // in Ref holders so that the separate listener classes can write them too.
                    var packagename = ""
                    var totalamount = ""
                    var attandance = ""
                    val person1 = Ref.ObjectRef<String>().apply { element = "" }
                    val person5 = Ref.ObjectRef<String>().apply { element = "" }
                    val person10 = Ref.ObjectRef<String>().apply { element = "" }
                    val person20 = Ref.ObjectRef<String>().apply { element = "" }
                    val person30 = Ref.ObjectRef<String>().apply { element = "" }
                    val person40 = Ref.ObjectRef<String>().apply { element = "" }
                    val person50 = Ref.ObjectRef<String>().apply { element = "" }
                    val person60 = Ref.ObjectRef<String>().apply { element = "" }
                    val person70 = Ref.ObjectRef<String>().apply { element = "" }
                    val person80 = Ref.ObjectRef<String>().apply { element = "" }
                    val person90 = Ref.ObjectRef<String>().apply { element = "" }
                    val person100 = Ref.ObjectRef<String>().apply { element = "" }

                    val dropdown1 = view05.findViewById<Spinner>(R.id.spinnersubs)

                    dropdown2 = view05.findViewById<Spinner>(R.id.spinner2)

                    val firebaseDatabase5 = FirebaseDatabase.getInstance()
                    val databaseReference5 = firebaseDatabase5.reference.child("Pricing")
                    // The Pricing node is read once and passed to PricingListener along with the
                    // subscription spinner.
                    databaseReference5.addListenerForSingleValueEvent(PricingListener(this@MainActivity,
                        monthlyPrice,
                        monthlyAttendancePrice,
                        yearlyPrice,
                        yearlyAttendancePrice,
                        dropdown1
                    )
                    )

                    dropdown1.onItemSelectedListener =
                        (SubscriptionSpinnerListener(this@MainActivity,
                            levelSelectedsub,
                            person1,
                            person5,
                            person10,
                            person20,
                            person30,
                            person40,
                            person50,
                            person60,
                            person70,
                            person80,
                            person90,
                            person100
                        )
                        )

                    dropdown2.onItemSelectedListener =
                        (PackageSpinnerListener(levelSelectedpackage))

                    view05.findViewById<Button>(R.id.buysubsnew).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            var limit = 0

                            // The prompt entry counts as no choice, so nothing is computed or
                            // launched.
                            if (levelSelectedsub.element == "Choose a Subscription Package"){
                                Toast.makeText(this@MainActivity,"Choose a subscription Package Please",Toast.LENGTH_LONG).show()
                            }else
                            {
                                // Sets the plan name, the base price and the attendance flag from
                                // the chosen subscription. The attendance flag goes to the payment
                                // screen as "YES" or "NO".
                                when(levelSelectedsub.element)
                                {
                                    "Monthly" ->{
                                        packagename = "Monthly"
                                        totalamount = monthlyPrice.element
                                        attandance = "NO"
                                    }
                                    "Monthly with Attandance Feature" -> {
                                        packagename = "Monthly"
                                        totalamount = monthlyAttendancePrice.element
                                        attandance = "YES"
                                    }
                                    "Yearly with Attandance Feature" -> {
                                        packagename = "Yearly"
                                        totalamount = yearlyAttendancePrice.element
                                        attandance = "YES"
                                    }
                                    "Yearly" ->{
                                        packagename = "Yearly"
                                        totalamount = yearlyPrice.element
                                        attandance = "NO"
                                    }
                                }

                                // For a Yearly plan the per-employee add-on counts nine times
                                val factor = if (packagename == "Yearly") 9 else 1
                                // Adds the employee add-on to the base price and sets the limit.
                                // For example, a Yearly price of "5000" with an Employee Limit 5
                                // price of "100" gives 5000 + 100 × 9 = 5900 and limit 5. A
                                // Monthly-with-attendance price of "700" with a Limit 10 price of
                                // "50" gives 700 + 50 = 750 and limit 10. toInt throws on any
                                // price text that is not a whole number.
                                when(levelSelectedpackage.element)
                                {
                                    "Employee Limit 1"->{
                                        totalamount = (totalamount.toInt() + person1.element.toInt() * factor).toString()
                                        limit = 1
                                    }
                                    "Employee Limit 5"->{
                                        totalamount = (totalamount.toInt() + person5.element.toInt() * factor).toString()
                                        limit =5

                                    }
                                    "Employee Limit 10"->{
                                        totalamount = (totalamount.toInt() + person10.element.toInt() * factor).toString()
                                        limit = 10
                                    }
                                    "Employee Limit 20"->{
                                        totalamount = (totalamount.toInt() + person20.element.toInt() * factor).toString()
                                        limit = 20
                                    }
                                    "Employee Limit 30"->{
                                        totalamount = (totalamount.toInt() + person30.element.toInt() * factor).toString()
                                        limit = 30
                                    }
                                    "Employee Limit 40"->{
                                        totalamount = (totalamount.toInt() + person40.element.toInt() * factor).toString()
                                        limit = 40
                                    }
                                    "Employee Limit 50"->{
                                        totalamount = (totalamount.toInt() + person50.element.toInt() * factor).toString()
                                        limit = 50
                                    }
                                    "Employee Limit 60"->{
                                        totalamount = (totalamount.toInt() + person60.element.toInt() * factor).toString()
                                        limit = 60
                                    }
                                    "Employee Limit 70"->{
                                        totalamount = (totalamount.toInt() + person70.element.toInt() * factor).toString()
                                        limit = 70
                                    }
                                    "Employee Limit 80"->{
                                        totalamount = (totalamount.toInt() + person80.element.toInt() * factor).toString()
                                        limit = 80
                                    }
                                    "Employee Limit 90"->{
                                        totalamount = (totalamount.toInt() + person90.element.toInt() * factor).toString()
                                        limit = 90
                                    }
                                    "Employee Limit 100"->{
                                        totalamount = (totalamount.toInt() + person100.element.toInt() * factor).toString()
                                        limit = 100
                                    }
                                }
                                view05.findViewById<TextView>(R.id.totalamount).visibility = View.VISIBLE
                                view05.findViewById<TextView>(R.id.totalamount).text = "total Rs $totalamount"

                                // Passes the company, plan, total, attendance flag and employee
                                // limit to the payment screen. The limit goes as an Int and the
                                // rest as Strings. This activity then finishes.
                                val intent=  Intent(this@MainActivity, PaymentActivity1::class.java)
                                intent.putExtra("companyFid",Companyid)
                                intent.putExtra("Packagename",packagename)
                                intent.putExtra("money",totalamount)
                                intent.putExtra("type",attandance)
                                intent.putExtra("limit",limit)
                                startActivity(intent)
                                finish()


                            }
                        }

                    })

                    bottomSheetDialog.setContentView(view05)
                    bottomSheetDialog.show()

                    true
                }
            // Signs out, clears the app's data where the API allows it, starts the login screen
            // and then ends the process. exitProcess returns Nothing, so this branch needs no
            // Boolean.
            com.ixrizo.office.Adminsoftexpoit.R.id.logout->{
                // Signing out
                FirebaseDatabase.getInstance().goOnline()
                FirebaseAuth.getInstance().signOut()

                // clearApplicationUserData exists only from KitKat (API 19) upward.
                if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT){
                    (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData();
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                startActivity(Intent(this@MainActivity, LoginActivity::class.java))

                finishAffinity()
                // Ends the whole process with status -1 after the activities are finished.
                exitProcess(-1)
            }
            else ->{
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Forwards results to AirLocation. airloc must already be assigned, or the lateinit access
     * throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        airloc.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Same forwarding for permission results, with the same need for airloc to be assigned.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        airloc.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Stores the map, makes this activity the marker click handler and requests a first position.
     * On success it places the device marker and zooms the camera to it.
     */
    @SuppressLint("SetTextI18n")
    override fun onMapReady(map: GoogleMap) {
        gmap = map
        map.setOnMarkerClickListener(this)

        if (gmap != null) {
            airloc = AirLocation(this, true, true, object : AirLocation.Callbacks {
                override fun onSuccess(location: Location) {
                    try {
                        lat1 = location.latitude
                        lng1 = location.longitude

                        ll = LatLng(lat1, lng1)

                        // getDrawable(int) without a theme is deprecated but still returns the
                        // resource.
                        val drawable = resources.getDrawable(R.drawable.smartphone)

                        val icon = getMarkerIconFromDrawable(drawable)
                        // The address is looked up before the marker is added, so the marker title
                        // carries the current address. A geocoder failure thrown from here falls
                        // into the catch below and shows the failure toast.
                        myaddress()
                        // The previous home marker is removed, as in the fab handler.
                        home_marker?.remove()

                        home_marker = gmap!!.addMarker(
                            MarkerOptions()
                                .position(ll)
                                .title("This Device : $myaddressnow")
                                .icon(icon)
                        )

                        home_marker!!.showInfoWindow()

                        // Zoom 15 on the first fix. The home button uses 14.5.
                        gmap!!.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                ll,
                                15f
                            )
                        )
                    } catch (e: Exception) {
                        Toast.makeText(
                            this@MainActivity,
                            "Failed to get the current position",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                    Toast.makeText(this@MainActivity, "Failed to get the current position", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap and wraps the result as
     * a marker icon. The drawable needs a positive intrinsic width and height, or createBitmap
     * throws.
     */
    fun getMarkerIconFromDrawable(drawable: Drawable): BitmapDescriptor {
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        canvas.setBitmap(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Parts of the address from the last successful myaddress call, shown by mydetails.
     */
    private var mcity = ""
    private var mstate = ""
    private var mcountry = ""
    private var mpostalCode = ""
    var newdata = ""

    /**
     * Shows the cached address fields in a bottom sheet. It does no lookup of its own, so it shows
     * whatever the last successful myaddress stored.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    fun mydetails() {
        try {
            val bottomSheetDialog = BottomSheetDialog(this)
            bottomSheetDialog.setTitle("MY Information")
            val view01: View = LayoutInflater.from(this).inflate(R.layout.my_address, null)
            view01.findViewById<TextView>(R.id.city_value).text = mcity
            view01.findViewById<TextView>(R.id.myaddress).text = "My Location : $myaddressnow"
            view01.findViewById<TextView>(R.id.state_value).text = mstate
            view01.findViewById<TextView>(R.id.country_value).text = mcountry
            view01.findViewById<TextView>(R.id.postal_value).text = mpostalCode

            bottomSheetDialog.setContentView(view01)
            bottomSheetDialog.show()
        } catch (e: Exception) {
            Toast.makeText(this, "Can't access...try after some time", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Handles both floating buttons. Both restart GPS updates first.
     */
    @SuppressLint("SetTextI18n")
    override fun onClick(p0: View?) {
        // Only the two buttons registered in onCreate reach this method, so p0 is never expected
        // to be null.
        when (p0!!.id) {
            R.id.fab -> {
                // home position
                try{
                    askforlocations()
                }catch(e:Exception){
                }
                if (gmap != null) {
                    // Each press creates a new AirLocation, replacing the instance that the result
                    // forwarders use.
                    airloc = AirLocation(this, true, true, object : AirLocation.Callbacks {
                        override fun onSuccess(location: Location) {
                            try {
                                lat1 = location.latitude
                                lng1 = location.longitude
                                ll = LatLng(lat1, lng1)
                                myaddress()
                                // The old home marker is removed before the new one is added, so
                                // only one device marker stays on the map.
                                home_marker?.remove()

                                val drawable = resources.getDrawable(R.drawable.smartphone)

                                val icon = getMarkerIconFromDrawable(drawable)
                                home_marker = gmap!!.addMarker(
                                    MarkerOptions()
                                        .position(ll)
                                        .title("This Device : $myaddressnow")
                                        .icon(icon)
                                )

                                home_marker!!.showInfoWindow()

                                // After the camera moves, the details sheet opens with the address
                                // just geocoded.
                                gmap!!.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                        ll,
                                        14.5f
                                    )
                                )
                                mydetails()

                            } catch (e: Exception) {
                                Toast.makeText(
                                    this@MainActivity,
                                    "Can not get Details",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onFailed(locationFailedEnum: AirLocation.LocationFailedEnum) {
                            Toast.makeText(this@MainActivity, "Failed to get the current position", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
            // Redraws the map with this device and every sharing employee of the company. Each
            // employee marker's title is the name and its snippet is the phone number.
            R.id.faball ->{
                try{
                    askforlocations()

                }catch(e:Exception){
                }
                val fid = firebaseUser!!.uid


                // Removing every marker, the old home marker included, lets the lists below start
                // empty.
                gmap?.clear()

                val drawable = resources.getDrawable(R.drawable.smartphone)

                val icon = getMarkerIconFromDrawable(drawable)

                // Uses the latest lat1 and lng1 without geocoding again, so the title carries the
                // address from the last myaddress call.
                ll = LatLng(lat1,lng1)

                home_marker = gmap!!.addMarker(
                    MarkerOptions().position(ll).title("My Position : $myaddressnow").icon(icon))

                // Both lists are cleared together to keep their indices matched.
                userslist.clear()
                markerall.clear()

                FirebaseDatabase.getInstance().reference.child("users").orderByChild("companyname").equalTo(Companyid).addListenerForSingleValueEvent(object :
                    ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        for (sp in snapshot.children){
                            val users = sp.getValue(users::class.java)!!

                            val lati = users.getlatitudes()
                            val lngi = users.getlongitudes()
                            val share = users.getshare()

                            // Skips the admin and anyone whose share flag is "OFF". Every other
                            // employee with coordinates that parse gets a marker.
                            if (users.getuid() != fid && share!="OFF"){

                                // Coordinates are stored as strings. An employee with a missing
                                // or non-numeric value gets no marker.
                                val lat =  lati?.toDoubleOrNull() ?: continue
                                val lng =  lngi?.toDoubleOrNull() ?: continue

                                val latK = LatLng(lat,lng)

                                val phone = users.getphone()
                                val name = users.getname()

                                val employeeDrawable = resources.getDrawable(R.drawable.autro)

                                val employeeIcon = getMarkerIconFromDrawable(employeeDrawable)

                                val employeeMarker = gmap!!.addMarker(MarkerOptions().position(latK).title(name).icon(employeeIcon).snippet("Employee :$phone"))

                                // The marker and the user are added in the same step, so
                                // markerall[i] always belongs to userslist[i].
                                markerall.add(employeeMarker)
                                userslist.add(users)

                            }

                        }

                        // The map shows one info window at a time, so after this loop the last
                        // added employee's window is the one left open.
                        for (i in 0..(markerall.size - 1))
                        {
                            markerall[i].showInfoWindow()
                        }

                    }

                    // On a failed query, only the device marker remains.
                    override fun onCancelled(error: DatabaseError) {

                    }

                })
            }
        }
    }

    /**
     * Reverse-geocodes lat1 and lng1 into myaddressnow and the four address fields. This is a
     * blocking call on the calling thread.
     */
    fun myaddress(){

        val geocoder: Geocoder
        val address: List<Address>
        geocoder = Geocoder(this, Locale.getDefault())
        // The lookup sits outside the try, so a geocoder failure propagates to the caller.
        address = geocoder.getFromLocation(
            lat1, lng1,
            1
        )
        // An empty result throws at address[0]. That is caught here, leaving the earlier values
        // unchanged.
        try {
            myaddressnow =
                address[0].getAddressLine(0)

            mcity = address[0].locality.toString()
            mstate = address[0].adminArea.toString()
            mcountry = address[0].countryName.toString()
            mpostalCode = address[0].postalCode.toString()
        }catch (e:Exception){

        }
    }

    /**
     * Returns the first address line for the given point. On any failure it shows a toast and
     * returns "None".
     */
    private fun findaddress(lat:Double,lng:Double):String {
        try {
            val geocoder: Geocoder
            val address: List<Address>
            geocoder = Geocoder(this, Locale.getDefault())
            address = geocoder.getFromLocation(
                lat, lng,
                1
            )
            return address[0].getAddressLine(0)
        }catch(e:Exception){
            Toast.makeText(this,"Can not find Details",Toast.LENGTH_LONG).show()
            return "None"
        }
    }

    /**
     * A click on the device marker opens the device details. A click on an employee marker opens
     * that employee's sheet through the index pairing with userslist.
     */
    override fun onMarkerClick(markername: Marker): Boolean {

        if (home_marker!!.equals(markername)){
            mydetails()
        }else{
            // Returning false lets the map apply its default behaviour of centring on the marker
            // and showing its info window.
            if (userslist.isEmpty()){
                Toast.makeText(this,"No Employee on the map",Toast.LENGTH_SHORT).show()
                return false
            }

            try {

                // Scans every index without breaking. Each marker is stored once, so at most one
                // sheet opens.
                for (i in 0..userslist.size - 1){

                    var phonenumber = ""

                    if (markerall[i].equals(markername)){

                        val bottomSheetDialog = BottomSheetDialog(this)
                        bottomSheetDialog.setTitle("Employee Information")
                        val view = LayoutInflater.from(this).inflate(R.layout.informations, null)
                        var latitude = 0.0
                        var longitude = 0.0
                        var name1 = ""

                        // phone number
                        phonenumber = userslist[i].getphone().toString()
                        // Markers exist only for users whose coordinates parsed in the "all"
                        // handler, so these conversions succeed for a matched index.
                        latitude = userslist[i].getlatitudes()!!.toDouble()
                        longitude = userslist[i].getlongitudes()!!.toDouble()
                        name1 = userslist[i].getname().toString()
                        val st  = userslist[i].getshare().toString()

                        if (st == "OFF"){
                            view.findViewById<TextView>(R.id.availableop).text = "Employee: $name1 is not on Work"
                        }else{
                            view.findViewById<TextView>(R.id.availableop).text = "Employee: $name1 is on Working"
                        }

                        view.findViewById<EditText>(R.id.phnty).setText(phonenumber)
                        // This geocodes the employee's position on the main thread while the sheet
                        // is being built.
                        val st1 = findaddress(latitude,longitude)
                        view.findViewById<TextView>(R.id.placename11).text = st1
                        view.findViewById<Button>(R.id.calluser).setOnClickListener(object: View.OnClickListener{
                            override fun onClick(p0: View?) {

                                // ACTION_DIAL only opens the dialer with the number filled in. It
                                // places no call and needs no call permission.
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.data = Uri.parse("tel:${phonenumber}")
                                startActivity(intent)
                            }

                        })

                        bottomSheetDialog.setContentView(view)
                        bottomSheetDialog.show()

                    }
                }
            }catch (e:java.lang.Exception){
                Toast.makeText(this,"Can't get details...try again/Refresh",Toast.LENGTH_SHORT).show()
            }
        }
        // Returning true marks the click as handled, so the map does not centre on the marker or
        // open its default info window.
        return true

    }

    /**
     * Registers a GPS listener that copies the last known GPS fix into lat1 and lng1. It does
     * nothing below Android P, or when location or the GPS provider is off.
     */
    fun askforlocations() {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // isLocationEnabled exists only from API 28, which is why the version check comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && lm.isLocationEnabled && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            try {
                // With 0 ms and 0 m limits, every GPS fix is delivered. Each call replaces the
                // listener of the call before, and onStop removes it.
                gpsListener?.let { lm.removeUpdates(it) }
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        try {
                            // The listener ignores the location it is handed and reads the
                            // provider's last known fix instead. Any exception leaves the previous
                            // values.
                            val locationn = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            if (locationn != null) {
                                lng1 = locationn.longitude
                                lat1 = locationn.latitude

                            }
                        } catch (e: Exception) {

                        }
                    }
                }.also { gpsListener = it })
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onStart and onResume both request updates; the second call replaces the first one's
        // listener.
        askforlocations()
    }

    override fun onStart() {
        super.onStart()
        askforlocations()
    }

    /**
     * Removes the GPS listener while the activity is not visible. onStart registers it again.
     */
    override fun onStop() {
        gpsListener?.let { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        super.onStop()
    }



}
