/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project.
 */
package com.teltavo.model.exception;

/**
 * The database lacks the tables that the data layer reads.
 */
public class IncompatibleSchemaException extends Exception {

    private static final long serialVersionUID = 1L;

    public IncompatibleSchemaException(String message) {
        super(message);
    }
}
