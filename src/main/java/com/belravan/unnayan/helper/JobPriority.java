/*
 * Three priority levels held as integers: 1000, 500 and 0.
 */
package com.belravan.unnayan.helper;

public class JobPriority {
    public static int HIGH = 1000;
    public static int MID = 500;
    public static int LOW = 0;
}
