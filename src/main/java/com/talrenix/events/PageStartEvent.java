package com.talrenix.events;

/** Event representing that a page has started loading. No data is needed. */
public class PageStartEvent {
}
