/*
 * Empty base type with no fields or methods.
 */
package jdsu.vts.shared.transferobjects;

public class ResourceBase
{
}
