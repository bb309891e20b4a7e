/*
 * Maps name strings to actions; actionFromName returns the first constant whose name equals the
 * input exactly, and none for anything unmatched, null included.
 */
package com.jaltatia.interceptors;

public enum ActionType {
    updateShoppingCart("goupdatecarrito"),
    updateShoppingCart2("goupdatecarrito2"),
    addToShoppingCart("goanadirproducto"),
    checkSession("goupdatebag"),
    none("");

    private final String name;

    ActionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static ActionType actionFromName(String name) {
        for (ActionType action : values()) {
            if (action.getName().equals(name))
                return action;
        }

        return none;
    }
}
