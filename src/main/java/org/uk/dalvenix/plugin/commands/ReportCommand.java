/*
 * Declares a command class that has no fields or methods.
 */
package org.uk.dalvenix.plugin.commands;

public class ReportCommand {
}
