/*
 * Reuses the library's about screen unchanged in this app.
 */
package ucar.app.page.common;

public class AboutActivity extends vdcs.app.page.common.AboutActivity {
}
