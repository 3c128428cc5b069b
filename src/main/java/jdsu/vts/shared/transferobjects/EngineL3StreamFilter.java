/*
 * Receive filter for an IP stream. Source and destination addresses each come with their own OnOff
 * switch field.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineL3StreamFilter
{
  /**
   * Switch for the sourceIp value below.
   */
  @JsonProperty("source_ip_filter")
  private OnOff sourceIpFilter;

  public void setSourceIpFilter(OnOff sourceIpFilter)
  {
    this.sourceIpFilter = sourceIpFilter;
  }

  @JsonProperty("source_ip")
  private String sourceIp;

  public void setSourceIp(String sourceIp)
  {
    this.sourceIp = sourceIp;
  }

  @JsonProperty("destination_ip_filter")
  private OnOff destinationIpFilter;

  public void setDestinationIpFilter(OnOff destinationIpFilter)
  {
    this.destinationIpFilter = destinationIpFilter;
  }

  @JsonProperty("destination_ip")
  private String destinationIp;

  public void setDestinationIp(String destinationIp)
  {
    this.destinationIp = destinationIp;
  }
}
