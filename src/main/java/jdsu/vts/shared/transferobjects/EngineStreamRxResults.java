/*
 * Carries one stream's receive-side measurements as read from engine JSON: frame and byte counts,
 * utilisation and layer 1 and layer 2 rates, average frame size, lost and out-of-sequence packet
 * counts, and the minimum, maximum and average of rtd. Many metrics come as a pair, a "_cur" value
 * for the present sample and an "_avg" or running total, and the code does nothing to keep the two
 * consistent. Every field is a primitive, so a key missing from the JSON leaves that field at zero
 * rather than null.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Extra keys from the engine are ignored. Because there is no NON_NULL rule, every field is
 * written on output, zeros included.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineStreamRxResults
{
  /**
   * Counts use long, so they hold totals far beyond the 2,147,483,647 limit of int.
   */
  @JsonProperty("frame_count")
  private long frameCount;

  public long getFrameCount()
  {
    return frameCount;
  }

  public void setFrameCount(long frameCount)
  {
    this.frameCount = frameCount;
  }

  @JsonProperty("byte_count")
  private long byteCount;

  public long getByteCount()
  {
    return byteCount;
  }

  public void setByteCount(long byteCount)
  {
    this.byteCount = byteCount;
  }

  /**
   * The utilisation and rate values come in "_cur" and "_avg" pairs, each a float, and both keys
   * are separate and independent.
   */
  @JsonProperty("total_util_cur")
  private float totalUtilCurrent;

  public float getTotalUtilCurrent()
  {
    return totalUtilCurrent;
  }

  public void setTotalUtilCurrent(float totalUtilCurrent)
  {
    this.totalUtilCurrent = totalUtilCurrent;
  }

  @JsonProperty("total_util_avg")
  private float totalUtilAverage;

  public float getTotalUtilAverage()
  {
    return totalUtilAverage;
  }

  public void setTotalUtilAverage(float totalUtilAverage)
  {
    this.totalUtilAverage = totalUtilAverage;
  }

  @JsonProperty("l1_mbps_cur")
  private float l1MbpsCurrent;

  public float getL1MbpsCurrent()
  {
    return l1MbpsCurrent;
  }

  public void setL1MbpsCurrent(float l1MbpsCurrent)
  {
    this.l1MbpsCurrent = l1MbpsCurrent;
  }

  @JsonProperty("l1_mbps_avg")
  private float l1MbpsAverage;

  public float getL1MbpsAverage()
  {
    return l1MbpsAverage;
  }

  public void setL1MbpsAverage(float l1MbpsAverage)
  {
    this.l1MbpsAverage = l1MbpsAverage;
  }

  @JsonProperty("l2_mbps_cur")
  private float l2MbpsCurrent;

  public float getL2MbpsCurrent()
  {
    return l2MbpsCurrent;
  }

  public void setL2MbpsCurrent(float l2MbpsCurrent)
  {
    this.l2MbpsCurrent = l2MbpsCurrent;
  }

  @JsonProperty("l2_mbps_avg")
  private float l2MbpsAverage;

  public float getL2MbpsAverage()
  {
    return l2MbpsAverage;
  }

  public void setL2MbpsAverage(float l2MbpsAverage)
  {
    this.l2MbpsAverage = l2MbpsAverage;
  }

  /**
   * This average is kept as an int, so it holds only whole numbers.
   */
  @JsonProperty("frame_size_avg")
  private int frameSizeAverage;

  public int getFrameSizeAverage()
  {
    return frameSizeAverage;
  }

  public void setFrameSizeAverage(int frameSizeAverage)
  {
    this.frameSizeAverage = frameSizeAverage;
  }

  @JsonProperty("lost_packet_count")
  private long lostPacketCount;

  public long getLostPacketCount()
  {
    return lostPacketCount;
  }

  public void setLostPacketCount(long lostPacketCount)
  {
    this.lostPacketCount = lostPacketCount;
  }

  /**
   * "oos_packet_count" is the running total and "oos_pkt_count_cur" the current value. Both are
   * separate keys that the engine fills.
   */
  @JsonProperty("oos_packet_count")
  private long oosPacketCount;

  public long getOosPacketCount()
  {
    return oosPacketCount;
  }

  public void setOosPacketCount(long oosPacketCount)
  {
    this.oosPacketCount = oosPacketCount;
  }

  @JsonProperty("oos_pkt_count_cur")
  private long oosPacketCountCur;

  public long getOosPacketCountCur()
  {
    return oosPacketCountCur;
  }

  public void setOosPacketCountCur(long oosPacketCountCur)
  {
    this.oosPacketCountCur = oosPacketCountCur;
  }

  /**
   * This count is stored as a float, unlike the long totals, so whole values are exact only up to
   * 16,777,216.
   */
  @JsonProperty("lost_pkt_count_cur")
  private float lostPacketCountCur;

  public float getLostPacketCountCur()
  {
    return lostPacketCountCur;
  }

  public void setLostPacketCountCur(float lostPacketCountCur)
  {
    this.lostPacketCountCur = lostPacketCountCur;
  }

  /**
   * The three rtd statistics are independent floats, and nothing here checks that min ≤ avg ≤ max.
   */
  @JsonProperty("rtd_avg")
  private float rtdAverage;

  public float getRtdAverage()
  {
    return rtdAverage;
  }

  public void setRtdAverage(float rtdAverage)
  {
    this.rtdAverage = rtdAverage;
  }

  @JsonProperty("rtd_min")
  private float rtdMin;

  public float getRtdMin()
  {
    return rtdMin;
  }

  public void setRtdMin(float rtdMin)
  {
    this.rtdMin = rtdMin;
  }

  @JsonProperty("rtd_max")
  private float rtdMax;

  public float getRtdMax()
  {
    return rtdMax;
  }

  public void setRtdMax(float rtdMax)
  {
    this.rtdMax = rtdMax;
  }
}
