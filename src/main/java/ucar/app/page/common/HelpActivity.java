/*
 * Reuses the library's help screen unchanged in this app.
 */
package ucar.app.page.common;

public class HelpActivity extends vdcs.app.page.common.HelpActivity {
}
