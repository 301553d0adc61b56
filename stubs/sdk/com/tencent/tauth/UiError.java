// Stand-in for the QQ (Tencent Open) SDK: error passed to IUiListener.onError (never raised here).
package com.tencent.tauth;

/**
 * This class has no fields, whereas the Tencent Open SDK class carries errorCode, errorMessage and
 * errorDetail.
 */
public class UiError {
}
