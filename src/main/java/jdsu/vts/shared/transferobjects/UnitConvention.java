/*
 * How stream bandwidth is counted, read by constant name.
 */
package jdsu.vts.shared.transferobjects;

public enum UnitConvention
{
  L1_MBPS,
  L2_MBPS
}
