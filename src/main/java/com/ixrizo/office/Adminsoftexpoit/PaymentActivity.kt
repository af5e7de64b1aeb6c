/*
 * Takes the chosen plan from intent extras, shows its total and hands the amount to
 * PaymentGateway. A paid result works out the expiry, builds a map through the addCompanyFields
 * hook and merges it into RegisteredCompanies/<id>. It then points the admin's Companyid at that
 * company and starts mainIntent(). PaymentActivity1 overrides both hooks, so a renewal writes only
 * the plan and reopens MainActivity without "newdata".
 */
package com.ixrizo.office.Adminsoftexpoit

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

import paymentgateway.PaymentGateway

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap

/**
 * Pays for the plan Entrycompany chose; once paid, the new company is written as Entrycompany's
 * free path writes it, and MainActivity opens for its details.
 */
open class PaymentActivity : AppCompatActivity(), PaymentGateway.Listener {
    /**
     * Filled in onCreate and read again in onPaymentResult; a missing string extra becomes "" and
     * a missing limit becomes 0.
     */
    private var companyFid = ""
    private var packagename = ""
    private var money = ""
    private var type = ""
    private var limit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        companyFid = intent.getStringExtra("companyFid") ?: ""
        packagename = intent.getStringExtra("Packagename") ?: ""
        money = intent.getStringExtra("money") ?: ""
        type = intent.getStringExtra("type") ?: ""
        limit = intent.getIntExtra("limit", 0)

        // The amount is shown exactly as Entrycompany or the renew sheet formatted it, for example
        // "total Rs 6800".
        findViewById<TextView>(R.id.payamount).text = "total Rs $money"
        findViewById<Button>(R.id.paybtn).setOnClickListener {
            // This activity is the gateway's listener, so the outcome arrives in onPaymentResult.
            PaymentGateway.pay(money, this)
        }
    }

    override fun onPaymentResult(paid: Boolean) {
        // An unpaid result writes nothing, and the screen stays open so the admin can pay again.
        if (!paid) {
            Toast.makeText(this, "Payment not completed. Try again", Toast.LENGTH_LONG).show()
            return
        }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val expiredate = GregorianCalendar()
        // Any name other than "Yearly" gets one month; added to the 31st, GregorianCalendar clamps
        // to the following month's last day.
        if (packagename == "Yearly") expiredate.add(Calendar.YEAR, 1) else expiredate.add(Calendar.MONTH, 1)

        val map = HashMap<String, Any>()
        map["type"] = type
        map["limit"] = limit
        // Two forms of the same day: digits only, and the day/month/year text the main screen
        // shows as Expire Date.
        map["expiredate"] = SimpleDateFormat("yyyyMMdd").format(expiredate.time).toString()
        map["expirerealtime"] = SimpleDateFormat("dd/MM/yyyy").format(expiredate.time).toString()
        // The hook runs before the write, so its fields go out in the same update.
        addCompanyFields(map, uid)

        // updateChildren merges the map, so fields it leaves out keep their stored values; this is
        // how a renewal keeps the company's details.
        FirebaseDatabase.getInstance().reference.child("RegisteredCompanies").child(companyFid)
            .updateChildren(map).addOnCompleteListener {
                if (it.isSuccessful) {
                    Toast.makeText(this, "$packagename Subscription Plan has been Activated for $limit employees", Toast.LENGTH_LONG).show()
                    // This write is not awaited; MainActivity starts straight away.
                    FirebaseDatabase.getInstance().reference.child("users").child(uid)
                        .child("Companyid").setValue(companyFid)
                    startActivity(mainIntent())
                    finish()
                } else {
                    Toast.makeText(this, "Network error Try again after some time", Toast.LENGTH_LONG).show()
                }
            }
    }

    /** A new company gets the rest of its record, empty details to be filled in MainActivity. */
    open fun addCompanyFields(map: HashMap<String, Any>, uid: String) {
        // The company record holds its own id as a key, for example "acme" to "acme".
        map[companyFid] = companyFid
        map["myid"] = uid
        map["CompanyName"] = ""
        map["MobileNum"] = ""
        map["CompanyAddress"] = ""
    }

    /**
     * "newdata" "new" is what makes CurrentUserListener open the company details dialog.
     */
    open fun mainIntent(): Intent = Intent(this, MainActivity::class.java).putExtra("newdata", "new")
}
