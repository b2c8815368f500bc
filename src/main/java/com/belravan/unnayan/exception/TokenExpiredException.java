/*
 * Checked exception type with no message, fields or constructors of its own.
 */
package com.belravan.unnayan.exception;

public class TokenExpiredException extends Exception {
}
