/*
 * String-keyed holder for results; getResponse reads the entry under RESPONSE and gives null if
 * none was put.
 */
package com.amazon.device.iap.internal.request;

import java.util.HashMap;
import java.util.Map;

public class ResponseBundle
{
  public final Map<String, Object> values = new HashMap();

  public final Object get(String key)
  {
    return values.get(key);
  }

  public final void put(String key, Object value)
  {
    values.put(key, value);
  }

  public final Object getResponse()
  {
    return values.get("RESPONSE");
  }
}
