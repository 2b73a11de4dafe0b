/*
 * Shared base for purchase_item commands: the single SKU is kept in a field and also sent as the
 * sku parameter.
 */
package com.amazon.device.iap.internal.request.purchaseitem;

import com.amazon.device.iap.internal.request.Request;
import com.amazon.device.iap.internal.request.RequestCommand;

abstract class PurchaseItemBase extends RequestCommand
{
  private static final String TAG4 = "a";
  protected final String sku;

  PurchaseItemBase(Request request, String version, String SKU)
  {
    super(request, "purchase_item", version);
    sku = SKU;
    putParameter("sku", sku);
  }
}
