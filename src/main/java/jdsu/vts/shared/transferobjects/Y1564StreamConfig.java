/*
 * One stream as read from the parameter document: L2 block, per-direction bandwidth, frame size,
 * unit, payload, and IP fields.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class Y1564StreamConfig
{
  /**
   * Null when the "l2" object is absent, and setTaggingConfig then leaves the stream untagged.
   */
  @JsonProperty("l2")
  private Y1564L2StreamConfig l2Config;

  public Y1564L2StreamConfig getL2Config()
  {
    return l2Config;
  }

  /**
   * Bandwidth sent by engine A and by engine B respectively. TestStreamConfiguration picks between
   * them by originator.
   */
  @JsonProperty("bandwidth_a")
  private long bandwidthA;
  @JsonProperty("bandwidth_b")
  private long bandwidthB;

  public long getBandwidthA()
  {
    return bandwidthA;
  }

  public long getBandwidthB()
  {
    return bandwidthB;
  }

  @JsonProperty("frame_size")
  private int frameSize;

  public int getFrameSize()
  {
    return frameSize;
  }

  @JsonProperty("unit_convention")
  private UnitConvention unitConvention;

  public UnitConvention getUnitConvention()
  {
    return unitConvention;
  }

  @JsonProperty("payload")
  private PayloadType payload;

  public PayloadType getPayload()
  {
    return payload;
  }

  @JsonProperty("destination_ip")
  private String destinationIp;

  public String getDestinationIp()
  {
    return destinationIp;
  }

  @JsonProperty("tos")
  private int tos;
  @JsonProperty("ttl")
  private int ttl;

  public int getTos()
  {
    return tos;
  }

  public int getTtl()
  {
    return ttl;
  }
}
