/*
 * Makes the shared AppCommon helpers available under this app's package without adding anything.
 */
package ucar.app;

import vdcs.app.AppCommon;

public class App extends AppCommon {

}
