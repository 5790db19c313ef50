package com.zalreria.fpaas.security.exception;

/**
 * Thrown when the security library reports an error (its last error message). Unchecked: some
 * callers neither catch nor declare it.
 */
public class AlgorithmException extends RuntimeException {
    public AlgorithmException(String message) {
        super(message);
    }
}
