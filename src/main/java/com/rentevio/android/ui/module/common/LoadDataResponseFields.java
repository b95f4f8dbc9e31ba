/*
 * Carries one page's load outcome as public fields, with bean accessors that read and write those
 * same fields, so either style has the same effect. The defaults describe a successful page that
 * is not empty, shows the default end text and has no empty-view parameters, so a provider only
 * sets what differs.
 */
package com.rentevio.android.ui.module.common;

import java.io.Serializable;

/**
 * What a GeneralListView.DataProvider reports for one page. Callers set these both as fields
 * (success = true) and through setters (isSuccess = true, setSuccess(true)), so they are Java.
 */
public class LoadDataResponseFields implements Serializable {
    public boolean success = true;
    public boolean dataEmpty = false;
    /** Default text for the end footer; a provider can set it to empty to show no end row. */
    public String endText = "- 就到这 -";
    public EmptyView.Params emptyParams = null;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isDataEmpty() {
        return dataEmpty;
    }

    public void setDataEmpty(boolean dataEmpty) {
        this.dataEmpty = dataEmpty;
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public EmptyView.Params getEmptyParams() {
        return emptyParams;
    }

    public void setEmptyParams(EmptyView.Params emptyParams) {
        this.emptyParams = emptyParams;
    }
}
