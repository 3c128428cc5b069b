/*
 * Switch value used by filters, traffic, loop and ping bodies.
 */
package jdsu.vts.shared.transferobjects;

public enum OnOff
{
  ON,
  OFF
}
