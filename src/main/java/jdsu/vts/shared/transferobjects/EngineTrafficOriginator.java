/*
 * Names the two engines of a test, and which of them sends in a pass.
 */
package jdsu.vts.shared.transferobjects;

public enum EngineTrafficOriginator
{
  ENGINE_A,
  ENGINE_B
}
