/*
 * Holds one token string in a public, mutable field set at construction.
 */
package com.talrenix.events;

public class TokenEvent {

    public String token;

    public TokenEvent(String token) {
        this.token = token;
    }
}
