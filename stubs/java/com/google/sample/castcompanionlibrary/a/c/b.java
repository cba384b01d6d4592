// Stand-in for the cast companion library's "no connection" failure, under the name the code imports (no cast
// device is ever there).
package com.google.sample.castcompanionlibrary.a.c;

public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
