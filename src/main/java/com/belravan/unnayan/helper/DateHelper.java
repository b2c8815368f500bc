package com.belravan.unnayan.helper;

import java.util.Date;

public class DateHelper {
    /**
     * Compares the deprecated Date fields (years since 1900, months 0 to 11). A month is compared
     * only when the years are equal, and a day only when the years and months are equal.
     */
    public static boolean isDateInflection(Date former, Date later) {
        return (former.getYear() > later.getYear())
                || (former.getMonth() > later.getMonth() && former.getYear() == later.getYear())
                || (former.getDate() > later.getDate() && former.getMonth() == later.getMonth() && former.getYear() == later.getYear());
    }

    public static boolean areDatesEqual(Date former, Date later) {
        // Equal only when both hold the same millisecond, not just the same calendar day; a null
        // former throws.
        return former.equals(later);
    }
}
