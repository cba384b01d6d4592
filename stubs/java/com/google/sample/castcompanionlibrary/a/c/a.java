// Stand-in for the cast companion library's generic cast failure, under the name the code imports (no cast
// device is ever there).
package com.google.sample.castcompanionlibrary.a.c;

public class a extends Exception {

    public a(String message) {
        super(message);
    }
}
