/*
 * Contract for objects that expose a string identifier through getId.
 */
package com.talvorix.videochat.util;

public interface ObjectStringIdentifier {
    String getId();
}
