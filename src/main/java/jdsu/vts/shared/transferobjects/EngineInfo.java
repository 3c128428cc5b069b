/*
 * Connection and test-interface settings of one engine, as read from the parameter document. There
 * are only getters, so Jackson fills the annotated fields directly.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineInfo
{
  @JsonProperty("address")
  private String address;

  public String getAddress()
  {
    return address;
  }

  @JsonProperty("test_ip")
  private String testIp;

  public String getTestIp()
  {
    return testIp;
  }

  @JsonProperty("test_subnet_mask")
  private String testSubnetMask;

  public String getTestSubnetMask()
  {
    return testSubnetMask;
  }

  @JsonProperty("test_gateway")
  private String testGateway;

  public String getTestGateway()
  {
    return testGateway;
  }

  /**
   * An int field, so it stays 0 when the document leaves it out.
   */
  @JsonProperty("port")
  private int port;

  public int getPort()
  {
    return port;
  }
}
