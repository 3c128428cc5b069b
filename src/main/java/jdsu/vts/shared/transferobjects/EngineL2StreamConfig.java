/*
 * Layer-2 settings of one stream, sent to an engine. They are built through setters and serialized
 * through the annotated fields.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineL2StreamConfig
{
  /**
   * Each constant pairs with a lowercase string. fromString matches on that string, and an unknown
   * or null input gives null. No annotation here makes Jackson write the string instead of the
   * constant.
   */
  public enum Tagging
  {
    UNTAGGED("untagged"),
    VLAN("vlan"),
    Q_IN_Q("q-in-q");

    private String value;

    private Tagging(String value)
    {
      this.value = value;
    }

    public static Tagging fromString(String s)
    {
      for(Tagging t : values())
      {
        if(t.value.equals(s))
          return t;
      }

      return null;
    }
  }

  /**
   * Same string mapping as Tagging. Example: "802.3" gives IEEE_802_3, and anything unmatched
   * gives null.
   */
  public enum FrameType
  {
    DIX("dix"),
    IEEE_802_3("802.3");

    private String value;

    private FrameType(String value)
    {
      this.value = value;
    }

    public static FrameType fromString(String s)
    {
      for(FrameType t : values())
      {
        if(t.value.equals(s))
          return t;
      }

      return null;
    }
  }

  @JsonProperty("destination_mac")
  private String destinationMac;

  public void setDestinationMac(String destinationMac)
  {
    this.destinationMac = destinationMac;
  }

  @JsonProperty("frame_size")
  private int frameSize;

  public void setFrameSize(int frameSize)
  {
    this.frameSize = frameSize;
  }

  @JsonProperty("tagging")
  private Tagging tagging;

  public void setTagging(Tagging tagging)
  {
    this.tagging = tagging;
  }

  @JsonProperty("frame_type")
  private FrameType frameType;

  public void setFrameType(FrameType frameType)
  {
    this.frameType = frameType;
  }

  @JsonProperty("ether_type")
  private int etherType;

  public void setEtherType(int etherType)
  {
    this.etherType = etherType;
  }
}
