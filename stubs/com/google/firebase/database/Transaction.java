/** Stand-in for a Firebase Realtime Database transaction: the handler and its result. */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    /** What the handler returns: success commits its data. */
    public static class Result {
    }

    public static Result success(MutableData resultData) {
        return new Result();
    }
}
