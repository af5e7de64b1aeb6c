/*
 * Lets a signed-in user register a company ID and choose a subscription package and employee
 * limit, using Firebase Realtime Database for user, pricing and company data. onCreate starts
 * three single-value reads: the user's record decides whether to show the form or go to
 * MainActivity, the Pricing node fills the package spinner, and each package choice refetches
 * Pricing to fill the employee-limit spinner. The spinner listeners store the chosen labels in the
 * item and item1 fields, which the button handler matches by exact text to compute the package,
 * price and limit. A free trial is written straight to RegisteredCompanies, and any other choice
 * is handed to PaymentActivity. All results arrive in asynchronous callbacks, so the fields hold
 * whatever the most recent callback or selection wrote.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap

class Entrycompany : AppCompatActivity() {
    /**
     * Second spinner, listing employee limits; its contents are rebuilt each time a package is
     * picked in the first spinner.
     */
    lateinit var dropdown2 : Spinner
    var firebaseUser: FirebaseUser? = null
    private lateinit var dropdown: Spinner
    /**
     * Shared by both spinners' list builders, so it holds whichever label array was built last;
     * each adapter keeps the array it was given.
     */
    lateinit var  items: Array<String>
    /**
     * Read from the user's "freeuse" node as text; only the exact value "NO" makes the free trial
     * appear in the package list.
     */
    var freeuse=""
    /**
     * These four base prices are kept as the text of the Pricing children and parsed with toInt
     * only when the button is pressed.
     */
    var monthlyPrice=""
    var yearlyPrice=""
    var yearlyAttendancePrice=""
    var monthlyAttendancePrice=""
    /**
     * Label of the selected package row; the click handler compares it against the literal labels
     * built in the Pricing callback.
     */
    var item:String=""
    /**
     * Label of the selected employee-limit row, matched against the literal "Employee Limit ..."
     * strings in the click handler.
     */
    var item1:String=""
    /**
     * Computed by the click handler: package name, total price as text, and "YES"/"NO" for the
     * attendance feature.
     */
    var packagename:String=""
    var money:String=""
    var attandance:String=""
    /**
     * Per-employee-tier prices as text, refreshed from Pricing every time a package is selected.
     */
    var person1=""
    var person5=""
    var person10=""
    var person20=""
    var person30=""
    var person40=""
    var person50=""
    var person60=""
    var person70=""
    var person80=""
    var person90=""
    var person100=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entrycompany)


        firebaseUser = FirebaseAuth.getInstance().currentUser
        // Uses a fixed-width yyyyMMdd string, so comparing two such strings as text gives the same
        // order as comparing the calendar dates.
        var currentDate = SimpleDateFormat("yyyyMMdd").format(Date()).toString()

        // Requires a signed-in user; the !! throws if currentUser is null.
        FirebaseDatabase.getInstance().reference.child("users").child(FirebaseAuth.getInstance().currentUser!!.uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // "notsetby" is the marker for a user with no company; any other value is
                    // treated as a company ID key under RegisteredCompanies.
                    var yo = "${snapshot.child("Companyid").value}"
                    freeuse="${snapshot.child("freeuse").value}"



                    // With no company, hide the info3/info4 messages and show the registration
                    // form: messages, both spinners, the ID field and the button.
                    if(yo=="notsetby"){
                        this@Entrycompany.findViewById<TextView>(R.id.info4).visibility=View.GONE
                        this@Entrycompany.findViewById<TextView>(R.id.info3).visibility=View.GONE
                        this@Entrycompany.findViewById<TextView>(R.id.info1).visibility=View.VISIBLE
                        this@Entrycompany.findViewById<TextView>(R.id.info2).visibility=View.VISIBLE
                        this@Entrycompany.findViewById<Button>(R.id.appbtn).visibility=View.VISIBLE
                        this@Entrycompany.findViewById<Spinner>(R.id.spinner1).visibility=View.VISIBLE
                        this@Entrycompany.findViewById<Spinner>(R.id.spinner2).visibility=View.VISIBLE
                        this@Entrycompany.findViewById<EditText>(R.id.addcompanyid).visibility=View.VISIBLE



                    }else{
                        // Reads the whole RegisteredCompanies node and then looks up this user's
                        // company inside it to check whether it has expired.
                        FirebaseDatabase.getInstance().reference.child("RegisteredCompanies").addListenerForSingleValueEvent(object: ValueEventListener{
                            override fun onDataChange(snapshot: DataSnapshot) {
                                var checkDate="${snapshot.child(yo).child("expiredate").value}"
                                // A company counts as expired on its expiry day and after it,
                                // because equal strings give 0. If expiredate is missing,
                                // checkDate is "null", which sorts after any digit string, so the
                                // else branch runs.
                                if(checkDate.compareTo(currentDate)<=0) {
                                    // An expired company is deleted, the form is shown, and the
                                    // user's Companyid is reset to the marker so the next visit
                                    // goes straight to the form.
                                    FirebaseDatabase.getInstance().reference.child("RegisteredCompanies")
                                        .child(yo).removeValue()
                                    this@Entrycompany.findViewById<TextView>(R.id.info4).visibility=View.GONE
                                    this@Entrycompany.findViewById<TextView>(R.id.info3).visibility=View.GONE
                                    this@Entrycompany.findViewById<TextView>(R.id.info1).visibility=View.VISIBLE
                                    this@Entrycompany.findViewById<TextView>(R.id.info2).visibility=View.VISIBLE
                                    this@Entrycompany.findViewById<Button>(R.id.appbtn).visibility=View.VISIBLE
                                    this@Entrycompany.findViewById<Spinner>(R.id.spinner1).visibility=View.VISIBLE
                                    this@Entrycompany.findViewById<Spinner>(R.id.spinner2).visibility=View.VISIBLE
                                    this@Entrycompany.findViewById<EditText>(R.id.addcompanyid).visibility=View.VISIBLE
                            FirebaseDatabase.getInstance().reference.child("users").child(firebaseUser!!.uid)
                                .child("Companyid").setValue("notsetby")
                                }else {this@Entrycompany.findViewById<TextView>(R.id.info4).visibility=View.VISIBLE
                                    startActivity(Intent(this@Entrycompany,MainActivity::class.java))
                                    finish()}
                            }
                            // A cancelled read does nothing, so the screen stays as laid out.
                            override fun onCancelled(error: DatabaseError) {
                            }

                        })



                    }



                }

                override fun onCancelled(error: DatabaseError) {

                }

            })

        dropdown = findViewById(R.id.spinner1)
        dropdown2 = findViewById(R.id.spinner2)

        // Fills the package spinner once pricing arrives; the base prices are stored here and used
        // later by the button handler.
        FirebaseDatabase.getInstance().reference.child("Pricing")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {

                    monthlyPrice="${snapshot.child("monthly").value}"
                    monthlyAttendancePrice="${snapshot.child("monthlyatt").value}"

                    yearlyPrice="${snapshot.child("yearly").value}"
                    yearlyAttendancePrice="${snapshot.child("yearlyatt").value}"


                    // freeuse is set by the users read started above, which runs independently of
                    // this read. The free trial row is added only if freeuse already equals "NO"
                    // when this callback runs.
                    if(freeuse=="NO") {
                        items = arrayOf(
                            "Choose a Subscription Package",
                            "7 day Free with Attandance Feature",
                            "Monthly",
                            "Yearly",
                            "Monthly with Attandance Feature",
                            "Yearly with Attandance Feature"
                        )
                        val adapter = ArrayAdapter(
                            this@Entrycompany,
                            android.R.layout.simple_spinner_dropdown_item, items
                        )
                        dropdown.adapter = adapter
                    } else{
                        // The same list without the free trial, used for every freeuse value other
                        // than "NO", including "YES" after a trial has been used.
                        items=
                            arrayOf(
                                "Choose a Subscription Package",
                                "Monthly",
                                "Yearly",
                                "Monthly with Attandance Feature",
                                "Yearly with Attandance Feature"
                            )
                        val adapter = ArrayAdapter(
                            this@Entrycompany,
                            android.R.layout.simple_spinner_dropdown_item, items
                        )
                        dropdown.adapter = adapter
                    }

                }

                override fun onCancelled(error: DatabaseError) {

                }

            })

        // Each package choice triggers a new Pricing read, so the per-employee prices are current
        // when the second spinner is rebuilt.
        dropdown.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View, pos: Int,
                    id: Long
                ) {
                    // item is updated at once, but the person prices and the second spinner change
                    // only when the read below completes.
                    item = parent.getItemAtPosition(pos).toString()
                    FirebaseDatabase.getInstance().reference.child("Pricing").addListenerForSingleValueEvent(
                        object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                person1="${snapshot.child("person1").value}"
                                person5="${snapshot.child("person5").value}"
                                person10="${snapshot.child("person10").value}"
                                person20="${snapshot.child("person20").value}"
                                person30="${snapshot.child("person30").value}"
                                person40="${snapshot.child("person40").value}"
                                person50="${snapshot.child("person50").value}"
                                person60="${snapshot.child("person60").value}"
                                person70="${snapshot.child("person70").value}"
                                person80="${snapshot.child("person80").value}"
                                person90="${snapshot.child("person90").value}"
                                person100="${snapshot.child("person100").value}"

                                // The placeholder row gives a one-row limit list whose label
                                // matches no limit branch in the click handler.
                                if (item == "Choose a Subscription Package") {
                                    items = arrayOf(
                                        "Select Package first"
                                    )
                                    val adapter = ArrayAdapter(
                                        this@Entrycompany,
                                        android.R.layout.simple_spinner_dropdown_item, items
                                    )
                                    dropdown2.adapter = adapter
                                } else if (item == "7 day Free with Attandance Feature") {
                                    items = arrayOf(
                                        "Employee Limit 1 Free"

                                    )
                                    val adapter = ArrayAdapter(
                                        this@Entrycompany,
                                        android.R.layout.simple_spinner_dropdown_item, items
                                    )
                                    dropdown2.adapter = adapter

                                }
                                else {
                                    // Paid packages offer twelve tiers. Each label maps to one
                                    // personN field and one limit value in the click handler, so
                                    // labels and branches must change together.
                                    items = arrayOf(
                                        "Employee Limit 1",
                                        "Employee Limit 5",
                                        "Employee Limit 10",
                                        "Employee Limit 20",
                                        "Employee Limit 30",
                                        "Employee Limit 40",
                                        "Employee Limit 50",
                                        "Employee Limit 60",
                                        "Employee Limit 70",
                                        "Employee Limit 80",
                                        "Employee Limit 90",
                                        "Employee Limit 100",

                                        )
                                    val adapter = ArrayAdapter(
                                        this@Entrycompany,
                                        android.R.layout.simple_spinner_dropdown_item, items
                                    )
                                    dropdown2.adapter = adapter

                                }                                       }

                            override fun onCancelled(error: DatabaseError) {

                            }

                        })
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }

        dropdown2.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View, pos: Int,
                    id: Long
                ) {

                    // Only the label text is stored; price and limit are worked out later from
                    // this string.
                    item1 = parent.getItemAtPosition(pos).toString()

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }


        this@Entrycompany.findViewById<Button>(R.id.appbtn).setOnClickListener {
            // Stays 0 if item1 matches none of the limit labels, and that 0 is then stored or
            // passed on as the limit.
            var limit=0
            // The placeholder package blocks everything else; the whole rest of the handler sits
            // in the else branch.
            if (item=="Choose a Subscription Package"){
                Toast.makeText(this@Entrycompany,"Choose a subscription Package Please",Toast.LENGTH_LONG).show()
            }else {
                // money is set again from the base price on every press, so pressing twice never
                // adds the employee charge twice.
                if (item == "7 day Free with Attandance Feature") {
                    packagename = "Free"
                    money = "0"
                    attandance = "YES"

                }else if (item == "Monthly") {
                    packagename = "Monthly"
                    money = monthlyPrice
                    attandance = "NO"
                }
                else if (item == "Monthly with Attandance Feature") {
                    packagename = "Monthly"
                    money = monthlyAttendancePrice
                    attandance = "YES"
                }else if (item == "Yearly with Attandance Feature") {
                    packagename = "Yearly"
                    money = yearlyAttendancePrice
                    attandance = "YES"
                }else if (item == "Yearly") {
                    packagename = "Yearly"
                    money = yearlyPrice
                    attandance = "NO"
                }

            // Yearly plans charge the per-employee price nine times
            val factor = if (packagename == "Yearly") 9 else 1

            // The free trial label forces the total to "0". The free path below needs both money
            // "0" and packagename "Free".
            if (item1 == "Employee Limit 1 Free") {
                money = "0"
                limit=1
            }
                else
            if (item1 == "Employee Limit 1") {
                // Total = base price + tier price × factor. For example, Yearly at 5000 with
                // person1 at 100 gives 5000 + 900 = 5900, while Monthly at 500 gives 500 + 100 =
                // 600.
                money = money.toInt().plus(person1.toInt().times(factor)).toString()
                limit=1
            }

            else if (item1 == "Employee Limit 5") {
                // For example, Monthly at 500 with person5 at 120 gives 620; Yearly at 5000 gives
                // 5000 + 1080 = 6080.
                money = money.toInt().plus(person5.toInt().times(factor)).toString()
                limit=5
            }
            else if (item1 == "Employee Limit 10") {
                // The same sum is used for every tier from here down; only the personN field and
                // the limit change.
                money = money.toInt().plus(person10.toInt().times(factor)).toString()
                limit=10
            }
            else if (item1 == "Employee Limit 20") {
                money = money.toInt().plus(person20.toInt().times(factor)).toString()
                limit=20
            }
            else if (item1 == "Employee Limit 30") {
                money = money.toInt().plus(person30.toInt().times(factor)).toString()
                limit=30
            }
            else if (item1 == "Employee Limit 40") {
                money = money.toInt().plus(person40.toInt().times(factor)).toString()
                limit=40
            }
            else if (item1 == "Employee Limit 50") {
                // Tier 50 reads person50, so each branch must stay paired with the field of the
                // same number.
                money = money.toInt().plus(person50.toInt().times(factor)).toString()
                limit=50
            }
            else if (item1 == "Employee Limit 60") {
                money = money.toInt().plus(person60.toInt().times(factor)).toString()
                limit=60
            }
            else if (item1 == "Employee Limit 70") {
                money = money.toInt().plus(person70.toInt().times(factor)).toString()
                limit=70
            }
            else if (item1 == "Employee Limit 80") {
                money = money.toInt().plus(person80.toInt().times(factor)).toString()
                limit=80
            }
            else if (item1 == "Employee Limit 90") {
                money = money.toInt().plus(person90.toInt().times(factor)).toString()
                limit=90
            }

            else if (item1 == "Employee Limit 100") {
                // The largest tier; any limit label not listed here leaves money at the base
                // package price.
                money = money.toInt().plus(person100.toInt().times(factor)).toString()
                limit=100
            }

            // The total is shown before the company ID is checked, so it appears even when the ID
            // field is empty.
            this@Entrycompany.findViewById<TextView>(R.id.fullamount).visibility=View.VISIBLE
            findViewById<TextView>(R.id.fullamount).text="total Rs $money"

            // Leading and trailing spaces are trimmed, so an ID made only of spaces counts as
            // empty.
            var companyFid = findViewById<EditText>(R.id.addcompanyid).text.toString().trim()

            if (companyFid == "") {
                Toast.makeText(this,"Please Provide Company ID",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }


            // Reads all registered companies to check that the entered ID is unused before
            // anything is written or paid for.
            FirebaseDatabase.getInstance().reference.child("RegisteredCompanies")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        // Each company node stores its own ID as a child key with the same value
                        // (see the map below), so reading that child back equal to the ID means
                        // the ID is taken. An absent node yields "null".
                        var x = snapshot.child(companyFid).child(companyFid).value.toString()
                        if (x == companyFid) {
                           Toast.makeText(this@Entrycompany,"This Company ID Alreay exists. Use a Different one Please",Toast.LENGTH_LONG).show()

                        } else {

                            // Only the free trial writes the company record here; every paid
                            // combination goes through PaymentActivity.
                            if (money == "0" && packagename == "Free") {

                                // The trial ends seven days from the current moment.
                                var expiredate = GregorianCalendar()
                                expiredate.add(Calendar.DATE, 7)
                                    // Stored twice: yyyyMMdd for the expiry comparison in
                                    // onCreate, and dd/MM/yyyy for display.
                                    var expiredate1=  SimpleDateFormat("yyyyMMdd").format(expiredate.time).toString()
                                var expiredate2=  SimpleDateFormat("dd/MM/yyyy").format(expiredate.time).toString()
                                // The company ID written as a key under its own node is what the
                                // duplicate check above reads. Name, mobile and address start
                                // empty.
                                var map = HashMap<String, Any>()
                                map.apply {
                                    put(companyFid, companyFid)
                                    put("type",attandance)
                                    put("myid", firebaseUser!!.uid)
                                    put("expiredate",expiredate1)
                                    put("expirerealtime",expiredate2)
                                    put("CompanyName", "")
                                    put("MobileNum", "")
                                    // Stored as a number, unlike the other values, which are
                                    // strings.
                                    put("limit",limit)
                                    put("CompanyAddress", "")

                                }
                                // updateChildren merges these keys into the company node; the user
                                // is changed only after the write reports success.
                                FirebaseDatabase.getInstance().reference.child("RegisteredCompanies")
                                    .child(companyFid).updateChildren(map).addOnCompleteListener {
                                        if (it.isSuccessful) {

                                            Toast.makeText(this@Entrycompany,"Trail/Free Subscription Plan with attendance feature has been Activated for 7 days with 1 employee tracking",Toast.LENGTH_LONG).show()


                                            // Marks the trial as used, so later package lists
                                            // leave it out because freeuse is no longer "NO".
                                            FirebaseDatabase.getInstance().reference.child("users")
                                                .child(firebaseUser!!.uid)
                                                .child("freeuse").setValue("YES")

                                            // Links the user to the new company, so onCreate then
                                            // takes the expiry-check branch instead of showing
                                            // this form.
                                            FirebaseDatabase.getInstance().reference.child("users")
                                                .child(firebaseUser!!.uid)
                                                .child("Companyid")
                                                .setValue(companyFid)

                                            // The "newdata" extra tells MainActivity it was opened
                                            // right after a new registration; finish removes this
                                            // screen from the back stack.
                                            startActivity(
                                                Intent(
                                                    this@Entrycompany,
                                                    MainActivity::class.java
                                                ).putExtra("newdata", "new")
                                            )
                                            finish()


                                        } else {
                                            // On a failed write the user's freeuse and Companyid
                                            // stay as they were, so the form can be submitted
                                            // again.
                                            Toast.makeText(this@Entrycompany,"Network error Try again after some time",Toast.LENGTH_LONG).show()
                                        }
                                    }

                            } else {

                                    // Passes the ID, package name, total as text, attendance flag
                                    // and limit as an Int; this screen then closes.
                                    startActivity(
                                        Intent(
                                            this@Entrycompany,
                                            PaymentActivity::class.java
                                        ).putExtra("companyFid", companyFid)
                                            .putExtra("Packagename", packagename)
                                            .putExtra("money", money)
                                    .putExtra("type", attandance)
                                    .putExtra("limit", limit)
                                    )
                                    finish()


                            }
                        }

                    }

                    // A cancelled read gives no message, and nothing is written or started.
                    override fun onCancelled(error: DatabaseError) {

                    }

                })
            }}


    }





}
