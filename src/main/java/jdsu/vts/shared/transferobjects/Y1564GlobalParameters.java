/*
 * Global settings of a Y.1564 test: mode, layer, simulation flag, loop-command suppression and
 * duration. All are read from the "y1564" object.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

public class Y1564GlobalParameters
{
  public enum Mode
  {
    LOOPBACK("loopback"),
    UNIDIRECTIONAL("unidirectional"),
    SEQUENTIAL_BIDIRECTIONAL("sequential-bidirectional"),
    CONCURRENT_BIDIRECTIONAL("concurrent-bidirectional");

    private String value;

    private Mode(String value)
    {
      this.value = value;
    }

    @JsonValue
    public String getValue()
    {
      return value;
    }

    @JsonCreator
    static public Mode forValue(String value)
    {
      for(Mode m : values())
      {
        if(m.getValue().equals(value))
          return m;
      }

      return null;
    }
  }

  /**
   * No string mapping here, so Jackson reads the constant name, for example "L2".
   */
  public enum Layer
  {
    L2,
    L3,
    L4
  }

  @JsonProperty("mode")
  private Mode mode;

  public Mode getMode()
  {
    return mode;
  }

  @JsonProperty("layer")
  private Layer layer;

  public Layer getLayer()
  {
    return layer;
  }

  @JsonProperty("simulated")
  private boolean simulated;

  public boolean isSimulated()
  {
    return simulated;
  }

  @JsonProperty("suppress_loop_commands")
  private boolean suppressLoopCommands;

  public boolean shouldSuppressLoopCommands()
  {
    return suppressLoopCommands;
  }

  /**
   * In seconds. myRun multiplies it by 1000 to set each pass's deadline.
   */
  @JsonProperty("duration")
  private int duration;

  public int getDuration()
  {
    return duration;
  }
}
