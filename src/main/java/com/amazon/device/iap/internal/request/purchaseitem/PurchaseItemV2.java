/*
 * The purchase_item command at version 2.0, the primary command of PurchaseItemRequest.
 */
package com.amazon.device.iap.internal.request.purchaseitem;

import com.amazon.device.iap.internal.request.Request;

public final class PurchaseItemV2 extends PurchaseItemBase
{

  public PurchaseItemV2(Request request, String sku)
  {
    super(request, "2.0", sku);
  }
}
