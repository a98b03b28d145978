/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the JSON
 * tree. A single-value read parses the file and hands the node at this path to the listener on
 * the main thread, as Firebase does; a file that can't be read or parsed goes to onCancelled.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String file = System.getProperty("firebase.database", "stubs/firebase-database.json");
        Object node;
        try {
            node = new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
        } catch (Exception e) {
            DatabaseError error = new DatabaseError("Cannot read " + file + ": " + e.getMessage());
            main.post(() -> listener.onCancelled(error));
            return;
        }
        DataSnapshot root = new DataSnapshot(node);
        for (String name : path.split("/")) {
            if (!name.isEmpty()) root = root.child(name);
        }
        DataSnapshot snapshot = root;
        main.post(() -> listener.onDataChange(snapshot));
    }
}
