/*
 * Holds one stream's settings and filters as they are exchanged in JSON with the engine, and
 * Jackson fills and reads it through the annotated fields and the setters. Each protocol layer
 * gets its own optional sub-object: Ethernet layer 2, three VLAN variants and IPv4 layer 3, each
 * with a matching filter, plus an IPv4 ping block. The instance has no logic or cross-field
 * checks, so any combination of sub-objects may be set or left null.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON keys are skipped on read rather than failing. On write, null sub-objects are left
 * out, but the primitive bandwidth is always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class EngineStreamConfig
{
  /**
   * The JSON key differs from the Java name, so renaming the field does not change the wire
   * format, while changing the annotation does.
   */
  @JsonProperty("l2")
  private EngineL2StreamConfig layer2Config;

  public EngineL2StreamConfig getLayer2Config()
  {
    return layer2Config;
  }

  public void setLayer2Config(EngineL2StreamConfig layer2Config)
  {
    this.layer2Config = layer2Config;
  }

  @JsonProperty("l2_filter")
  private EngineL2StreamFilter layer2Filters;

  public EngineL2StreamFilter getLayer2Filters()
  {
    return layer2Filters;
  }

  public void setLayer2Filters(EngineL2StreamFilter layer2Filters)
  {
    this.layer2Filters = layer2Filters;
  }

  /**
   * All three VLAN slots share one type, and only the keys "vlan", "svlan" and "cvlan" tell them
   * apart in JSON.
   */
  @JsonProperty("vlan")
  private EngineVLANStreamConfig vlanConfig;
  @JsonProperty("svlan")
  private EngineVLANStreamConfig svlanConfig;
  @JsonProperty("cvlan")
  private EngineVLANStreamConfig cvlanConfig;

  public EngineVLANStreamConfig getVlanConfig()
  {
    return vlanConfig;
  }

  public void setVlanConfig(EngineVLANStreamConfig vlanConfig)
  {
    this.vlanConfig = vlanConfig;
  }

  public EngineVLANStreamConfig getSVlanConfig()
  {
    return svlanConfig;
  }

  public void setSVlanConfig(EngineVLANStreamConfig svlanConfig)
  {
    this.svlanConfig = svlanConfig;
  }

  public void setCVlanConfig(EngineVLANStreamConfig cvlanConfig)
  {
    this.cvlanConfig = cvlanConfig;
  }

  /**
   * The filter keys follow the same pattern as the configs, with a "_filter" suffix added to each.
   */
  @JsonProperty("vlan_filter")
  private EngineVLANStreamFilter vlanFilter;
  @JsonProperty("svlan_filter")
  private EngineVLANStreamFilter svlanFilter;
  @JsonProperty("cvlan_filter")
  private EngineVLANStreamFilter cvlanFilter;

  public EngineVLANStreamFilter getVlanFilter()
  {
    return vlanFilter;
  }

  public void setVlanFilter(EngineVLANStreamFilter vlanFilter)
  {
    this.vlanFilter = vlanFilter;
  }

  public EngineVLANStreamFilter getSVlanFilter()
  {
    return svlanFilter;
  }

  public void setSVlanFilter(EngineVLANStreamFilter svlanFilter)
  {
    this.svlanFilter = svlanFilter;
  }

  public void setCVlanFilter(EngineVLANStreamFilter cvlanFilter)
  {
    this.cvlanFilter = cvlanFilter;
  }

  /**
   * The keys are prefixed "l3ipv4", so these sub-objects carry IPv4 settings only.
   */
  @JsonProperty("l3ipv4")
  private EngineL3StreamConfig layer3Config;

  public EngineL3StreamConfig getLayer3Config()
  {
    return layer3Config;
  }

  public void setLayer3Config(EngineL3StreamConfig layer3Config)
  {
    this.layer3Config = layer3Config;
  }

  @JsonProperty("l3ipv4_filter")
  private EngineL3StreamFilter layer3Filter;

  public EngineL3StreamFilter getLayer3Filter()
  {
    return layer3Filter;
  }

  public void setLayer3Filter(EngineL3StreamFilter layer3Filter)
  {
    this.layer3Filter = layer3Filter;
  }

  @JsonProperty("l3ipv4_ping")
  private EngineL3StreamPing layer3Ping;

  public EngineL3StreamPing getLayer3Ping()
  {
    return layer3Ping;
  }

  public void setLayer3Ping(EngineL3StreamPing layer3Ping)
  {
    this.layer3Ping = layer3Ping;
  }

  public enum PayloadType
  {
    PAYL_PRBS,
    PAYL_FILL
  }

  private long bandwidth;
  /**
   * Unlike bandwidth, this field is left null when the key is absent, and is then omitted when the
   * object is written.
   */
  private PayloadType payload;

  public long getBandwidth()
  {
    return bandwidth;
  }

  public void setBandwidth(long bandwidth)
  {
    this.bandwidth = bandwidth;
  }

  public PayloadType getPayload()
  {
    return payload;
  }

  public void setPayload(PayloadType payload)
  {
    this.payload = payload;
  }
}
