package vdcs.app;

/**
 * Base of the pages that a guest may open.
 */
public class AppActivityi extends AppActivity {
}
