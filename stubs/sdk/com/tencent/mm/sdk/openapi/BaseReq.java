// Stand-in for the WeChat open SDK: a request sent to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
