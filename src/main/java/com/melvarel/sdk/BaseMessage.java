package com.melvarel.sdk;

import java.util.Hashtable;

/**
 * What a push, an In-app Message and an In-app Content share.
 */
abstract class BaseMessage {
    enum LogicalType {
        push,
        inAppMessage,
        inAppContent
    }

    String id;
    String title = "";
    Object body;
    Hashtable<String, String> data;
    LogicalType logicalType = LogicalType.push;
}
