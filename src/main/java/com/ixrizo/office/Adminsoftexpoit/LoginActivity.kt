/*
 * Signs an admin in with e-mail and password through FirebaseAuth, then reads users/<uid> once
 * before leaving for Entrycompany. A first sign-in has no record there, so one is written with
 * Companyid "notsetby" and freeuse "NO". An admin who is already signed in skips both the form and
 * the read. Every path forward ends in openEntrycompany, which finishes this activity.
 */
package com.ixrizo.office.Adminsoftexpoit

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.HashMap

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Already signed in: straight to the company screen
        if (FirebaseAuth.getInstance().currentUser != null) {
            // Runs before setContentView, so a signed-in admin never has the form inflated.
            openEntrycompany()
            // Without this return, the form would be laid out under the screen that was just
            // started.
            return
        }
        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.loginbtn).setOnClickListener {
            // Only the e-mail is trimmed, so spaces typed in the password field stay part of the
            // password.
            val email = findViewById<EditText>(R.id.email).text.toString().trim()
            val password = findViewById<EditText>(R.id.password).text.toString()

            // An empty field stops here with a toast, and no sign-in call is made.
            if (email == "" || password == "") {
                Toast.makeText(this, "Please enter your E-mail and Password", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener {
                if (it.isSuccessful) {
                    // On a successful task currentUser has just been set, which is what the
                    // non-null assertion relies on.
                    val uid = FirebaseAuth.getInstance().currentUser!!.uid
                    val userRef = FirebaseDatabase.getInstance().reference.child("users").child(uid)
                    userRef.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // A first sign-in gets the record Entrycompany reads: no company, free trial unused
                            if (!snapshot.exists()) {
                                val map = HashMap<String, Any>()
                                map["uid"] = uid
                                map["Companyid"] = "notsetby"
                                map["freeuse"] = "NO"
                                // The write is not awaited, so Entrycompany opens at once and may
                                // read the record before it lands.
                                userRef.setValue(map)
                            }
                            openEntrycompany()
                        }

                        // A cancelled read leaves the admin signed in but still on this screen.
                        override fun onCancelled(error: DatabaseError) {
                            Toast.makeText(this@LoginActivity, "Network error Try again after some time", Toast.LENGTH_LONG).show()
                        }
                    })
                } else {
                    // The message comes from the task's exception and reads "null" when there is
                    // none.
                    Toast.makeText(this, "Sign in failed: ${it.exception?.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun openEntrycompany() {
        // Finishing means Back from Entrycompany does not return to the sign-in form.
        startActivity(Intent(this, Entrycompany::class.java))
        finish()
    }
}
