// Stand-in for androidx.core's ActivityCompat (not served by Maven Central).
package androidx.core.app;

import androidx.core.content.ContextCompat;

/**
 * Body is empty here, unlike androidx's ActivityCompat, which adds permission-request methods.
 */
public class ActivityCompat extends ContextCompat {
}
