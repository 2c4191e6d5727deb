/*
 * Exposes the package-private start helpers of AppStartTest to tests in other packages.
 */
package com.cms.xml.ui;

/** Lets tests of other packages start the app to its main screen. */
public final class AppStartTestAccess {
    private AppStartTestAccess() {
    }

    public static MainActivityV2 openMainScreen() throws Exception {
        return AppStartTest.mainScreen(AppStartTest.launch());
    }
}
