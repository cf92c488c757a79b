package com.lansaTro.camera.utils;

/**
 * Popup helper type handed to WeekAdapter. The code only declares and passes it (as null); no
 * member is used, so it has none.
 */
public class FilterPopupWindowTools {
}
