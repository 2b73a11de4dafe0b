/*
 * Resolves an internal interface to the implementation class registered for it in a static map
 * that is filled once when the class loads.
 */
package com.amazon.device.iap.internal.request;

import com.amazon.device.iap.internal.ClassResolver;
import com.amazon.device.iap.internal.Logger;
import com.amazon.device.iap.internal.RequestHandler;

import java.util.HashMap;
import java.util.Map;

public final class ClassMapper implements ClassResolver
{
  private static final Map<Class, Class> classMap = new HashMap();

  // Maps internal interfaces to their production implementations.
  static
  {
    classMap.put(RequestHandler.class, RequestHandlerImpl.class);
    classMap.put(Logger.class, ProductionLogger.class);
  }

  @Override
  public final <T> Class<T> resolve(Class<T> type)
  {
    // Unchecked cast of the map lookup; a type with no entry, such as String.class, resolves to
    // null.
    return (Class<T>) classMap.get(type);
  }
}
