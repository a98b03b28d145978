/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves. The
 * database is one JSON tree (the shape of a Firebase export) read from the file that the system
 * property "firebase.database" names, by default stubs/firebase-database.json.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
