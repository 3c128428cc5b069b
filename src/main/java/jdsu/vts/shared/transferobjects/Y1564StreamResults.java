/*
 * Receive results of one stream on one engine, saved by myRun.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Inherits the time field from WorkflowResults, so each saved result also carries a time.
 */
public class Y1564StreamResults extends WorkflowResults
{
  @JsonProperty("engine")
  private EngineTrafficOriginator engine;
  @JsonProperty("stream")
  private int stream;
  @JsonProperty("rx")
  private EngineStreamRxResults rx;

  public Y1564StreamResults(EngineTrafficOriginator engine, int stream, EngineStreamRxResults rx)
  {
    this.engine = engine;
    this.stream = stream;
    this.rx = rx;
  }

  public EngineTrafficOriginator getEngine()
  {
    return engine;
  }

  public int getStream()
  {
    return stream;
  }

  public EngineStreamRxResults getRx()
  {
    return rx;
  }
}
