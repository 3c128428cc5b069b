package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Base of saved results: a time value, written as "time".
 */
public class WorkflowResults
{
  @JsonProperty("time")
  private long time;

  public long getTime()
  {
    return time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }
}
