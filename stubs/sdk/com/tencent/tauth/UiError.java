// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which no package registry
// serves: only the members the app calls, written from its callers. There is no QQ app here.
package com.tencent.tauth;

public class UiError {

    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
