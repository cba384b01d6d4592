// Stand-in for the cast companion library's transient disconnection failure, under the name the code imports
// (no cast device is ever there).
package com.google.sample.castcompanionlibrary.a.c;

public class d extends Exception {

    public d(String message) {
        super(message);
    }
}
