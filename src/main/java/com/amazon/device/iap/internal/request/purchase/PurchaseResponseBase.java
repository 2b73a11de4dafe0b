/*
 * Shared base for purchase commands sent under the name purchase_response; subclasses fix only the
 * version.
 */
package com.amazon.device.iap.internal.request.purchase;

import com.amazon.device.iap.internal.request.Request;
import com.amazon.device.iap.internal.request.RequestCommand;

abstract class PurchaseResponseBase extends RequestCommand
{

  PurchaseResponseBase(Request request, String version)
  {
    super(request, "purchase_response", version);
  }
}
