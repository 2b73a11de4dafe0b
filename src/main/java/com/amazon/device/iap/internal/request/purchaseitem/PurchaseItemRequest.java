/*
 * Purchase-item request pairing a version 2.0 command with a 1.0 fallback.
 */
package com.amazon.device.iap.internal.request.purchaseitem;

import com.amazon.device.iap.internal.request.Request;
import com.amazon.device.iap.internal.request.RequestCommand;
import com.amazon.device.iap.model.RequestId;

public final class PurchaseItemRequest extends Request
{

  public PurchaseItemRequest(RequestId id, String sku)
  {
    super(id);
    RequestCommand requestCommand1 = new PurchaseItemV2(this, sku);
    RequestCommand requestCommand2 = new PurchaseItemV1(this, sku);
    requestCommand1.fallback = requestCommand2;
    command = requestCommand1;
  }

  /**
   * Empty, so no response is read from the bundle or passed to handleResponse.
   */
  @Override
  public final void execute()
  {
  }
}
