/*
 * Menu resource ids. The five values from 2131558400 to 2131558404 are consecutive in declaration
 * order, and two of them are assigned in the static block.
 */
package com.solrotia.android.communicator;

/**
 * Menu resource ids.
 */
public final class MenuIds {

    public static final int ela_context_menu;
    public static final int jr_about_menu = 2131558401;
    public static final int jr_provider_listview_row_menu = 2131558402;
    public static final int thank = 2131558403;
    public static final int thank_donor;

    static {
        ela_context_menu = 2131558400;
        thank_donor = 2131558404;
    }
}
