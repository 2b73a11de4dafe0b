/*
 * The purchase_item command at version 1.0, the fallback in PurchaseItemRequest.
 */
package com.amazon.device.iap.internal.request.purchaseitem;

import com.amazon.device.iap.internal.request.Request;

public final class PurchaseItemV1 extends PurchaseItemBase
{
  public PurchaseItemV1(Request request, String sku)
  {
    super(request, "1.0", sku);
  }
}
