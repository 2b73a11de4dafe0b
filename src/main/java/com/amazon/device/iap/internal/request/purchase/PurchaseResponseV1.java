/*
 * The purchase_response command at version 1.0, the fallback PurchaseRequest sets on the 2.0
 * command.
 */
package com.amazon.device.iap.internal.request.purchase;

import com.amazon.device.iap.internal.request.Request;

public final class PurchaseResponseV1 extends PurchaseResponseBase
{
  private static final String TAG3 = "b";

  public PurchaseResponseV1(Request request)
  {
    super(request, "1.0");
  }
}
