/** Stand-in for Firebase Authentication's failure when the email is already used by an account. */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
