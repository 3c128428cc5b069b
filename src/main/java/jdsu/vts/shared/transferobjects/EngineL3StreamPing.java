/*
 * Body with a single send_ping switch for a stream.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class EngineL3StreamPing
{
  @JsonProperty("send_ping")
  private OnOff sendPing;

  public void setSendPing(OnOff sendPing)
  {
    this.sendPing = sendPing;
  }
}
