package xyz.zenvidex.shbwidget.ui;

/**
 * Two callbacks, one for each outcome, and an implementer must handle both.
 */
public interface StateListener {
    void onConfirm();
    void onCancel();
}
