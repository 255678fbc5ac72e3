/*
 * Holds seven fixed int identifiers covering 2131492864 to 2131492870 with no gaps or repeats,
 * though not in declaration order.
 */
package com.solrotia.android.communicator;

public final class ArrayRes
{
    public static final int da_info_labels;

    public static final int da_info_urls;

    public static final int da_event_date_alt_strings_array;

    public static final int gna_amount_labels;

    public static final int gna_amounts;

    public static final int baop_grades_key_array;

    public static final int baop_grade_values_array;

    /**
     * Set here rather than in the declarations, so these are not compile-time constants and other
     * classes read them at run time.
     */
    static
    {
        da_info_labels = 2131492866;
        da_info_urls = 2131492865;
        da_event_date_alt_strings_array = 2131492864;
        gna_amount_labels = 2131492868;
        gna_amounts = 2131492867;
        baop_grades_key_array = 2131492869;
        baop_grade_values_array = 2131492870;
    }

    public ArrayRes()
    {
    }
}
