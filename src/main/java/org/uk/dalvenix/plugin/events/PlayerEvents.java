/*
 * Declares an event class that has no fields or methods.
 */
package org.uk.dalvenix.plugin.events;

public class PlayerEvents {
}
