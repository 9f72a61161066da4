/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project.
 */
package com.teltavo.idatacontroller.exception;

/**
 * Data that cannot be read or is not as expected.
 */
public class DataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
