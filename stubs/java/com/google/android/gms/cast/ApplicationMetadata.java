// Stand-in for Google Cast's ApplicationMetadata (no cast device is ever there).
package com.google.android.gms.cast;

public class ApplicationMetadata {
}
