/*
 * Base for commands that belong to a Request. Each command builds a parameter map, seeded with the
 * parent's request id and an sdkVersion value, which subclass constructors extend. submit then
 * hands the command to the Kiwi task pipeline.
 */
package com.amazon.device.iap.internal.request;

import com.amazon.android.Kiwi;
import com.amazon.android.framework.task.command.AbstractCommandTask;
import com.amazon.android.licensing.LicenseFailurePromptContentMapper;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestCommand extends AbstractCommandTask
{
  private static final String TAG = "h";
  private final LicenseFailurePromptContentMapper licenseMapper = new LicenseFailurePromptContentMapper();
  boolean done = false;
  public RequestCommand next;
  protected boolean enabled;
  protected final Map<String, Object> parameters;
  /**
   * Starts null; the Request subclasses shown set it to pair a version 2.0 command with a 1.0 one.
   */
  public RequestCommand fallback;
  private final String requestId;
  private final String commandName;
  private final String version;
  protected final Request request;

  public RequestCommand(Request parentRequest, String name,
          String apiVersion)
  {
    request = parentRequest;
    // Kept in string form so it can go into the parameter map as requestId.
    requestId = parentRequest.requestId.toString();
    commandName = name;
    version = apiVersion;
    parameters = new HashMap();
    putParameter("requestId", requestId);
    putParameter("sdkVersion", "2.0.76.4");
    enabled = true;
    next = null;
    fallback = null;
  }

  /**
   * A later put with the same key replaces the earlier value.
   */
  protected final void putParameter(String key, Object value)
  {
    parameters.put(key, value);
  }

  public void submit()
  {
    Kiwi.addCommandToCommandTaskPipeline(this);
  }
}
