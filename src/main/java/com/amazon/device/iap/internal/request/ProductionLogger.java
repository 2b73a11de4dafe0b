/*
 * Logger that prefixes each message with its tag and passes it to one shared KiwiLogger created
 * when the class loads; whether trace and error output is on comes from KiwiLogger's static flags.
 */
package com.amazon.device.iap.internal.request;

import com.amazon.android.framework.util.KiwiLogger;
import com.amazon.device.iap.internal.Logger;

public class ProductionLogger implements Logger
{
  private static KiwiLogger logger;

  static
  {
    logger = new KiwiLogger("In App Purchasing SDK - Production Mode");
  }

  @Override
  public final boolean isTraceOn()
  {
    return KiwiLogger.TRACE_ON;
  }

  @Override
  public final boolean isErrorOn()
  {
    return KiwiLogger.ERROR_ON;
  }

  @Override
  public final void trace(String tag, String message)
  {
    logger.trace(formatMessage(tag, message));
  }

  @Override
  public final void error(String tag, String message)
  {
    logger.error(formatMessage(tag, message));
  }

  /**
   * Joins tag, colon, space and message, so tag "Req" with message "sent" gives "Req: sent".
   */
  private static String formatMessage(String tag, String message)
  {
    return tag + ": " + message;
  }
}
