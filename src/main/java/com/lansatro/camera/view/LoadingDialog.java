package com.lansaTro.camera.view;

/** Type only: EncryptCardConnectingActivity declares a field of this type and uses no member. */
public class LoadingDialog {
}
