/*
 * The purchase_response command at version 2.0, the primary command of PurchaseRequest.
 */
package com.amazon.device.iap.internal.request.purchase;

import com.amazon.device.iap.internal.request.Request;

public final class PurchaseResponseV2 extends PurchaseResponseBase
{
  private static final String TAG2 = "a";

  public PurchaseResponseV2(Request request)
  {
    super(request, "2.0");
  }
}
