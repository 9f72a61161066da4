/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project.
 */
package com.teltavo.utils.exception;

/**
 * Settings that cannot be used, such as a missing URL or driver.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
