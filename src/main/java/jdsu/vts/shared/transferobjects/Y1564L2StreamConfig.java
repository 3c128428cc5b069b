/*
 * Layer-2 part of one stream as read from the parameter document. Tagging and frame type stay raw
 * strings, and there is one VLAN block per possible tag.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class Y1564L2StreamConfig
{
  /**
   * Compared by TestEngineBase against "vlan" and "q-in-q". Other values set no tags.
   */
  @JsonProperty("tagging")
  private String tagging;

  public String getTagging()
  {
    return tagging;
  }

  @JsonProperty("destination_mac")
  private String destinationMac;

  public String getDestinationMac()
  {
    return destinationMac;
  }

  @JsonProperty("frame_type")
  private String frameType;

  public String getFrameType()
  {
    return frameType;
  }

  @JsonProperty("ether_type")
  private int etherType;

  public int getEtherType()
  {
    return etherType;
  }

  /**
   * Only the blocks that the tagging names are read: vlan for "vlan", svlan and cvlan for
   * "q-in-q".
   */
  @JsonProperty("vlan")
  private EngineVLANStreamConfig vlan;
  @JsonProperty("svlan")
  private EngineVLANStreamConfig svlan;
  @JsonProperty("cvlan")
  private EngineVLANStreamConfig cvlan;

  public EngineVLANStreamConfig getVlan()
  {
    return vlan;
  }

  public EngineVLANStreamConfig getSvlan()
  {
    return svlan;
  }

  public EngineVLANStreamConfig getCvlan()
  {
    return cvlan;
  }
}
