package com.mivorio.dev722938.app833851;

/**
 * The dashboard's state, shared by every dashboard instance of the process.
 */
public final class DashboardState {

    /** The first card the dashboard grid shows; kept while the dashboard is away. */
    public static int position = 0;

    /** True from a card tap until the tapped screen has been launched. */
    public static boolean isLoading = false;

    private DashboardState() {
    }
}
