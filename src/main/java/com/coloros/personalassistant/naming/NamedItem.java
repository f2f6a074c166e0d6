/*
 * Contract for objects that expose a name string through getName.
 */
package com.coloros.personalassistant.naming;

public interface NamedItem {
    String getName();
}
