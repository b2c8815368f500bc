/*
 * Declares an empty public class with no fields, methods or supertype beyond Object.
 */
package com.belravan.unnayan.helper;

public class MyPlaybackPreparer   {
}
