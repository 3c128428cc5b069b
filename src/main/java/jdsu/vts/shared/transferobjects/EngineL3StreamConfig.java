/*
 * IP-layer settings of one stream, sent to an engine: addresses, gateway, mask, TOS and TTL. They
 * are set through setters and written under snake_case names.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineL3StreamConfig
{
  @JsonProperty("destination_ip")
  private String destinationIp;

  public void setDestinationIp(String destinationIp)
  {
    this.destinationIp = destinationIp;
  }

  @JsonProperty("source_ip")
  private String sourceIp;

  public void setSourceIp(String sourceIp)
  {
    this.sourceIp = sourceIp;
  }

  @JsonProperty("default_gateway")
  private String defaultGateway;

  public void setDefaultGateway(String defaultGateway)
  {
    this.defaultGateway = defaultGateway;
  }

  @JsonProperty("subnet_mask")
  private String subnetMask;

  public void setSubnetMask(String subnetMask)
  {
    this.subnetMask = subnetMask;
  }

  /**
   * tos and ttl are plain ints with no range check here, so they are sent exactly as set.
   */
  @JsonProperty("tos")
  private int tos;

  public void setTos(int tos)
  {
    this.tos = tos;
  }

  @JsonProperty("ttl")
  private int ttl;

  public void setTtl(int ttl)
  {
    this.ttl = ttl;
  }
}
