package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A status update result such as "TEST_STARTED", with the inherited time field.
 */
public class WorkflowStatusUpdate extends WorkflowResults
{
  @JsonProperty("status")
  private String status;

  public WorkflowStatusUpdate(String status)
  {
    this.status = status;
  }

  public String getStatus()
  {
    return status;
  }
}
