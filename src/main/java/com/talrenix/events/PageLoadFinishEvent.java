package com.talrenix.events;

/** Event representing that a page has finished loading. No data is needed. */
public class PageLoadFinishEvent {
}
