/*
 * Holds one JavaScript source string, fixed at construction and exposed both as a final field and
 * through a getter.
 */
package com.talrenix.events;

public class EvaluateJavascriptEvent {

    public final String jsToEvaluate;

    public EvaluateJavascriptEvent(final String jsToEvaluate){
        this.jsToEvaluate = jsToEvaluate;
    }

    public String getJsToEvaluate() {
        return jsToEvaluate;
    }
}
