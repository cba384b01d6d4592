// Stand-in for DataDroid's CustomRequestException (the library is not served): an error that the
// request service turns into a custom error Bundle.
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends Exception {

    public CustomRequestException(String message) {
        super(message);
    }
}
