/** Stand-in for a Firebase Realtime Database error; the in-memory stand-in never cancels a listener. */
package com.google.firebase.database;

public class DatabaseError {
}
