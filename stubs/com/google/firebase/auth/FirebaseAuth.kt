/*
 * Stand-in for FirebaseAuth, the sign-in service, which is not rebuilt here: any e-mail and
 * password sign in, as the same user each time (its uid is made from the e-mail), who stays
 * signed in until signOut. The result's listeners run later on the main looper.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Any password signs in here, while FirebaseAuth checks it.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = FirebaseUser(UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString().replace("-", ""))
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor()
