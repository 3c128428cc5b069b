package jdsu.vts.shared.transferobjects;

/**
 * Settings of one result type in a run: type name, reporting interval, channel and task name, all
 * fixed at construction. Y1564Workflow reads the interval as seconds.
 */
public class RunInfo
{
  private String resType;
  private int interval;
  private String channel;
  private String taskName;

  public RunInfo(String resType, String id, int interval, String channel, String taskName)
  {
    this.resType = resType;
    this.interval = interval;
    this.channel = channel;
    this.taskName = taskName;
  }

  public String getResType()
  {
    return resType;
  }

  public int getInterval()
  {
    return interval;
  }

  public String getChannel()
  {
    return channel;
  }

  public String getTaskName()
  {
    return taskName;
  }
}
