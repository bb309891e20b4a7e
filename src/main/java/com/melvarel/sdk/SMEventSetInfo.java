/*
 * SetInfo event with no data and no callback, holding only its time and action.
 */
package com.melvarel.sdk;

class SMEventSetInfo extends SMEvent {
    static final long serialVersionUID = 1L;

    public SMEventSetInfo() {
        super(null, null);
        this.Action = SMEventActionEnum.SetInfo;
    }
}
