/*
 * Receive filter for a layer-2 stream. Each match value sits next to its own OnOff switch field:
 * ether type, then source MAC.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineL2StreamFilter
{
  /**
   * Switch for the etherType value below.
   */
  @JsonProperty("ether_type_filter")
  private OnOff etherTypeFilter;

  public void setEtherTypeFilter(OnOff etherTypeFilter)
  {
    this.etherTypeFilter = etherTypeFilter;
  }

  @JsonProperty("ether_type")
  private int etherType;

  public void setEtherType(int etherType)
  {
    this.etherType = etherType;
  }

  @JsonProperty("source_mac_filter")
  private OnOff sourceMacFilter;

  public void setSourceMacFilter(OnOff sourceMacFilter)
  {
    this.sourceMacFilter = sourceMacFilter;
  }

  @JsonProperty("source_mac")
  private String sourceMac;

  public void setSourceMac(String sourceMac)
  {
    this.sourceMac = sourceMac;
  }
}
