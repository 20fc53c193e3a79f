// Stand-in for the Firestore SDK's exception, which no registry here serves: a message and a code.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String, @JvmField val code: Code) : Exception(message) {
    /**
     * Only UNAUTHENTICATED exists here; the Firestore SDK's Code enum has many more.
     */
    enum class Code { UNAUTHENTICATED }
}
