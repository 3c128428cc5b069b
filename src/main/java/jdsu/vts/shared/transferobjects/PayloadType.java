/*
 * Payload kind of a stream, read by constant name.
 */
package jdsu.vts.shared.transferobjects;

public enum PayloadType
{
  PRBS,
  FILL_BYTE
}
