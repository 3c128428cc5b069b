/*
 * Adds nothing to WorkflowResults beyond the timestamp it inherits.
 */
package jdsu.vts.shared.transferobjects;

public class SystemSnapshot extends WorkflowResults
{
}
