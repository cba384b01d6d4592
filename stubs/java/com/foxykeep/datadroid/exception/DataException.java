// Stand-in for DataDroid's DataException (the library is not served): the answer could not be
// turned into data.
package com.foxykeep.datadroid.exception;

public final class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}
