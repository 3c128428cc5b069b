/*
 * VLAN id and priority of a stream. Only the id has a getter.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineVLANStreamConfig
{
  @JsonProperty("id")
  private int id;
  @JsonProperty("priority")
  private int priority;

  public int getId()
  {
    return id;
  }
}
