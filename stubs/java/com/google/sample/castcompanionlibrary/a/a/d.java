// Stand-in for the cast companion library's video-cast consumer adapter, under the name the code imports.
package com.google.sample.castcompanionlibrary.a.a;

public class d extends a {
}
