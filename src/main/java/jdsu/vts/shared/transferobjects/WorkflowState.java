/*
 * Describes the life of a single workflow run: its state, its id, a failure reason, its start and
 * last completion times, and an optional linked resource. The same hyphenated names are used for
 * XML attributes and JSON keys. The nested State enum maps each state to and from a lowercase
 * string, so JSON carries values such as "failed-to-initialize" and not the enum constant names.
 */
package jdsu.vts.shared.transferobjects;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class WorkflowState
{
  /**
   * Each constant carries its wire string, and both serialising and parsing go through that
   * string.
   */
  public enum State
  {
    WAITING("waiting"),
    RUNNING("running"),
    STOPPING("stopping"),
    STOPPED("stopped"),
    ABORTED("aborted"),
    CANCELLED("cancelled"),
    FAILED_TO_INITIALIZE("failed-to-initialize");

    private String value;

    private State(String value)
    {
      this.value = value;
    }

    @JsonValue
    public String getValue()
    {
      return value;
    }

    /**
     * Does a linear, case-sensitive match against each value. "running" returns RUNNING, while
     * "Running", an unknown string or null return null rather than throwing an error.
     */
    @JsonCreator
    static public State forValue(String value)
    {
      for(State s : values())
      {
        if(s.getValue().equals(value))
          return s;
      }

      return null;
    }
  }

  /**
   * The allowable values here only document the API and do not limit which State the field can
   * hold.
   */
  @ApiModelProperty(dataType = "string", allowableValues = "waiting, running, stopping, stopped, aborted, failed-to-initialize")
  private State state;
  private String id;
  /**
   * NON_DEFAULT leaves the key out when the value matches that of a freshly built WorkflowState,
   * where this field is null.
   */
  @XmlAttribute(name="failure-reason")
  @JsonProperty("failure-reason")
  @JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
  private String errorMessage;
  /**
   * Both times are left out of the JSON while null, for example before the run has started or
   * completed.
   */
  @XmlAttribute(name="start-time")
  @JsonProperty("start-time")
  @JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
  private Date startTime;
  @XmlAttribute(name="last-completion-time")
  @JsonProperty("last-completion-time")
  @JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
  private Date lastCompletionTime;

  /**
   * The resource is left out of the JSON when none is attached.
   */
  @JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
  private ResourceBase resource;

  public void setState(State state)
  {
    this.state = state;
  }

  public State getState()
  {
    return this.state;
  }

  public void setId(String id) {this.id = id;}
  public String getId() { return this.id; }

  public String getErrorMessage()
  {
    return this.errorMessage;
  }

  public void setErrorMessage(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }

  public Date getStartTime()
  {
    return this.startTime;
  }

  public void setStartTime(Date startTime)
  {
    this.startTime = startTime;
  }

  public Date getLastCompletionTime()
  {
    return this.lastCompletionTime;
  }

  public void setLastCompletionTime(Date lastCompletionTime)
  {
    this.lastCompletionTime = lastCompletionTime;
  }

  public ResourceBase getResource()
  {
    return this.resource;
  }

  public void setResource(ResourceBase resource)
  {
    this.resource = resource;
  }
}
