/*
 * Listener for upload outcomes: onSuccess on reply result=1, onFailure otherwise.
 */
package veltevia.cmflutterplugin.kinfoc;

public interface ReportCallbacks {
    public interface ResultListener {
        void onSuccess(ReportData reportData);
        void onFailure(ReportData reportData);
    }
}
