/*
 * The engine's own MAC, IP, mask and gateway, read from the stats answer that
 * TestEngineBase.getStats fetches.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown fields in the answer are skipped, so the engine may send more than these four values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStats
{
  @JsonProperty("mac_address")
  private String macAddress;

  public String getMacAddress()
  {
    return macAddress;
  }

  @JsonProperty("ip_address")
  private String ipAddress;

  public String getIpAddress()
  {
    return ipAddress;
  }

  @JsonProperty("subnet_mask")
  private String subnetMask;

  public String getSubnetMask()
  {
    return subnetMask;
  }

  @JsonProperty("default_gateway")
  private String defaultGateway;

  public String getDefaultGateway()
  {
    return defaultGateway;
  }
}
