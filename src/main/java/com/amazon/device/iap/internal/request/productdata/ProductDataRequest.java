/*
 * Product data request whose primary command is the version 2.0 command, with the 1.0 command set
 * as its fallback.
 */
package com.amazon.device.iap.internal.request.productdata;

import com.amazon.device.iap.internal.request.Request;
import com.amazon.device.iap.internal.request.RequestCommand;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.RequestId;

import java.util.Set;

public final class ProductDataRequest extends Request
{

  public ProductDataRequest(RequestId id, Set<String> skus)
  {
    super(id);
    RequestCommand requestCommand1 = new ProductDataV2(this, skus);
    RequestCommand requestCommand2 = new ProductDataV1(this, skus);
    requestCommand1.fallback = requestCommand2;
    command = requestCommand1;
  }

  @Override
  public final void execute()
  {
    // Casts whatever is under RESPONSE; a missing response reaches handleResponse as null, unlike
    // PurchaseRequest, which returns early.
    handleResponse((ProductDataResponse) this.responseBundle.getResponse());
  }
}
