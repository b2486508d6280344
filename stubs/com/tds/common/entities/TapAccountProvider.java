// Replacement for the shared library's account source: the caller hands in who is signed in.
package com.tds.common.entities;

public interface TapAccountProvider {
    /** The signed-in user's id, or null when nobody is signed in. */
    String getUserId();
}
