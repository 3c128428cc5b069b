/*
 * Base of parameter documents: an id that the workflow overwrites with the task id.
 */
package jdsu.vts.shared.transferobjects;

import org.codehaus.jackson.annotate.JsonProperty;

public class ParameterBase
{
  @JsonProperty("id")
  private String id;

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }
}
