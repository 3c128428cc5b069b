/*
 * Body of the PUT that creates a test on an engine: the layer, the stream count and the physical
 * port id, written under snake_case names.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class CreateEngineTest
{
  public enum Layer
  {
    L2,
    L3,
    L4
  }

  @JsonProperty("layer")
  private Layer layer;
  @JsonProperty("stream_count")
  private int streamCount;
  @JsonProperty("phy_id")
  private int phyId;

  public CreateEngineTest(Layer layer, int streamCount, int phyId)
  {
    this.layer = layer;
    this.streamCount = streamCount;
    this.phyId = phyId;
  }
}
