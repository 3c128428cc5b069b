/*
 * Whole parameter document of a test: the global y1564 block, the two engines' connection info,
 * and the stream list. The id is inherited from ParameterBase.
 */
package jdsu.vts.shared.transferobjects;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Y1564Parameters extends ParameterBase
{
  @JsonProperty("y1564")
  private Y1564GlobalParameters y1564Parameters;

  public Y1564GlobalParameters getY1564Parameters()
  {
    return y1564Parameters;
  }

  @JsonProperty("engine_a")
  private EngineInfo engineA;
  @JsonProperty("engine_b")
  private EngineInfo engineB;

  public EngineInfo getEngineA()
  {
    return engineA;
  }

  public EngineInfo getEngineB()
  {
    return engineB;
  }

  /**
   * parseJsonParameters rejects a null or empty list.
   */
  @JsonProperty("streams")
  private List<Y1564StreamConfig> streams;

  public List<Y1564StreamConfig> getStreams()
  {
    return streams;
  }
}
