/*
 * Holds one report's raw bytes, which HttpReporter posts as the body.
 */
package veltevia.cmflutterplugin.kinfoc;

public final class ReportData {
    byte[] data = null;
    boolean force = false;
    String tag = null;
    long time;
}
