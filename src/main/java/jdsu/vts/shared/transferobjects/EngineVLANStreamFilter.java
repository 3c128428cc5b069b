/*
 * Receive-side VLAN match: the id, plus a switch that turns matching on. TestEngineBase sets the
 * switch ON.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineVLANStreamFilter
{
  @JsonProperty("id_filter")
  private OnOff idFilter;

  public void setIdFilter(OnOff idFilter)
  {
    this.idFilter = idFilter;
  }

  @JsonProperty("id")
  private int id;

  public void setId(int id)
  {
    this.id = id;
  }
}
